/*
 * Drives PaymentActivity from its entry points, home result, dashboard, plan list and the practice
 * paywall, against the backend Store with a user signed in before every test. The page creates
 * orders that stay UNPAID in store.orders until a test calls OrderApi.onPaid under the store's
 * lock. Alipay is left to answer by its own SDK, while WeChat is made to look installed through
 * the package manager and its answers are delivered to WXPayEntryActivity. After a successful
 * answer the page checks the order status on scheduled retries, which runClockUntil advances until
 * the page finishes; the toast and the MainActivity intent then show whether payment was
 * confirmed. Unknown products, network errors and a logged-out user are covered too.
 */
package pub.rh.rhai.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.rh.rhai.Harness.context;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.mine;
import static pub.rh.rhai.Harness.nextStarted;
import static pub.rh.rhai.Harness.runClockUntil;
import static pub.rh.rhai.Harness.str;
import static pub.rh.rhai.Harness.waitUntil;
import static pub.rh.rhai.Harness.auth;
import static pub.rh.rhai.Harness.diagnose;
import static pub.rh.rhai.Harness.texts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.stream.Collectors;

import backend.OrderApi;
import backend.Store;
import pub.rh.rhai.Harness;
import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.ui.auth.AgreementActivity;
import pub.rh.rhai.ui.auth.LoginActivity;
import pub.rh.rhai.ui.learningresource.QuestionPracticeActivity;
import pub.rh.rhai.ui.payment.PaymentActivity;
import pub.rh.rhai.ui.plan.StudyPlanListActivity;
import pub.rh.rhai.util.ConversionPaymentHelper;
import pub.rh.rhai.util.NetworkErrorHandler;
import pub.rh.rhai.util.SharedPreferencesUtil;
import pub.rh.rhai.wxapi.WXPayEntryActivity;

