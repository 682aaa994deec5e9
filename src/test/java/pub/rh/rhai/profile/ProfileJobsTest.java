/*
 * Runs the profile tab of MainActivity under Robolectric against an in-memory Store, and follows
 * each of its buttons to the screen it opens. Each test signs in, seeds or reads the Store, opens
 * the tab with profileTab() and then clicks through with open(). It then checks three things: what
 * the new screen shows, the toast or dialog it raised, and what the server recorded. open() clicks
 * inside the activity that profileTab() keeps in main, so profileTab() must run first in every
 * test that uses it. The Store is only read or written inside synchronized (store) blocks.
 */
package pub.rh.rhai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pub.rh.rhai.Harness.api;
import static pub.rh.rhai.Harness.follow;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.newPhone;
import static pub.rh.rhai.Harness.nextStarted;
import static pub.rh.rhai.Harness.sentCode;
import static pub.rh.rhai.Harness.storeLogin;
import static pub.rh.rhai.Harness.texts;
import static pub.rh.rhai.Harness.type;
import static pub.rh.rhai.Harness.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

import backend.Store;
import pub.rh.rhai.Harness;
import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.ui.auth.AgreementActivity;
import pub.rh.rhai.ui.auth.LoginActivity;
import pub.rh.rhai.ui.profile.AboutActivity;
import pub.rh.rhai.ui.profile.ChangePasswordActivity;
import pub.rh.rhai.ui.profile.EditProfileActivity;
import pub.rh.rhai.ui.profile.HelpFeedbackActivity;
import pub.rh.rhai.ui.profile.MyOrdersActivity;
import pub.rh.rhai.ui.profile.SettingsActivity;
import pub.rh.rhai.util.SharedPreferencesUtil;

