package pub.rh.rhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.Store;
import backend.StubServer;
import pub.rh.rhai.model.LoginResponse;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the in-process stand-in server (the app's base URL points at it), waiting
 * for network replies on the main looper, signing a new user in, and following started activities.
 */
public final class Harness {
    private static StubServer server;
    private static int users;
    private static int phones;

    private Harness() {}

    /**
     * Before each test: drops the process-wide AndroidViewModelFactory and LocalBroadcastManager, which
     * would keep the previous test's Application (its stored login, its receivers), and points the app's
     * base URL at the stand-in. Not for use mid-test: a running screen's receivers would be cut off.
     */
    public static synchronized StubServer reset() {
        try {
            for (Field single : new Field[] {
                    ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance"),
                    LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
                single.setAccessible(true);
                single.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server().baseUrl());
        return server();
    }

    /** Points the app's base URL at a port where nothing listens: the server is out of reach. */
    public static void cutOff() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(RetrofitClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /** The stand-in server, started once per Robolectric sandbox; reaching it mid-test resets nothing. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The app's own client, as reset() pointed it at the stand-in. */
    public static ApiService api() {
        return RetrofitClient.getInstance().getApiService();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is posted to the main looper (clicks on dialog buttons arrive that way). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        poll(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    /** Waits until every request the app sent is answered, without running the main looper: the replies wait there. */
    public static void awaitReplies() {
        poll(Harness::answered);
    }

    private static void poll(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for replies while the main looper's clock runs on by step, so delayed steps come due. */
    public static void runClockUntil(Duration step, BooleanSupplier done) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return done.getAsBoolean();
        });
    }

    /**
     * True once every request the app sent has been answered and handled: its HTTP client has no call
     * queued or running (a call counts as running until its reply is posted to the main looper) and the
     * main looper has nothing due. For screens whose requests overlap, where no view tells the last
     * reply from the first; a step delayed to later (a poll) is not waited for.
     */
    public static boolean settled() {
        idle();
        return answered() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** True once the app's HTTP client has no call queued or running: each reply is posted to the main looper. */
    private static boolean answered() {
        Retrofit retrofit = ReflectionHelpers.getField(
                Proxy.getInvocationHandler(RetrofitClient.getInstance().getApiService()), "this$0");
        Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
    }

    /** A unique user name for this JVM. */
    public static synchronized String newName(String prefix) {
        return prefix + System.nanoTime() % 100000 + "_" + (++users);
    }

    /** Registers a new account on the stand-in and stores its login as LoginActivity does. */
    public static User signIn() {
        try {
            String name = newName("user");
            ApiService.RegisterRequest register = new ApiService.RegisterRequest();
            register.setUsername(name);
            register.setPassword("secret1");
            assertEquals(true, api().register(register).execute().body().isSuccess());
            ApiResponse<LoginResponse> login =
                    api().login(new ApiService.LoginRequest(name, "secret1")).execute().body();
            assertNotNull(login);
            storeLogin(login.getData());
            return login.getData().getUser();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores this login as LoginActivity does, with the privacy policy accepted. */
    public static void storeLogin(LoginResponse login) {
        SharedPreferencesUtil.saveToken(context(), login.getToken());
        SharedPreferencesUtil.saveUser(context(), login.getUser());
        SharedPreferencesUtil.setLoggedIn(context(), true);
        SharedPreferencesUtil.setPrivacyPolicyAccepted(context(), true);
    }

    /** A phone number no other call in this JVM got. */
    public static synchronized String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100_000_000);
    }

    /** The code the stand-in's SMS gateway sent to phone for scene, once the app has handled the reply too. */
    public static String sentCode(String phone, String scene) {
        waitUntil(() -> sms(phone, scene) != null && settled());
        return sms(phone, scene).code();
    }

    private static Store.Sms sms(String phone, String scene) {
        Store store = server().store();
        synchronized (store) {
            return store.smsCodes.get(phone + "|" + scene);
        }
    }

    /** The stored token, as the screens send it. */
    public static String auth() {
        return "Bearer " + SharedPreferencesUtil.getToken(context());
    }

    /**
     * Submits a diagnosis for the signed-in user as the home tab's form does (an exam in three months,
     * 3 hours a day); the stand-in answers with it and gives a three-day trial plan.
     */
    public static UserDiagnosis diagnose(String examType, String province) {
        UserDiagnosis d = new UserDiagnosis();
        d.setMajorBackground("法学类");
        d.setExamType(examType);
        d.setProvince(province);
        d.setDailyStudyHours(3);
        d.setExamDate(LocalDate.now().plusMonths(3).toString());
        try {
            ApiResponse<UserDiagnosis> reply = api().submitDiagnosis(auth(), d).execute().body();
            assertTrue(reply.isSuccess());
            return reply.getData();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of these views, joined by spaces. */
    public static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return s.toString();
    }

    public static String texts(Activity activity, int... ids) {
        return texts(activity.getWindow().getDecorView(), ids);
    }

    public static String texts(Dialog dialog, int... ids) {
        return texts(dialog.getWindow().getDecorView(), ids);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The list's item view at this position, once laid out. */
    public static View card(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** The user's entries of this list of the stand-in's store. */
    public static List<JsonObject> mine(List<JsonObject> list, User user) {
        Store store = server().store();
        synchronized (store) {
            return list.stream().filter(o -> o.get("userId").getAsLong() == user.getId()).collect(Collectors.toList());
        }
    }

    /** The id of the stand-in's shared bank of this name. */
    public static long bank(String name) {
        Store store = server().store();
        synchronized (store) {
            return store.banks.stream().filter(b -> name.equals(str(b, "bankName"))).findFirst().get().get("id").getAsLong();
        }
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcherIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** WeChat's answer, delivered to the app's entry activity as its SDK delivers it. */
    public static void wechatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        launch(entry, new Intent(context(), entry).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, 0, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType()));
    }

    /** Starts the activity as Android would start it from this intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** Starts the activity as launch() does and keeps its controller, so that the test can leave it. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Leaves the screen, as Back or a rotation does, before the main looper runs what waits there (replies). */
    public static void leave(ActivityController<?> screen) {
        screen.pause().stop().destroy();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    /** The next activity of this type that the app started; starts of other types are passed over. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Waits until the app has started an activity (a start that follows a reply), then returns it as nextStarted does. */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted(type);
    }

    /** Starts the next activity the app started, as Android would. */
    public static <T extends Activity> T follow(Class<T> type) {
        return launch(type, nextStarted(type));
    }
}