/** J38: the payment page from its entries; orders stay unpaid unless test code marks them paid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Replaced in setUp before every test.
     */
    private Store store;
    /**
     * Owner of the orders and plans that mine() picks out.
     */
    private User user;

    @Before
    public void setUp() {
        store = Harness.reset().store();
        user = Harness.signIn();
    }

    /**
     * The page shows the product, prices, a plan line built from the diagnosis and a link to the
     * payment agreement.
     */
    @Test
    public void pageShowsTheProductAndThePlanLineFromTheHomeResult() throws IOException {
        UserDiagnosis d = diagnose("国考", null);
        PaymentActivity page = open("diagnosis", d);
        assertEquals("智能备考完整计划 ¥299.00 ¥399.00 立即开通，今天就开始",
                texts(page, R.id.text_product_name, R.id.text_product_price, R.id.text_original_price, R.id.btn_confirm_payment));
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_original_price).getVisibility());
        // weakAreas is comma-separated; the page rejoins the parts with "、".
        String[] weak = d.getWeakAreas().split(",");
        assertEquals("考期：" + ConversionPaymentHelper.formatExamDateShort(d.getExamDate()) + "  ·  竞争力 "
                + d.getCompetitivenessScore() + " 分  ·  每天 3 小时\n先补：" + String.join("、", weak),
                texts(page, R.id.text_custom_plan));
        TextView agreement = page.findViewById(R.id.text_payment_agreement);
        Spanned link = (Spanned) agreement.getText();
        // The agreement text carries a clickable span; calling its onClick is what a tap on the
        // link does.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals("payment_agreement", nextStarted(AgreementActivity.class).getStringExtra("agreement_type"));
    }

    /**
     * Alipay is the method selected when nothing else is chosen.
     */
    @Test
    public void alipayOrderIsCreatedUnpaidAndPayTasksAnswerIsShown() throws IOException {
        PaymentActivity page = open("diagnosis_report", diagnose("国考", null));
        page.findViewById(R.id.btn_confirm_payment).performClick();
        JsonObject order = waitForOrder(1);
        // The order carries Alipay's order string for the app pay method.
        assertTrue(str(order.getAsJsonObject("paymentParams"), "orderInfo").contains("method=alipay.trade.app.pay"));
        assertEquals("ALIPAY UNPAID 智能备考完整计划 299.00", fields(order, "paymentMethod", "status", "productName", "amount"));
        // No Alipay app here: the real PayTask answers by itself that nothing was paid.
        waitUntil(() -> toast().startsWith("支付失败"));
        // A failed payment leaves the page open and the button usable for another try.
        assertTrue(page.findViewById(R.id.btn_confirm_payment).isEnabled());
        assertFalse(page.isFinishing());
        assertEquals("UNPAID", status(order));
    }

    /**
     * WeChat is first missing, then installed and answers with an error, then success, while the
     * order never becomes paid.
     */
    @Test
    public void wechatWithoutTheAppThenItsAnswersUntilTheStatusPollGivesUp() throws IOException {
        PaymentActivity page = open("dashboard", diagnose("国考", null));
        page.findViewById(R.id.radio_wechat).performClick();
        page.findViewById(R.id.btn_confirm_payment).performClick();
        waitUntil(() -> "请先安装微信客户端".equals(toast()));
        // The progress bar is hidden again after the missing-app message.
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());

        // The user's orders number two here, the attempt without WeChat counting as the first.
        JsonObject order = payWithWechat(page, 2);
        assertEquals("Sign=WXPay", str(order.getAsJsonObject("paymentParams"), "packageValue"));
        wechatAnswers(BaseResp.ErrCode.ERR_COMM, "签名错误");
        // The error text from WeChat is appended to the failure toast.
        assertEquals("支付失败: 签名错误", toast());
        assertTrue(page.findViewById(R.id.btn_confirm_payment).isEnabled());

        order = payWithWechat(page, 3);
        wechatAnswers(BaseResp.ErrCode.ERR_OK, null);
        // Success only starts the status checks; with the order still unpaid they end, and the
        // page leaves with the processing message.
        runClockUntil(Duration.ofMillis(250), page::isFinishing);
        assertEquals("支付处理中，请稍后在学习计划查看今日任务", toast());
        Intent main = nextStarted(MainActivity.class);
        assertTrue(main.getBooleanExtra("navigateToDashboard", false));
        // justPaid is false because payment was never confirmed; the default true would let a
        // missing extra fail the check.
        assertFalse(main.getBooleanExtra("justPaid", true));
        assertEquals("UNPAID", status(order));
    }

    /**
     * An order confirmed before WeChat answers finishes the flow and grants the full plan.
     */
    @Test
    public void aPaidOrderLeadsToThePlanListWithTheFullPlan() throws IOException {
        UserDiagnosis d = diagnose("国考", null);
        // No diagnosis object is passed, yet the plan is still built from the diagnosis saved in
        // the store.
        PaymentActivity page = open("plan_list", null);
        JsonObject order = payWithWechat(page, 1);
        synchronized (store) {
            // Paid before the answer, so the first status check already finds PAID.
            OrderApi.onPaid(store, order);
        }
        wechatAnswers(BaseResp.ErrCode.ERR_OK, null);
        runClockUntil(Duration.ofMillis(250), page::isFinishing);
        assertEquals("支付成功！正在按你的诊断生成今日任务", toast());
        Intent main = nextStarted(MainActivity.class);
        assertTrue(main.getBooleanExtra("navigateToDashboard", false) && main.getBooleanExtra("justPaid", false));
        // MainActivity, started with justPaid, goes on to open the plan list.
        launch(MainActivity.class, main);
        StudyPlanListActivity plans = launch(StudyPlanListActivity.class, nextStarted(StudyPlanListActivity.class));
        RecyclerView list = plans.findViewById(R.id.recycler_view_plans);
        // Two plans: the trial, now completed, and the new full plan.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("智能备考完整计划 进行中", texts(list.findViewHolderForAdapterPosition(0).itemView, R.id.text_plan_name, R.id.text_status));
        assertEquals(View.GONE, plans.findViewById(R.id.text_prompt).getVisibility());

        // What the paid order granted: the full plan to the exam, weak modules first, and the trial ended.
        int days = (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(d.getExamDate()));
        long count;
        synchronized (store) {
            assertEquals("PAID", str(order, "status"));
            List<JsonObject> mine = mine(store.plans, user);
            assertEquals("COMPLETED", fields(mine.get(0), "status"));
            JsonObject full = mine.get(1);
            assertEquals("FULL_PLAN ACTIVE " + days, fields(full, "type", "status", "totalDays"));
            // Tasks are matched to the plan by planId.
            assertEquals(120, store.tasks.stream().filter(t -> t.get("planId").equals(full.get("id"))).count());
            // suggestedOrder lists modules in the same order as the diagnosis's weak areas.
            assertEquals(d.getWeakAreas(), full.get("suggestedOrder").getAsJsonArray().asList().stream()
                    .map(e -> e.getAsString()).collect(Collectors.joining(",")));
            JsonObject first = full.getAsJsonArray("modules").get(0).getAsJsonObject();
            // The first module is the first weak area with priority 1 and weight 3.
            assertEquals(d.getWeakAreas().split(",")[0] + " 1 3 true", fields(first, "moduleKey", "priority", "weight", "enabled"));
            // Counted over all users, since the page's count is not per user.
            count = store.plans.stream().filter(p -> "FULL_PLAN ACTIVE".equals(fields(p, "type", "status"))).count();
        }
        // The page's social proof counts the full plans in progress.
        assertEquals("已有 20" + count + " 份完整计划在推进", texts(open("plan_list", null), R.id.text_social_proof));
    }

    /**
     * The order is paid between two status checks and the page goes on without a new WeChat
     * answer.
     */
    @Test
    public void aPaymentConfirmedWhileThePagePollsGoesOnAtOnce() throws IOException {
        diagnose("国考", null);
        PaymentActivity page = open("dashboard", null);
        JsonObject order = payWithWechat(page, 1);
        wechatAnswers(BaseResp.ErrCode.ERR_OK, null);
        // The first check and a retry found it unpaid; the next retry is due in 2 s.
        waitUntil(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
        synchronized (store) {
            // Paying while a retry is pending shows the next check picks the change up.
            OrderApi.onPaid(store, order);
        }
        runClockUntil(Duration.ofMillis(250), page::isFinishing);
        assertEquals("支付成功！正在按你的诊断生成今日任务", toast());
        assertTrue(nextStarted(MainActivity.class).getBooleanExtra("justPaid", false));
    }

    /**
     * The fifth question of free practice prompts the paywall; once the full plan is paid,
     * practice passes question 5.
     */
    @Test
    public void practicePaywallLeadsToPaymentAndAFullPlanLiftsTheQuota() throws IOException {
        diagnose("国考", null);
        QuestionPracticeActivity practice = practice();
        // Four skips use up the free questions, after which the prompt appears.
        for (int i = 0; i < 4; i++) practice.findViewById(R.id.btn_skip).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run so PaymentActivity has been started before it is read.
        Harness.idle();
        Intent paywall = nextStarted(PaymentActivity.class);
        assertEquals("paywall", paywall.getStringExtra("from"));
        PaymentActivity page = loaded(launch(PaymentActivity.class, paywall));
        page.findViewById(R.id.btn_confirm_payment).performClick();
        JsonObject order = waitForOrder(1);
        // Alipay fails here as it does without its app; the order is then marked paid directly.
        waitUntil(() -> toast().startsWith("支付失败"));
        synchronized (store) {
            OrderApi.onPaid(store, order);
        }

        // Clears the earlier prompt so assertNull below only sees dialogs from the new session.
        ShadowAlertDialog.reset();
        QuestionPracticeActivity paid = practice();
        View skip = paid.findViewById(R.id.btn_skip);
        for (int i = 0; i < 3; i++) skip.performClick();
        // Past the free four the page asks the server once; the full plan lets practice go on.
        waitUntil(() -> {
            // While the server check is outstanding, a skip may not advance, so the click is
            // repeated on each check of the condition.
            skip.performClick();
            return "第 5/10 题".equals(texts(paid, R.id.text_question_number));
        });
        skip.performClick();
        assertEquals("第 6/10 题", texts(paid, R.id.text_question_number));
        // No paywall prompt appears once the full plan is active.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * An unknown product, two kinds of network error and a logged-out user each end with their own
     * message.
     */
    @Test
    public void createOrderFailuresAndNetworkErrors() {
        PaymentActivity page = loaded(launch(PaymentActivity.class,
                new Intent(context(), PaymentActivity.class).putExtra("productType", "VIP_PLAN").putExtra("productName", "会员")));
        // An unknown product still shows the given name and the default price.
        assertEquals("会员 ¥299.00", texts(page, R.id.text_product_name, R.id.text_product_price));
        page.findViewById(R.id.btn_confirm_payment).performClick();
        waitUntil(() -> "商品不存在: VIP_PLAN".equals(toast()));
        // The refused product leaves no order behind.
        assertEquals(0, mine(store.orders, user).size());

        // As in one app process: the handler reads the login of this test's application.
        NetworkErrorHandler.setApplicationContext(page);
        // Clears the flag so the timeout below may still send the user to login.
        NetworkErrorHandler.resetRedirectFlag();
        NetworkErrorHandler.handleNetworkError(new UnknownHostException("127.0.0.1"), page);
        Harness.idle();
        assertEquals("网络连接失败，请检查网络设置", toast());
        // A missing host only reports the network; the login survives.
        assertTrue(SharedPreferencesUtil.isLoggedIn(page));
        NetworkErrorHandler.handleNetworkError(new SocketTimeoutException("timeout"), page);
        Harness.idle();
        assertEquals("请求超时，请重新登录", toast());
        // A timeout logs the user out and starts LoginActivity marked as coming from logout.
        assertFalse(SharedPreferencesUtil.isLoggedIn(page));
        assertTrue(nextStarted(LoginActivity.class).getBooleanExtra("from_logout", false));

        PaymentActivity loggedOut = loaded(launch(PaymentActivity.class));
        loggedOut.findViewById(R.id.btn_confirm_payment).performClick();
        assertEquals("请先登录", toast());
        // Without a login the page refuses to pay and closes itself.
        assertTrue(loggedOut.isFinishing());
    }

    /** The page as an entry opens it (the intent ConversionPaymentHelper builds), once the product is shown. */
    private static PaymentActivity open(String from, UserDiagnosis d) {
        return loaded(launch(PaymentActivity.class, ConversionPaymentHelper.buildFullPlanIntent(context(), from, d)));
    }

    private static PaymentActivity loaded(PaymentActivity page) {
        // The price text is filled once the product loads; an empty one means the page is not
        // ready.
        waitUntil(() -> !texts(page, R.id.text_product_price).isEmpty());
        return page;
    }

    /**
     * Pays with WeChat on a device where it is installed (its SDK reads the pay entry WeChat names in its
     * metadata); returns the user's nth order, once WeChat was opened.
     */
    private JsonObject payWithWechat(PaymentActivity page, int nth) {
        PackageInfo wechat = new PackageInfo();
        // The package name and this metadata key are what the WeChat SDK looks up; without them
        // the page reports WeChat missing.
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(context().getPackageManager()).installPackage(wechat);
        page.findViewById(R.id.radio_wechat).performClick();
        page.findViewById(R.id.btn_confirm_payment).performClick();
        JsonObject order = waitForOrder(nth);
        // Each call to getNextStartedActivity takes the next started intent, so the loop walks
        // past other screens until WeChat's package is opened.
        waitUntil(() -> {
            Intent started = shadowOf(page.getApplication()).getNextStartedActivity();
            return started != null && "com.tencent.mm".equals(started.getComponent().getPackageName());
        });
        return order;
    }

    /** WeChat's part: its answer to the pay request, delivered to WXPayEntryActivity as its SDK delivers it. */
    private static void wechatAnswers(int errCode, String errStr) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        // The harness passes the response to WXPayEntryActivity the way the SDK would.
        Harness.wechatAnswers(WXPayEntryActivity.class, resp);
    }

    private JsonObject waitForOrder(int nth) {
        waitUntil(() -> mine(store.orders, user).size() == nth);
        // nth counts from 1 in creation order.
        return mine(store.orders, user).get(nth - 1);
    }

    private String status(JsonObject order) {
        synchronized (store) {
            return str(order, "status");
        }
    }

    /** Practice on a ten-question real-exam paper generated for the user. */
    private QuestionPracticeActivity practice() throws IOException {
        // A ten-question real-exam paper made for this user, so the free-question limit applies to
        // it.
        long bankId = Harness.api().generateRealExamBank(auth(), user.getId(), "行测", 2024, "国考", null, "地市级")
                .execute().body().getData().getId();
        QuestionPracticeActivity p = launch(QuestionPracticeActivity.class,
                new Intent(context(), QuestionPracticeActivity.class).putExtra("bankId", bankId).putExtra("bankName", "模考"));
        // The number text appears only once the first question has loaded.
        waitUntil(() -> !texts(p, R.id.text_question_number).isEmpty());
        return p;
    }

    private static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        // null before any toast becomes "", so equals and startsWith in the waits never throw.
        return t == null ? "" : t;
    }

    private static String fields(JsonObject o, String... keys) {
        StringBuilder s = new StringBuilder();
        // Values are joined with single spaces; a missing key makes o.get return null and the call
        // fail.
        for (String k : keys) s.append(s.length() > 0 ? " " : "").append(o.get(k).getAsString());
        return s.toString();
    }
}