/** J31-J37: the profile tab and the screens its buttons open, then the refusals they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Backend state, taken anew in setUp. Tests seed it before opening a screen and inspect it
     * afterwards to see what the screen sent.
     */
    private Store store;
    /**
     * Set by profileTab(). open() clicks inside it, and j32 pauses and resumes it around the edit
     * screen.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        store = Harness.reset().store();
    }

    /**
     * MainActivity with the "我的" tab chosen in the bottom bar, once the requests of both tabs have been
     * answered: a profile reply arriving later would overwrite the stored user.
     */
    private MainActivity profileTab() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // the tab is switched.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        // Runs the queued transaction now, so the tab's buttons and text views can be found right
        // after this method returns.
        main.get().getSupportFragmentManager().executePendingTransactions();
        waitUntil(Harness::settled);
        return main.get();
    }

    /** Clicks a button of the profile tab and starts the screen it opened. */
    private <T extends Activity> T open(int button, Class<T> type) {
        // The lookup goes through the activity's whole view tree, which includes the attached
        // profile fragment, so the id must belong to a button of the tab that profileTab() showed.
        main.get().findViewById(button).performClick();
        return follow(type);
    }

    private static JsonObject json(Map<String, Object> fields) {
        // Gson turns the map into a JsonObject like the entries the Store keeps, e.g.
        // {"id":1,"status":"PENDING",...}. Map.of takes no null values and at most ten pairs; the
        // order entry in j34 uses eight.
        return new Gson().toJsonTree(fields).getAsJsonObject();
    }

    private static String dialogTitle() {
        // Null when no dialog has been shown yet, or when the latest one has no AppCompat title
        // view. That lets j35 poll it before the update dialog appears.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d == null ? null : d.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    private static boolean canLogin(String name, String password) throws IOException {
        // Logs in through the API directly, bypassing the screens, so the tests can prove the
        // server itself took a password change. AccountApi.findUser matches the name against
        // username, phone or email, so j33 can pass a phone number here.
        return api().login(new ApiService.LoginRequest(name, password)).execute().body().isSuccess();
    }

    @Test
    public void j31HeaderAndStatsComeFromTheServer() {
        User me = Harness.signIn();
        synchronized (store) {
            // A phone on the account is what the header is expected to show, masked, in the email
            // field.
            store.users.get(me.getId()).phone = "13812345678";
            // One COMPLETED task of 45 minutes and one PENDING task. Expected stats: 1 completed
            // task and 45 minutes in total, so the pending task must add neither.
            store.tasks.add(json(Map.of("id", 1, "planId", 1, "userId", me.getId(), "status", "COMPLETED", "actualMinutes", 45)));
            store.tasks.add(json(Map.of("id", 2, "planId", 1, "userId", me.getId(), "status", "PENDING")));
            // Three answers, two correct: 2 / 3 = 66.67%, shown with one decimal as 66.7%.
            for (boolean ok : new boolean[] {true, true, false}) {
                store.answers.add(json(Map.of("userId", me.getId(), "questionId", 1, "bankId", 1, "isCorrect", ok,
                        "answeredAt", Store.now(), "timeSpent", 30)));
            }
        }
        MainActivity tab = profileTab();
        // Waits on the two values that depend on later replies. The mask keeps the first 3 and
        // last 4 digits: 13812345678 becomes 138****5678.
        waitUntil(() -> texts(tab, R.id.text_user_email).equals("138****5678")
                && texts(tab, R.id.text_accuracy).equals("平均正确率: 66.7%"));
        assertEquals(me.getUsername(), texts(tab, R.id.text_user_name));
        assertEquals("总学习时长: 45分钟", texts(tab, R.id.text_total_study_time));
        assertEquals("完成任务: 1个", texts(tab, R.id.text_completed_tasks));
    }

    @Test
    public void j32EditedProfileIsSavedStoredAndShownOnReturn() {
        User me = Harness.signIn();
        MainActivity tab = profileTab();
        EditProfileActivity edit = open(R.id.btn_edit_profile, EditProfileActivity.class);
        // The tab is paused while the edit screen is in front, so main.resume() below reproduces
        // the return to it. That return is when the new name and phone must appear.
        main.pause();
        String name = Harness.newName("new"), phone = newPhone();
        type(edit, R.id.edit_username, name);
        type(edit, R.id.edit_phone, phone);
        // Typing a different phone reveals the code row, because a phone change needs a code.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_phone_code).getVisibility());
        edit.findViewById(R.id.btn_send_phone_code).performClick();
        // The code must be one sent under scene change_phone to the new number. PUT user/profile
        // checks exactly that pair and removes the code once used.
        type(edit, R.id.edit_phone_code, sentCode(phone, "change_phone"));
        edit.findViewById(R.id.btn_save).performClick();
        // The screen finishes only after a successful save, so the checks below see the server's
        // result.
        waitUntil(edit::isFinishing);

        synchronized (store) {
            assertEquals(name, store.users.get(me.getId()).username);
            assertEquals(phone, store.users.get(me.getId()).phone);
        }
        // Besides the server, the saved name must reach the locally stored user that the tab
        // reads.
        assertEquals(name, SharedPreferencesUtil.getUser(edit).getUsername());
        main.resume();
        assertEquals(name, texts(tab, R.id.text_user_name));
        // Same mask as in j31 for an 11-digit number: the first 3 digits, ****, then substring(7),
        // the last 4.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), texts(tab, R.id.text_user_email));
    }

    @Test
    public void j33ChangePasswordWithTheOldOne() throws IOException {
        User me = Harness.signIn();
        profileTab();
        ChangePasswordActivity change = open(R.id.btn_change_password, ChangePasswordActivity.class);
        // Submit stays disabled until the screen knows whether the account has a password. Waiting
        // for it makes the layout check below reliable.
        waitUntil(() -> change.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(View.VISIBLE, change.findViewById(R.id.layout_old_password).getVisibility());
        // The test relies on Harness.signIn() creating an account whose password is secret1; the
        // refusal test relies on it too.
        type(change, R.id.edit_old_password, "secret1");
        type(change, R.id.edit_new_password, "newpass1");
        type(change, R.id.edit_confirm_password, "newpass1");
        change.findViewById(R.id.btn_submit).performClick();
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Proves the new password is valid on the server, not only that the screen closed.
        assertTrue(canLogin(me.getUsername(), "newpass1"));
    }

    @Test
    public void j33SetPasswordForAnSmsAccount() throws IOException {
        String phone = newPhone();
        // An SMS login for an unknown phone creates the account in AccountApi with the phone as
        // username and no password. The screen should therefore switch to setting a password.
        api().sendSmsCode(new ApiService.SmsSendCodeRequest(phone, "login")).execute();
        storeLogin(api().smsLogin(new ApiService.SmsLoginRequest(phone, sentCode(phone, "login"), "login"))
                .execute().body().getData());

        profileTab();
        ChangePasswordActivity set = open(R.id.btn_change_password, ChangePasswordActivity.class);
        waitUntil(() -> set.findViewById(R.id.btn_submit).isEnabled());
        // Without an old password, an SMS code row replaces the old-password field, and the title
        // changes to match.
        assertEquals(View.VISIBLE, set.findViewById(R.id.layout_sms_code).getVisibility());
        assertEquals("设置密码", set.getSupportActionBar().getTitle().toString());
        // user/set-password checks the code sent to the account's own phone under scene
        // set_password, which is the code read on the next line.
        set.findViewById(R.id.btn_send_sms_code).performClick();
        type(set, R.id.edit_sms_code, sentCode(phone, "set_password"));
        type(set, R.id.edit_new_password, "mypass1");
        type(set, R.id.edit_confirm_password, "mypass1");
        set.findViewById(R.id.btn_submit).performClick();
        waitUntil(set::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // The account's username is the phone number, so the phone works as the login name.
        assertTrue(canLogin(phone, "mypass1"));
    }

    @Test
    public void j34MyOrdersShowsTheEmptyStateThenTheUsersOrder() {
        User me = Harness.signIn();
        profileTab();
        MyOrdersActivity none = open(R.id.btn_my_orders, MyOrdersActivity.class);
        // The first visit must show the empty state, because no order exists yet.
        waitUntil(() -> none.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);

        synchronized (store) {
            // Added after the first screen has loaded, so a second open() is needed to fetch it.
            // "RH" + id keeps the order number unique to this user.
            store.orders.add(json(Map.of("orderNo", "RH" + me.getId(), "userId", me.getId(), "productType", "FULL_PLAN",
                    "productName", "完整备考计划", "amount", 99, "paymentMethod", "ALIPAY", "status", "UNPAID",
                    "createdAt", "2026-01-05 10:00:00")));
        }
        // A new MyOrdersActivity, started by a second click on the still-running tab.
        MyOrdersActivity orders = open(R.id.btn_my_orders, MyOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recycler_view_orders);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Under Robolectric a RecyclerView creates no rows until it is measured and laid out. An
        // exact 1080x1920 size gives the single row room, so getChildAt(0) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("订单号：RH" + me.getId(), texts(row, R.id.text_order_no));
        assertEquals("完整备考计划", texts(row, R.id.text_product_name));
        // The amount 99 is expected with two decimals and a ¥ sign; status UNPAID is expected as
        // 待支付.
        assertEquals("¥99.00", texts(row, R.id.text_order_amount));
        assertEquals("待支付", texts(row, R.id.text_order_status));
        assertEquals("下单时间：2026-01-05 10:00:00", texts(row, R.id.text_order_time));
        assertEquals(View.GONE, orders.findViewById(R.id.text_empty).getVisibility());
    }

    @Test
    public void j35SettingsVersionPrivacyAndAccountDeletion() {
        User me = Harness.signIn();
        profileTab();
        SettingsActivity settings = open(R.id.btn_settings, SettingsActivity.class);
        assertEquals("v1.0", texts(settings, R.id.text_version));
        settings.findViewById(R.id.layout_check_update).performClick();
        // Polls until the update dialog carries the title built from the version/check reply.
        waitUntil(() -> "发现新版本 1.1.0".equals(dialogTitle()));
        // Dismissed so that the update dialog is not left open when the delete confirmation is
        // shown.
        ShadowDialog.getLatestDialog().dismiss();

        settings.findViewById(R.id.layout_privacy_policy).performClick();
        assertEquals("隐私政策", follow(AgreementActivity.class).getTitle().toString());

        settings.findViewById(R.id.layout_delete_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        waitUntil(settings::isFinishing);
        synchronized (store) {
            // The server must have dropped the user and every token that maps to it, as
            // user/delete-account does.
            assertFalse(store.users.containsKey(me.getId()));
            assertFalse(store.tokens.containsValue(me.getId()));
        }
        assertNull(SharedPreferencesUtil.getToken(settings));
        // After deletion the app is expected to send the user to LoginActivity, flagged with
        // from_logout.
        Intent login = nextStarted(LoginActivity.class);
        assertTrue(login.getBooleanExtra("from_logout", false));
        // Launched with that same intent, LoginActivity must stay open rather than finish at once.
        assertFalse(launch(LoginActivity.class, login).isFinishing());
    }

    @Test
    public void j36FeedbackIsStoredOnTheServer() {
        User me = Harness.signIn();
        profileTab();
        HelpFeedbackActivity help = open(R.id.btn_help_feedback, HelpFeedbackActivity.class);
        type(help, R.id.edit_feedback, "希望增加夜间模式");
        help.findViewById(R.id.btn_submit_feedback).performClick();
        waitUntil(help::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        synchronized (store) {
            // user/feedback appends, so the last list entry is the one just submitted.
            JsonObject last = store.feedback.get(store.feedback.size() - 1);
            // The cast selects assertEquals(long, long), matching the numeric userId stored in the
            // JSON.
            assertEquals((long) me.getId(), last.get("userId").getAsLong());
            assertEquals("希望增加夜间模式", last.get("feedbackContent").getAsString());
        }
    }

    @Test
    public void j37AboutShowsVersionAndServiceQrCode() {
        Harness.signIn();
        profileTab();
        AboutActivity about = open(R.id.btn_about, AboutActivity.class);
        assertEquals("版本 1.0", texts(about, R.id.text_version));
        ImageView qr = about.findViewById(R.id.image_qiyeweixin_kefu);
        // The QR image must have a drawable set, with a content description for accessibility.
        assertNotNull(qr.getDrawable());
        assertEquals("企业微信客服二维码", qr.getContentDescription().toString());
    }

    @Test
    public void refusalsWrongOldPasswordMismatchAndEmptyFeedback() throws IOException {
        User me = Harness.signIn();
        profileTab();
        ChangePasswordActivity change = open(R.id.btn_change_password, ChangePasswordActivity.class);
        waitUntil(() -> change.findViewById(R.id.btn_submit).isEnabled());
        type(change, R.id.edit_old_password, "wrong99");
        type(change, R.id.edit_new_password, "newpass1");
        type(change, R.id.edit_confirm_password, "newpass2");
        change.findViewById(R.id.btn_submit).performClick();
        // Checked without waiting: the mismatch is refused on the screen before any request is
        // sent.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.edit_confirm_password, "newpass1");
        change.findViewById(R.id.btn_submit).performClick();
        // Now the fields agree, so the request goes out and the server's user/change-password
        // refuses the wrong old password with this message.
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // The refused change left the original password valid.
        assertTrue(canLogin(me.getUsername(), "secret1"));

        HelpFeedbackActivity help = open(R.id.btn_help_feedback, HelpFeedbackActivity.class);
        // Whitespace only: the screen must treat it as empty.
        type(help, R.id.edit_feedback, "   ");
        help.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(help.isFinishing());
        synchronized (store) {
            // Nothing from this user reached the server, so the screen sent no request.
            assertTrue(store.feedback.stream().noneMatch(f -> f.get("userId").getAsLong() == me.getId()));
        }
    }
}
