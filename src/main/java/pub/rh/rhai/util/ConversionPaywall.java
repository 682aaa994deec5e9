/*
 * Shows two blocking AlertDialogs that route the user onward. The unlock dialog sends the user
 * either to the payment screen, with diagnosis context and from=paywall, or back to the dashboard.
 * The diagnosis dialog sends the user to the diagnosis flow in MainActivity. Neither dialog is
 * shown when the activity is null or finishing. Both are non-cancelable, so only a button closes
 * them, and every navigating button finishes the calling activity.
 */
package pub.rh.rhai.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import pub.rh.rhai.MainActivity;
import pub.rh.rhai.model.UserDiagnosis;

/**
 * 统一的 Paywall 弹窗。
 */
public final class ConversionPaywall {

    private ConversionPaywall() {}

    /**
     * 显示「开通完整计划」解锁弹窗。
     * 跳转 PaymentActivity 时传完整上下文（考试日、能力分、每日时长、Top 弱点），from=paywall。
     */
    public static void showUnlockDialog(Activity activity, String subject, UserDiagnosis diagnosis) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null or empty subject falls back to a generic module label in the message.
        String subjectLabel = TextUtils.isEmpty(subject) ? "当前模块" : subject;
        String message = subjectLabel + "已体验前 4 题/屏。完整计划会把后续练习排进每天的「练」，并按你的短板排到考前。";

        new AlertDialog.Builder(activity)
                .setTitle("继续按计划学")
                .setMessage(message)
                .setPositiveButton("开通完整计划", (dialog, which) -> {
                    // The click is tracked before navigating; FunnelTracker itself decides whether
                    // the event is also uploaded.
                    FunnelTracker.track(activity, FunnelTracker.UNLOCK_CLICK);
                    Intent intent = ConversionPaymentHelper.buildFullPlanIntent(activity, "paywall", diagnosis);
                    activity.startActivity(intent);
                    activity.finish();
                })
                .setNegativeButton("回今日学习", (dialog, which) -> {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("navigateToDashboard", true);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
                    // removes the activities above it, so in that case the navigateToDashboard
                    // extra arrives through onNewIntent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 显示「需要先做备考诊断」弹窗，引导去首页完成 3 分钟诊断。
     * 用户确定后跳转 MainActivity 并带 navigateToDiagnosis。
     */
    public static void showNeedDiagnosisDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("先做备考诊断")
                .setMessage("3 分钟诊断后可看到今日该学什么，并解锁 3 日体验任务。")
                .setPositiveButton("去诊断", (dialog, which) -> {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("navigateToDiagnosis", true);
                    // The same flags as the dashboard route apply, here carrying
                    // navigateToDiagnosis instead.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                })
                .setNegativeButton("稍后再说", (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }
}
