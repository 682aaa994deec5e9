/*
 * Builds the launch Intent for the full-plan payment screen and the shared unlock button label,
 * both from a UserDiagnosis. buildFullPlanIntent copies the exam date, score and daily hours into
 * extras, along with the result of extractTopWeakModules. buildUnlockCtaLabel depends on
 * formatExamDateShort. Every method is static and keeps no state. A null diagnosis yields an
 * Intent with only the product and source extras, and a label without a date.
 */
package pub.rh.rhai.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.ui.payment.PaymentActivity;

/**
 * 转化付费入口的上下文提炼与统一文案，保证同一套 CTA 文案与上下文传参
 */
public final class ConversionPaymentHelper {

    private ConversionPaymentHelper() {}

    /**
     * 构造跳转到完整版计划付款页的 Intent。
     * 可从 UserDiagnosis 提炼：考试日期、能力分、每日学习时长、Top 弱模块，供支付页使用。
     */
    public static Intent buildFullPlanIntent(Context context, String from, UserDiagnosis diagnosis) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("productType", "FULL_PLAN");
        intent.putExtra("productName", "智能备考完整计划");
        // A null source is replaced by "unknown", so the payment screen always receives a from
        // extra.
        intent.putExtra("from", from != null ? from : "unknown");

        // Each optional extra is added only when it is non-null, so the payment screen must treat
        // a missing key as absent rather than as zero.
        if (diagnosis != null) {
            if (diagnosis.getExamDate() != null) {
                intent.putExtra("examDate", diagnosis.getExamDate());
            }
            if (diagnosis.getCompetitivenessScore() != null) {
                intent.putExtra("score", diagnosis.getCompetitivenessScore());
            }
            if (diagnosis.getDailyStudyHours() != null) {
                intent.putExtra("dailyHours", diagnosis.getDailyStudyHours());
            }
            // An empty module string is skipped, so topWeakModules is either absent or holds one
            // to three names joined by 、.
            String topModules = extractTopWeakModules(diagnosis);
            if (!TextUtils.isEmpty(topModules)) {
                intent.putExtra("topWeakModules", topModules);
            }
        }
        return intent;
    }

    /**
     * 锁定态/未解锁态的统一 CTA 文案。有考试日期时突出「到考试的每日计划」。
     */
    public static String buildUnlockCtaLabel(UserDiagnosis diagnosis) {
        // When the date reduces to an empty string (null diagnosis, or a null or empty date), the
        // generic label is returned instead.
        String examDateShort = formatExamDateShort(diagnosis != null ? diagnosis.getExamDate() : null);
        if (!TextUtils.isEmpty(examDateShort)) {
            return "生成到" + examDateShort + "的每日计划";
        }
        return "开通完整计划，今天就开始";
    }

    /**
     * 格式化考试日期为短文案，用于 CTA 等。支持 yyyy-MM-dd 或 yyyy/MM/dd，解析失败时返回原串或截取前 10 位。
     */
    public static String formatExamDateShort(String examDate) {
        if (examDate == null || examDate.isEmpty()) return "";
        // Only the first 10 characters are used, so a longer value such as a date followed by a
        // time keeps only its year-month-day part; dash and slash separators are both accepted.
        String s = examDate.length() >= 10 ? examDate.substring(0, 10) : examDate;
        String[] parts = s.split("[-/]");
        if (parts.length >= 3) {
            try {
                int y = Integer.parseInt(parts[0]);
                int m = Integer.parseInt(parts[1]);
                int d = Integer.parseInt(parts[2]);
                // Integer.parseInt drops leading zeros, so a month part of 06 prints as 6月.
                return y + "年" + m + "月" + d + "日";
            } catch (NumberFormatException ignored) { }
        }
        // Reached when there are fewer than three parts or a part is not numeric; the truncated
        // text is then returned unchanged.
        return s;
    }

    /**
     * 从 UserDiagnosis 提取 Top 弱模块名称，最多 3 个，以「、」分隔。
     */
    public static String extractTopWeakModules(UserDiagnosis diagnosis) {
        if (diagnosis == null) return "";
        List<String> modules = new ArrayList<>();

        // The JSON path is tried first. It reads 重点模块 and falls back to 重点科目, accepting either an
        // array of names or one string split on ASCII commas, full-width commas or 、.
        if (!TextUtils.isEmpty(diagnosis.getStrategyAnalysis())) {
            try {
                JsonElement el = JsonParser.parseString(diagnosis.getStrategyAnalysis());
                if (el.isJsonObject()) {
                    JsonObject strategy = el.getAsJsonObject();
                    JsonElement focusModules = strategy.get("重点模块");
                    if (focusModules == null) focusModules = strategy.get("重点科目");
                    if (focusModules != null && focusModules.isJsonArray()) {
                        Iterator<JsonElement> iterator = focusModules.getAsJsonArray().iterator();
                        while (iterator.hasNext()) {
                            // getAsString throws on a nested object or array element; the catch
                            // below then stops parsing but keeps any names already collected.
                            String name = iterator.next().getAsString();
                            if (name != null && !name.trim().isEmpty()) {
                                modules.add(name.trim());
                            }
                            // The size check follows the add, so at most three names are ever
                            // kept.
                            if (modules.size() >= 3) break;
                        }
                    } else if (focusModules != null && focusModules.isJsonPrimitive()) {
                        String[] parts = focusModules.getAsString().split("[,，、]");
                        for (String p : parts) {
                            if (!p.trim().isEmpty()) modules.add(p.trim());
                            if (modules.size() >= 3) break;
                        }
                    }
                }
            } catch (Exception ignored) { }
        }

        // weakAreas is consulted only when the JSON gave no names. Brackets and quotes are
        // stripped, so an array-like string such as ["a","b"] splits into a and b. Unlike the JSON
        // string case, 、 is not a separator here.
        if (modules.isEmpty() && !TextUtils.isEmpty(diagnosis.getWeakAreas())) {
            String[] parts = diagnosis.getWeakAreas().replace("[", "").replace("]", "").replace("\"", "").split("[,，]");
            for (String p : parts) {
                if (!p.trim().isEmpty()) modules.add(p.trim());
                if (modules.size() >= 3) break;
            }
        }

        if (modules.isEmpty()) return "";
        // Names are joined with 、, so three names A, B and C give "A、B、C".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < modules.size(); i++) {
            if (i > 0) sb.append("、");
            sb.append(modules.get(i));
        }
        return sb.toString();
    }

}
