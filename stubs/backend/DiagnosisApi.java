package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.StubServer.fail;

/**
 * Part of the stand-in for the app's backend, which can't be had here: the diagnosis and the
 * full-plan checks. diagnosis/submit scores the answers with a plain formula (see score), derives
 * each module's ability from it and the major, takes the three weakest modules, splits the study
 * time by weakness, builds the three-day plan and the report, and replaces the user's unfinished
 * FREE_TRIAL plan with a new one over those modules (Plans).
 */
public class DiagnosisApi {
    static final List<String> MODULES = List.of("言语理解", "数量关系", "判断推理", "资料分析", "常识判断", "申论写作");
    /** Each module's offset from the overall score: most candidates lose points in 数量关系 and 申论. */
    private static final int[] OFFSET = {4, -10, 2, -4, -6, -8};
    /** Major category (门类) → the modules its graduates are stronger in (+8 each). */
    private static final Map<String, List<String>> STRENGTHS = Map.of(
            "工学门类", List.of("数量关系", "资料分析"), "理学门类", List.of("数量关系", "资料分析"),
            "经济学门类", List.of("资料分析", "判断推理"), "管理学门类", List.of("资料分析", "判断推理"),
            "法学门类", List.of("常识判断", "申论写作"), "文学门类", List.of("言语理解", "申论写作"),
            "历史学门类", List.of("常识判断", "言语理解"), "哲学门类", List.of("判断推理", "言语理解"),
            "教育学门类", List.of("言语理解", "常识判断"));
    private static final String[] INPUTS = {"targetPosition", "studyLevel", "majorBackground", "educationLevel",
            "examType", "province", "dailyStudyHours", "examDate"};

    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "diagnosis/{userId}", r -> {
            JsonObject d = s.diagnoses.get(owner(r));
            if (d == null) throw StubServer.notFound("暂无诊断记录");
            return d;
        });
        server.route("POST", "diagnosis/submit", r -> {
            long userId = r.user().id;
            if (r.str("majorBackground") == null || r.str("examDate") == null) throw fail("请完整填写诊断信息");
            JsonObject d = diagnose(s, r);
            d.addProperty("userId", userId);
            s.diagnoses.put(userId, d);
            // The new diagnosis replaces the unfinished trial plan and its tasks.
            List<Long> old = new ArrayList<>();
            s.plans.removeIf(p -> p.get("userId").getAsLong() == userId && "FREE_TRIAL".equals(p.get("type").getAsString())
                    && !"COMPLETED".equals(p.get("status").getAsString()) && old.add(p.get("id").getAsLong()));
            s.tasks.removeIf(t -> old.contains(t.get("planId").getAsLong()));
            List<String> weak = List.of(d.get("weakAreas").getAsString().split(","));
            Plans.create(s, userId, "FREE_TRIAL", "3天体验计划", "根据诊断生成的3天体验计划，集中突破" + String.join("、", weak), weak, 3, 90);
            return d;
        });
        server.route("GET", "study-plan/check-full-plan/{userId}", r -> fullPlan(s, owner(r), true));
        server.route("GET", "study-plan/has-full-plan/{userId}", r -> fullPlan(s, owner(r), false));
    }

    /** The path's userId, which must be the token's user. */
    static long owner(StubServer.Req r) {
        return owner(r, "无权查看其他用户的数据");
    }

    /** As {@link #owner(StubServer.Req)}, refusing someone else's userId with this message. */
    static long owner(StubServer.Req r, String refused) {
        Long id = r.user().id;
        if (!id.equals(r.paramLong("userId"))) throw fail(refused);
        return id;
    }

    private static JsonObject fullPlan(Store s, long userId, boolean withPlan) {
        JsonObject plan = Plans.active(s, userId, "FULL_PLAN"), reply = new JsonObject();
        reply.addProperty("hasFullPlan", plan != null);
        if (withPlan) reply.add("plan", plan);
        return reply;
    }

    /**
     * The competitiveness score, 0-100: 45, plus the study level (有基础 +10, 二战/三战 +15), the
     * education (大专 -5, 硕士 +5, 博士 +8), 2 per daily hour (up to 10 h), 国考 -5 (more candidates
     * per post), and up to 10 for the preparation time (days until the exam, a year or more = 10).
     */
    static int score(String level, String education, int hours, String examType, long days) {
        int lv = level == null ? 0 : level.contains("二战") || level.contains("三战") ? 15 : level.equals("有基础") ? 10 : 0;
        int edu = "大专".equals(education) ? -5 : "硕士".equals(education) ? 5 : "博士".equals(education) ? 8 : 0;
        return clamp(45 + lv + edu + 2 * Math.min(hours, 10) + ("国考".equals(examType) ? -5 : 0)
                + (int) (10 * Math.max(0, Math.min(days, 365)) / 365), 0, 100);
    }

    private static JsonObject diagnose(Store s, StubServer.Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("id", s.nextId());
        for (String k : INPUTS) if (r.body.has(k)) d.add(k, r.body.get(k));
        int hours = r.body.has("dailyStudyHours") ? r.body.get("dailyStudyHours").getAsInt() : 0;
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(r.str("examDate")));
        int score = score(r.str("studyLevel"), r.str("educationLevel"), hours, r.str("examType"), days);
        // The percentile maps scores 30-100 linearly onto 0-100 %.
        int percentile = clamp(Math.round((score - 30) * 100 / 70f), 1, 99);

        List<String> strong = List.of();
        for (JsonObject m : s.seedList("majors")) {
            if (m.get("majorName").getAsString().equals(r.str("majorBackground"))) {
                strong = STRENGTHS.getOrDefault(m.get("category").getAsString(), List.of());
            }
        }
        Map<String, Integer> ability = new LinkedHashMap<>();
        for (int i = 0; i < MODULES.size(); i++) {
            ability.put(MODULES.get(i), clamp(score + OFFSET[i] + (strong.contains(MODULES.get(i)) ? 8 : 0), 0, 100));
        }
        List<String> weak = new ArrayList<>(MODULES);
        weak.sort(Comparator.comparing(ability::get));
        weak = weak.subList(0, 3);

        // Time split: each module's share is its gap to full marks (+1); the rounding rest goes to the weakest.
        JsonObject abilities = new JsonObject(), time = new JsonObject(), strategy = new JsonObject(), plan = new JsonObject();
        int sum = 0, left = 100;
        for (int a : ability.values()) sum += 101 - a;
        for (String m : MODULES) {
            abilities.addProperty(m, ability.get(m));
            int p = (101 - ability.get(m)) * 100 / sum;
            time.addProperty(m, p);
            left -= p;
        }
        time.addProperty(weak.get(0), time.get(weak.get(0)).getAsInt() + left);
        JsonArray focus = new JsonArray();
        weak.forEach(focus::add);
        strategy.add("重点模块", focus);
        strategy.add("时间分配", time);
        for (int i = 0; i < 3; i++) plan.add("day" + (i + 1), Plans.day(weak, i));

        d.addProperty("competitivenessScore", score);
        d.addProperty("percentileRank", percentile);
        d.addProperty("abilityRadarData", abilities.toString());
        d.addProperty("strategyAnalysis", strategy.toString());
        d.addProperty("weakAreas", String.join(",", weak));
        d.addProperty("threeDayPlan", plan.toString());

        StringBuilder report = new StringBuilder("【综合评估】\n竞争力评分：").append(score).append("分，超过")
                .append(percentile).append("%的考生。\n目标：").append(r.str("targetPosition")).append("（")
                .append(r.str("examType")).append(r.str("province") != null ? "·" + r.str("province") : "")
                .append("），考试日期").append(r.str("examDate")).append("，距考试").append(days).append("天；每日学习")
                .append(hours).append("小时；专业：").append(r.str("majorBackground")).append("（")
                .append(r.str("educationLevel")).append("，").append(r.str("studyLevel")).append("）。\n\n【能力分析】\n");
        ability.forEach((m, a) -> report.append(m).append("：").append(a).append("分\n"));
        report.append("\n【重点模块】\n").append(String.join("、", weak)).append("\n\n【时间分配】\n");
        for (String m : MODULES) report.append(m).append("：").append(time.get(m).getAsInt()).append("%\n");
        report.append("\n【3日体验计划】\n");
        for (int i = 0; i < 3; i++) {
            JsonObject day = plan.getAsJsonObject("day" + (i + 1));
            report.append("第").append(i + 1).append("天 上午：").append(day.get("morning").getAsString())
                    .append("；下午：").append(day.get("afternoon").getAsString()).append("\n");
        }
        report.append("\n【备考建议】\n先用3天体验计划集中突破").append(String.join("、", weak))
                .append("，再按时间分配推进全面复习，每周做一套真题检验进度。");
        d.addProperty("fullDiagnosisReport", report.toString());
        d.addProperty("createdAt", Store.now());
        d.addProperty("updatedAt", Store.now());
        return d;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
