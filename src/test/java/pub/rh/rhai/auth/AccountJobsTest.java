/*
 * Runs the account jobs end to end through the real screens against the test server's store:
 * password, SMS, WeChat and Alipay login, registration, password reset, agreement links and
 * logout. Each test resets the harness, drives the screens by typing and clicking, then waits on
 * the main looper for the reply, the toast or finish, and checks both the stored login and the
 * server store. The store is read and written only under its own lock, because the server thread
 * uses it too. Helper methods find errors, toasts and started activities so each test reads as a
 * user's steps.
 */
package pub.rh.rhai.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.rh.rhai.Harness.context;
import static pub.rh.rhai.Harness.follow;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.launcherIntent;
import static pub.rh.rhai.Harness.newPhone;
import static pub.rh.rhai.Harness.nextStarted;
import static pub.rh.rhai.Harness.sentCode;
import static pub.rh.rhai.Harness.texts;
import static pub.rh.rhai.Harness.type;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import pub.rh.rhai.Harness;
import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.ui.auth.AgreementActivity;
import pub.rh.rhai.ui.auth.ForgotPasswordActivity;
import pub.rh.rhai.ui.auth.LoginActivity;
import pub.rh.rhai.ui.auth.RegisterActivity;
import pub.rh.rhai.ui.auth.SmsLoginActivity;
import pub.rh.rhai.ui.payment.PaymentActivity;
import pub.rh.rhai.util.SharedPreferencesUtil;
import pub.rh.rhai.wxapi.WXEntryActivity;

/** J2-J9: the account jobs from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The toast every login and register screen shows when the agreement box is unticked.
     */
    private static final String AGREE_FIRST = "请先阅读并同意《用户协议》和《隐私政策》";
    /**
     * Taken fresh from reset before each test; every read or write of it is synchronized on it,
     * because the server thread changes it.
     */
    private Store store;

    @Before
    public void setUp() {
        store = Harness.reset().store();
    }

    /** The launcher's screen, with the privacy dialog accepted as on a first run. */
    private static LoginActivity launcher() {
        // Returns only the activity; launcherScreen is used directly where the test must leave the
        // screen later.
        return launcherScreen().get();
    }

    private static ActivityController<LoginActivity> launcherScreen() {
        ActivityController<LoginActivity> screen = Harness.start(LoginActivity.class, launcherIntent());
        // The dialog shows only while consent is not stored; after signIn, or in a second launch
        // within a test, it is skipped.
        if (!SharedPreferencesUtil.isPrivacyPolicyAccepted(screen.get())) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Harness.idle();
        }
        return screen;
    }

    /**
     * Null when the field has no error set, otherwise the error's text.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Ticks the agreement box directly; the screens read its checked state when a button is
     * tapped.
     */
    private static void agree(Activity a) {
        ((CheckBox) a.findViewById(R.id.checkbox_agreement)).setChecked(true);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Replies arrive on network threads and are handled on the main looper, so this keeps running
     * the looper until the toast appears or ten seconds pass.
     */
    private static void waitToast(String text) {
        Harness.waitUntil(() -> text.equals(toast()));
    }

    /**
     * A token is live while the store still maps it; logout removes it.
     */
    private boolean tokenLive(String token) {
        synchronized (store) {
            return store.tokens.containsKey(token);
        }
    }

    /**
     * Only sends the login; the reply arrives later, so the caller must wait for it.
     */
    private static void passwordLogin(LoginActivity login, String username, String password) {
        type(login, R.id.et_username, username);
        type(login, R.id.et_password, password);
        agree(login);
        click(login, R.id.btn_login);
    }

    /** A signed-in user: the stored token is live on the stand-in and MainActivity was started. */
    private void assertSignedIn(Activity screen, String username) {
        // The screen finishes only once the reply was handled, so the stored login is read after
        // that.
        Harness.waitUntil(screen::isFinishing);
        assertTrue(SharedPreferencesUtil.isLoggedIn(context()));
        // Proves the stored token is the one the server issued, not just any stored value.
        assertTrue(tokenLive(SharedPreferencesUtil.getToken(context())));
        User user = SharedPreferencesUtil.getUser(context());
        // Null skips the name check, for SMS and WeChat logins where the server chooses the name.
        if (username != null) {
            assertEquals(username, user.getUsername());
        }
        // Fails if MainActivity was never started.
        nextStarted(MainActivity.class);
    }

    /**
     * Registers through the API synchronously, without a screen; phone and code may be null for a
     * plain account.
     */
    private static String register(String name, String password, String phone, String code) throws Exception {
        ApiService.RegisterRequest r = new ApiService.RegisterRequest();
        r.setUsername(name);
        r.setPassword(password);
        r.setPhone(phone);
        r.setSmsCode(code);
        assertTrue(Harness.api().register(r).execute().body().isSuccess());
        return name;
    }

    @Test
    public void j2PasswordLoginFromTheLauncher() throws Exception {
        // The account exists before the screen opens, so only the login path is tested.
        String name = register(Harness.newName("pw"), "secret1", null, null);
        LoginActivity login = launcher();
        passwordLogin(login, name, "secret1");
        assertSignedIn(login, name);
        assertEquals("登录成功", toast());
    }

    /**
     * Each click exposes the next check in this order: user name, password, password length,
     * agreement, and finally the server's answer.
     */
    @Test
    public void j2LoginChecksAndTheServersMessage() {
        LoginActivity login = launcher();
        click(login, R.id.btn_login);
        assertEquals("请输入用户名/手机号/邮箱", error(login, R.id.et_username));
        type(login, R.id.et_username, "nobody");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", error(login, R.id.et_password));
        // The raw text " 12345 " has 7 characters, yet the length error still appears, so the
        // spaces are removed before the length is checked.
        type(login, R.id.et_password, " 12345 ");
        click(login, R.id.btn_login);
        assertEquals("密码至少6位", error(login, R.id.et_password));
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(AGREE_FIRST, toast());
        agree(login);
        click(login, R.id.btn_login);
        // The server's own message for an unknown name or wrong password comes back as a toast.
        waitToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(SharedPreferencesUtil.isLoggedIn(login));
    }

    @Test
    public void j3RegisterReturnsToLoginWithTheName() {
        click(launcher(), R.id.btn_register);
        RegisterActivity reg = follow(RegisterActivity.class);
        String name = Harness.newName("reg");
        type(reg, R.id.et_username, name);
        type(reg, R.id.et_password, "secret1");
        type(reg, R.id.et_confirm_password, "secret1");
        agree(reg);
        click(reg, R.id.btn_register);
        // The register screen finishes once the server accepted the account.
        Harness.waitUntil(reg::isFinishing);
        assertEquals("注册成功", toast());
        // The store keeps the password exactly as typed.
        synchronized (store) {
            assertTrue(store.users.values().stream().anyMatch(u -> name.equals(u.username) && "secret1".equals(u.password)));
        }
        // Registration starts LoginActivity with the new name already filled in.
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(name, texts(login, R.id.et_username));
    }

    @Test
    public void j3RegisterChecks() {
        RegisterActivity reg = launch(RegisterActivity.class);
        click(reg, R.id.btn_register);
        assertEquals("请输入用户名", error(reg, R.id.et_username));
        type(reg, R.id.et_username, Harness.newName("reg"));
        type(reg, R.id.et_password, "12345");
        click(reg, R.id.btn_register);
        assertEquals("密码至少6位", error(reg, R.id.et_password));
        type(reg, R.id.et_password, "secret1");
        type(reg, R.id.et_confirm_password, "secret2");
        click(reg, R.id.btn_register);
        assertEquals("两次输入的密码不一致", error(reg, R.id.et_confirm_password));
        type(reg, R.id.et_confirm_password, "secret1");
        // A phone number makes the SMS code required.
        type(reg, R.id.et_phone, newPhone());
        click(reg, R.id.btn_register);
        assertEquals("请输入验证码", error(reg, R.id.et_sms_code));
        // No code was ever sent to this phone, so the server refuses whatever is typed.
        type(reg, R.id.et_sms_code, "000000");
        click(reg, R.id.btn_register);
        assertEquals(AGREE_FIRST, toast());
        agree(reg);
        click(reg, R.id.btn_register);
        waitToast("验证码错误或已过期");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void j4SmsLogin() {
        click(launcher(), R.id.btn_login_sms);
        SmsLoginActivity sms = follow(SmsLoginActivity.class);
        String phone = newPhone();
        type(sms, R.id.et_phone, phone);
        click(sms, R.id.btn_send_code);
        // sentCode waits until the server recorded the code and the app handled the send reply, so
        // the countdown has started.
        String code = sentCode(phone, "login");
        TextView send = sms.findViewById(R.id.btn_send_code);
        // The button shows a countdown label and stays disabled until it ends.
        Harness.waitUntil(() -> send.getText().toString().startsWith("重新发送("));
        assertFalse(send.isEnabled());
        type(sms, R.id.et_code, code);
        agree(sms);
        click(sms, R.id.btn_sms_login);
        // The server chooses the name, so only the phone is checked below.
        assertSignedIn(sms, null);
        assertEquals(phone, SharedPreferencesUtil.getUser(context()).getPhone());
    }

    @Test
    public void j4WrongOrExpiredCodeIsRefused() {
        SmsLoginActivity sms = launch(SmsLoginActivity.class);
        String phone = newPhone();
        type(sms, R.id.et_phone, phone);
        click(sms, R.id.btn_send_code);
        String code = sentCode(phone, "login");
        // Types a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        type(sms, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        agree(sms);
        click(sms, R.id.btn_sms_login);
        waitToast("验证码错误或已过期");
        // The next reply shows the same toast text, so the old toast is cleared first, or
        // waitToast would return at once.
        ShadowToast.reset();
        synchronized (store) {
            // Replaces the stored code with the same code and a time 1 ms in the past, so the
            // right code now counts as expired.
            store.smsCodes.put(phone + "|login", new Store.Sms(code, System.currentTimeMillis() - 1));
        }
        type(sms, R.id.et_code, code);
        click(sms, R.id.btn_sms_login);
        waitToast("验证码错误或已过期");
        assertFalse(sms.isFinishing());
        assertFalse(SharedPreferencesUtil.isLoggedIn(sms));
    }

    @Test
    public void j5ResetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = newPhone();
        // The register code is requested through the API directly, and the screen flow starts
        // after the account exists.
        Harness.api().sendSmsCode(new ApiService.SmsSendCodeRequest(phone, "register")).execute();
        String name = register(Harness.newName("fp"), "oldpass1", phone, sentCode(phone, "register"));

        click(launcher(), R.id.text_forgot_password);
        ForgotPasswordActivity fp = follow(ForgotPasswordActivity.class);
        type(fp, R.id.et_phone, phone);
        click(fp, R.id.btn_send_code);
        // The reset uses its own scene, so its code sits under a different store key than the
        // register code.
        type(fp, R.id.et_code, sentCode(phone, "reset_password"));
        type(fp, R.id.et_new_password, "newpass1");
        type(fp, R.id.et_confirm_password, "newpass1");
        click(fp, R.id.btn_reset_password);
        Harness.waitUntil(fp::isFinishing);
        assertEquals("密码重置成功，请使用新密码登录", toast());

        // A new LoginActivity; consent is already stored, so no dialog appears this time.
        LoginActivity login = launcher();
        passwordLogin(login, name, "oldpass1");
        // After the reset the old password is refused and only the new one logs in.
        waitToast("用户名或密码错误");
        passwordLogin(login, name, "newpass1");
        assertSignedIn(login, name);
    }

    /** WeChat's part: its answer to the sign-in request, delivered to WXEntryActivity as its SDK delivers it. */
    private static void wechatAnswers(int errCode, String code) {
        // Builds the answer WeChat would send; code is null for a cancel.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Harness.wechatAnswers(WXEntryActivity.class, resp);
    }

    @Test
    public void j6WechatLogin() {
        LoginActivity login = launcher();
        View progress = login.findViewById(R.id.progress_bar);
        agree(login);
        // No WeChat app: Android refuses the SDK's start of WeChat, as a device without it does.
        shadowOf(login.getApplication()).checkActivities(true);
        click(login, R.id.btn_login_wechat);
        assertEquals("请先安装微信客户端", toast());
        // The failed start leaves no spinner showing.
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf(login.getApplication()).checkActivities(false);
        click(login, R.id.btn_login_wechat);
        // With checks off, the SDK's start reaches WeChat's package and the spinner shows while
        // the app waits for the answer.
        assertEquals("com.tencent.mm", shadowOf(login.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The cancel answer reaches LoginActivity as a broadcast from WXEntryActivity.
        wechatAnswers(SendAuth.Resp.ErrCode.ERR_USER_CANCEL, null);
        waitToast("已取消微信授权");
        assertEquals(View.GONE, progress.getVisibility());

        // A code unique to this run, so the server creates a new WeChat identity instead of
        // finding an old one.
        String code = "wx" + System.nanoTime();
        wechatAnswers(SendAuth.Resp.ErrCode.ERR_OK, code);
        assertSignedIn(login, null);
        assertEquals("微信登录成功", toast());
        synchronized (store) {
            // The server stores WeChat identities under "wechat:" followed by the code.
            assertTrue(store.identities.containsKey("wechat:" + code));
        }
    }

    @Test
    public void j7AlipayLogin() {
        LoginActivity login = launcher();
        agree(login);
        click(login, R.id.btn_login_alipay);
        // No Alipay package is installed yet, so the app refuses before calling the SDK.
        assertEquals("请先安装支付宝客户端", toast());

        // Installing the package passes the app's check, so the real auth task runs.
        installAlipay();
        click(login, R.id.btn_login_alipay);
        // No Alipay app or server answers the real AuthTask: it reports failure by itself.
        Harness.waitUntil(() -> toast().startsWith("支付宝授权失败: "));
        // After the failure the spinner is hidden and the user stays on the login screen.
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void leavingLoginBeforeItsAnswersCrashesNothing() {
        ActivityController<LoginActivity> screen = launcherScreen();
        passwordLogin(screen.get(), "nobody", "123456");
        // The screen is destroyed while the login reply is still waiting on the main looper.
        Harness.leave(screen);
        // Waiting until everything is settled runs that reply after destroy; a crash there would
        // fail the test.
        Harness.waitUntil(Harness::settled);

        // Alipay's auth info and AuthTask's answer come on threads of their own, here after the screen has gone.
        // AuthTask's thread logs its return, then posts the answer to the main looper and ends.
        installAlipay();
        screen = launcherScreen();
        agree(screen.get());
        click(screen.get(), R.id.btn_login_alipay);
        Harness.leave(screen);
        // Waits until the auth task logged its return, no thread still runs LoginActivity code,
        // and the looper is drained, so the posted answer has run against the destroyed screen.
        Harness.waitUntil(() -> ShadowLog.getLogsForTag("LoginActivity").stream().anyMatch(l -> l.msg.startsWith("支付宝授权 SDK 调用完成"))
                && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                        .noneMatch(f -> f.getClassName().startsWith(LoginActivity.class.getName()))
                && Harness.settled());
        // Nothing that ran after the screen left stored a login.
        assertFalse(SharedPreferencesUtil.isLoggedIn(context()));
    }

    /**
     * Makes the shadow package manager report Alipay as installed, which the login screen checks
     * before starting auth.
     */
    private static void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(context().getPackageManager()).installPackage(alipay);
    }

    /** Taps the link titled title in the text and returns the agreement_type of the page it opens. */
    private static String openLink(TextView text, String title) {
        // Finds the clickable span over the title and fires it as a tap would.
        Spanned spanned = (Spanned) text.getText();
        int at = spanned.toString().indexOf(title);
        spanned.getSpans(at, at + title.length(), ClickableSpan.class)[0].onClick(text);
        // Returns the agreement type the started AgreementActivity received.
        return nextStarted(AgreementActivity.class).getStringExtra("agreement_type");
    }

    @Test
    public void j8AgreementLinks() {
        // Started without launcher(), so the first-run privacy dialog is still open and its links
        // can be tapped.
        LoginActivity login = launch(LoginActivity.class, launcherIntent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds the policy text as its first child.
        TextView policy = (TextView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("user_agreement", openLink(policy, "《用户协议》"));
        assertEquals("privacy_policy", openLink(policy, "《隐私政策》"));

        TextView line = login.findViewById(R.id.text_agreement);
        assertEquals("user_agreement", openLink(line, "《用户协议》"));
        assertEquals("privacy_policy", openLink(line, "《隐私政策》"));

        // PaymentActivity opens its own agreement type from its own link.
        PaymentActivity payment = launch(PaymentActivity.class);
        assertEquals("payment_agreement", openLink(payment.findViewById(R.id.text_payment_agreement), "《付费协议》"));
    }

    @Test
    public void j9LogoutFromTheProfileTab() {
        User user = Harness.signIn();
        synchronized (store) {
            // A known phone lets the profile tab show it masked as "139****1234".
            store.users.get(user.getId()).phone = "13900001234";
        }
        String token = SharedPreferencesUtil.getToken(context());
        // With a stored login, the launcher screen forwards and finishes.
        assertTrue(launcher().isFinishing());
        MainActivity main = follow(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        main.getSupportFragmentManager().executePendingTransactions();
        // The tab has loaded the profile and the stats from the stand-in, and the home tab its diagnosis
        // (a check still on its way after the logout would be refused and send the user to login itself).
        TextView phone = main.findViewById(R.id.text_user_email), stats = main.findViewById(R.id.text_total_study_time);
        // Waits for the masked phone, the stats text, and a settled state, so no request is still
        // in flight when logout starts.
        Harness.waitUntil(() -> "139****1234".equals(phone.getText().toString())
                && stats.getText().toString().startsWith("总学习时长") && Harness.settled());
        click(main, R.id.btn_logout);
        Harness.waitUntil(main::isFinishing);
        assertEquals("已退出登录", toast());
        // Logout also removes the token on the server, not only on the device.
        assertFalse(tokenLive(token));

        Intent intent = nextStarted(LoginActivity.class);
        // The login screen is started with the from_logout flag.
        assertTrue(intent.getBooleanExtra("from_logout", false));
        LoginActivity login = launch(LoginActivity.class, intent);
        assertFalse(login.isFinishing());
        // The token is gone, and the login button is shown instead of a forward.
        assertNull(SharedPreferencesUtil.getToken(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        // The new login screen started nothing, so the user stays on it.
        assertNull(shadowOf(login.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void logoutLeftBeforeTheServerAnswersStillSignsOut() {
        Harness.signIn();
        String token = SharedPreferencesUtil.getToken(context());
        ActivityController<MainActivity> screen = Harness.start(MainActivity.class, new Intent(context(), MainActivity.class));
        ((BottomNavigationView) screen.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        screen.get().getSupportFragmentManager().executePendingTransactions();
        // The tab's own loads finish first, so only the logout request is in flight.
        Harness.waitUntil(Harness::settled);
        click(screen.get(), R.id.btn_logout);
        // The screen is destroyed before the logout reply is handled.
        Harness.leave(screen);
        // Handling the reply after destroy still shows the toast, removes the token and clears the
        // stored login.
        Harness.waitUntil(Harness::settled);
        assertEquals("已退出登录", toast());
        assertFalse(tokenLive(token));
        assertFalse(SharedPreferencesUtil.isLoggedIn(context()));
    }
}
