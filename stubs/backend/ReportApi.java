package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.Store.mine;
import static backend.StubServer.fail;
import static backend.StubServer.str;

/**
 * Part of the stand-in for the app's backend, which can't be had here: the wrong-question book,
 * weekly reports, recommended courses and the learning dashboard, all computed from what the app's
 * other jobs stored: answers, wrong questions, tasks, plans and the diagnosis. Rates, scores and
 * confidence are percentages (0-100), as the screens print them. Only the owner may read or change
 * these records; someone else's is refused as a business error.
 */
public class ReportApi {
    /** In the ability estimate, the diagnosis counts as this many answers of the module. */
    private static final int PRIOR = 5;
    /** What a recommendation of each type stands for, as its page names it. */
    private static final Map<String, String> RESOURCE = Map.of("VIDEO", "微课视频", "ARTICLE", "学习资料", "PRACTICE", "章节练习题库");

    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "wrong-question/user/{userId}", r -> {
            List<JsonObject> list = mine(s.wrongQuestions, DiagnosisApi.owner(r));
            list.removeIf(w -> !CourseApi.matches(w, "subject", r.query("subject")));
            Collections.reverse(list);
            return list;
        });
        server.route("PUT", "wrong-question/{questionId}/review", r -> {
            JsonObject w = TaskApi.own(s.wrongQuestions, r, "questionId", "错题不存在");
            JsonElement level = r.body.get("masteryLevel");
            if (level == null || level.isJsonNull() || level.getAsInt() < 0 || level.getAsInt() > 2) throw fail("掌握程度无效");
            w.add("masteryLevel", level);
            w.addProperty("reviewCount", w.get("reviewCount").getAsInt() + 1);
            w.addProperty("lastReviewedAt", Store.now().replace(' ', 'T'));
            return w;
        });

        // One report per week (Monday to Sunday) with a completed task, an answer or a new wrong
        // question, newest first. Tasks count in the week they are dated in.
        server.route("GET", "weekly-report/user/{userId}", r -> {
            long id = DiagnosisApi.owner(r);
            // Monday → completed tasks, their minutes, tasks, answers, correct answers, wrong questions
            TreeMap<LocalDate, int[]> weeks = new TreeMap<>(Comparator.reverseOrder());
            for (JsonObject t : mine(s.tasks, id)) {
                int[] w = weeks.computeIfAbsent(monday(str(t, "taskDate")), k -> new int[6]);
                w[2]++;
                if (done(t)) {
                    w[0]++;
                    w[1] += minutes(t);
                }
            }
            for (JsonObject a : mine(s.answers, id)) {
                int[] w = weeks.computeIfAbsent(monday(str(a, "answeredAt")), k -> new int[6]);
                w[3]++;
                if (a.get("isCorrect").getAsBoolean()) w[4]++;
            }
            for (JsonObject q : mine(s.wrongQuestions, id)) weeks.computeIfAbsent(monday(str(q, "createdAt")), k -> new int[6])[5]++;
            List<Map<String, Object>> list = new ArrayList<>();
            weeks.forEach((monday, w) -> {
                if (w[0] + w[3] + w[5] > 0) list.add(report(monday, w));
            });
            return list;
        });

        server.route("POST", "course-recommendation/generate/{userId}", r -> recommend(server, DiagnosisApi.owner(r)));
        server.route("GET", "course-recommendation/user/{userId}", r -> {
            List<JsonObject> list = mine(s.recommendations, DiagnosisApi.owner(r));
            // Open ones first, the best first; stable, so a module's video, article and practice keep their order.
            list.sort(Comparator.comparing((JsonObject c) -> c.get("isCompleted").getAsBoolean())
                    .thenComparing(c -> -c.get("recommendationScore").getAsDouble()));
            return list;
        });
        server.route("PUT", "course-recommendation/{courseId}/complete", r -> {
            JsonObject c = TaskApi.own(s.recommendations, r, "courseId", "推荐课程不存在");
            c.addProperty("isCompleted", true);
            return c;
        });
        // The page a recommendation's courseUrl opens in a browser: the course and the resource it stands for.
        server.route("GET", "course/{link}/{id}", r -> {
            String url = page(server) + r.param("link") + "/" + r.param("id");
            for (JsonObject c : s.recommendations) {
                if (!url.equals(str(c, "courseUrl"))) continue;
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(c, "courseTitle")
                        + "</title></head><body><h1>" + str(c, "courseTitle") + "</h1><p>" + str(c, "courseDescription")
                        + "</p><p>" + str(c, "subject") + " " + RESOURCE.get(str(c, "courseType")) + " " + r.param("link") + "/"
                        + r.param("id") + "，约" + c.get("estimatedDuration").getAsInt() + "分钟</p></body></html>";
                return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            throw StubServer.notFound("课程不存在");
        });

        server.route("GET", "learning-dashboard/user/{userId}/dashboard", r -> {
            long id = DiagnosisApi.owner(r);
            long minutes = 0, completed = 0;
            for (JsonObject t : mine(s.tasks, id)) {
                if (!done(t)) continue;
                completed++;
                minutes += minutes(t);
            }
            // day → answers, correct ones
            TreeMap<String, int[]> days = new TreeMap<>();
            int answers = 0, correct = 0;
            for (JsonObject a : mine(s.answers, id)) {
                int[] c = days.computeIfAbsent(str(a, "answeredAt").substring(0, 10), k -> new int[2]);
                boolean right = a.get("isCorrect").getAsBoolean();
                c[0]++;
                answers++;
                if (right) {
                    c[1]++;
                    correct++;
                }
            }
            List<Map<String, Object>> trend = new ArrayList<>();
            days.forEach((day, c) -> trend.add(Map.of("date", day, "accuracyRate", rate(c[1], c[0]))));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("totalStudyMinutes", minutes);
            d.put("completedTasksCount", completed);
            d.put("totalQuestionsCount", answers);
            d.put("accuracyRate", answers == 0 ? null : rate(correct, answers));
            d.put("accuracyTrend", trend);
            return d;
        });
        server.route("GET", "learning-dashboard/user/{userId}/ability-progress", r -> abilities(s, DiagnosisApi.owner(r), r.query("subject")));
        // predictedExamScore = 40 + 0.25 × plan completion + 0.35 × accuracy (0-100); the confidence
        // grows with the evidence: 30 + 0.3 × completion + 2 per answer, at most 95.
        server.route("GET", "learning-dashboard/user/{userId}/prediction", r -> {
            long id = DiagnosisApi.owner(r);
            Long planId = r.queryLong("planId");
            if (planId == null || mine(s.plans, id).stream().noneMatch(p -> p.get("id").getAsLong() == planId)) throw fail("学习计划不存在");
            int tasks = 0, completed = 0, answers = 0, correct = 0;
            for (JsonObject t : Plans.tasks(s, planId)) {
                tasks++;
                if (done(t)) completed++;
            }
            for (JsonObject a : mine(s.answers, id)) {
                answers++;
                if (a.get("isCorrect").getAsBoolean()) correct++;
            }
            double completion = tasks == 0 ? 0 : rate(completed, tasks), accuracy = answers == 0 ? 0 : rate(correct, answers);
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("studyPlanId", planId);
            p.put("planCompletionRate", completion);
            p.put("predictedExamScore", 40 + 0.25 * completion + 0.35 * accuracy);
            p.put("confidenceLevel", Math.min(95, 30 + 0.3 * completion + 2 * answers));
            return p;
        });
    }

    private static Map<String, Object> report(LocalDate monday, int[] w) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("weekStartDate", monday.toString());
        r.put("weekEndDate", monday.plusDays(6).toString());
        r.put("totalStudyMinutes", w[1]);
        r.put("completedTasksCount", w[0]);
        r.put("totalTasksCount", w[2]);
        r.put("completionRate", w[2] == 0 ? null : rate(w[0], w[2]));
        r.put("practiceQuestionsCount", w[3]);
        r.put("wrongQuestionsCount", w[5]);
        r.put("accuracyRate", w[3] == 0 ? null : rate(w[4], w[3]));
        r.put("progressSummary", "本周完成任务" + w[0] + "/" + w[2] + "项，学习" + w[1] + "分钟；练习" + w[3] + "题"
                + (w[3] == 0 ? "" : "，正确率" + Math.round(rate(w[4], w[3])) + "%") + "；新增错题" + w[5] + "道。");
        List<String> tips = new ArrayList<>();
        if (w[0] * 100 < 60 * w[2]) tips.add("任务完成率不足60%，建议把每日任务排进固定时段，先完成学习类任务");
        if (w[3] == 0) tips.add("本周没有做练习题，建议每天至少完成一组专项练习");
        else if (w[4] * 100 < 60 * w[3]) tips.add("正确率低于60%，建议先看薄弱模块的精讲，再做专项练习");
        if (w[5] > 0) tips.add("复习本周新增的" + w[5] + "道错题，并在错题本中标记掌握程度");
        r.put("improvementSuggestions", tips.isEmpty() ? "各项表现良好，保持当前学习节奏。" : String.join("；", tips) + "。");
        return r;
    }

    /**
     * The resources of the diagnosis's weak modules (重点模块): seed micro courses (VIDEO), materials
     * (ARTICLE) and shared chapter banks (PRACTICE) of each module, scored 50 + half the module's
     * gap to full marks. They replace the user's open recommendations; what was completed stays
     * and is not recommended again. Each link is this server's page of the resource (course/...).
     */
    private static List<JsonObject> recommend(StubServer server, long userId) {
        Store s = server.store();
        String page = page(server);
        JsonObject d = s.diagnoses.get(userId);
        if (d == null) throw fail("请先完成学习诊断，再生成推荐课程");
        JsonObject ability = JsonParser.parseString(str(d, "abilityRadarData")).getAsJsonObject();
        s.recommendations.removeIf(c -> c.get("userId").getAsLong() == userId && !c.get("isCompleted").getAsBoolean());
        Set<String> completed = new HashSet<>();
        for (JsonObject c : mine(s.recommendations, userId)) completed.add(str(c, "courseUrl"));
        List<JsonObject> made = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(str(d, "strategyAnalysis")).getAsJsonObject().getAsJsonArray("重点模块")) {
            String m = e.getAsString(), why = "诊断显示「" + m + "」是您的薄弱模块（能力" + ability.get(m).getAsInt() + "分），";
            double score = 50 + (100 - ability.get(m).getAsInt()) / 2.0;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : s.seedList("microCourses"))
                if (Plans.belongs(c, str(c, "topic"), m)) found.add(course("VIDEO", page + "micro-course", c, str(c, "courseTitle"), str(c, "courseDescription"),
                        (c.get("durationSeconds").getAsInt() + 59) / 60, why + "先看精讲视频理清考点"));
            for (JsonObject c : s.seedList("materials"))
                if (Plans.belongs(c, str(c, "materialTitle"), m)) found.add(course("ARTICLE", page + "learning-material", c, str(c, "materialTitle"),
                        str(c, "materialDescription"), Math.max(5, str(c, "content").length() / 300), why + "用这份资料巩固要点"));
            for (JsonObject b : s.banks)
                if ("CHAPTER".equals(str(b, "bankType")) && Plans.belongs(b, str(b, "chapter"), m)) found.add(course("PRACTICE", page + "question-bank", b,
                        str(b, "bankName"), str(b, "bankDescription"), b.get("timeLimitMinutes").getAsInt(), why + "做专项练习检验掌握程度"));
            for (JsonObject c : found) {
                if (completed.contains(str(c, "courseUrl"))) continue;
                c.addProperty("id", s.nextId());
                c.addProperty("userId", userId);
                c.addProperty("recommendationScore", score);
                s.recommendations.add(c);
                made.add(c);
            }
        }
        return made;
    }

    /** The address under which this server serves the recommended courses' pages. */
    private static String page(StubServer server) {
        return server.baseUrl() + "course/";
    }

    private static JsonObject course(String type, String link, JsonObject resource, String title, String description, int minutes, String reason) {
        JsonObject c = new JsonObject();
        c.addProperty("courseTitle", title);
        c.addProperty("courseType", type);
        c.addProperty("courseDescription", description);
        c.addProperty("courseUrl", link + "/" + resource.get("id").getAsLong());
        c.add("subject", resource.get("subject"));
        c.addProperty("estimatedDuration", minutes);
        c.addProperty("recommendationReason", reason);
        c.addProperty("isCompleted", false);
        return c;
    }

    /**
     * Per module (of the subject, when given), one point per week: the diagnosis's week with its
     * ability score, then each week with answers of the module. estimatedScore blends the ability
     * (as PRIOR answers) with every answer up to that week; actualScore is that week's accuracy.
     * A 申论 question counts for 申论写作, a 行测 one for its chapter.
     */
    private static Map<String, Object> abilities(Store s, long userId, String subject) {
        JsonObject d = s.diagnoses.get(userId);
        JsonObject ability = d == null ? new JsonObject() : JsonParser.parseString(str(d, "abilityRadarData")).getAsJsonObject();
        // module → week → answers, correct ones
        Map<String, TreeMap<LocalDate, int[]>> modules = new LinkedHashMap<>();
        for (String m : ability.keySet()) modules.computeIfAbsent(m, k -> new TreeMap<>()).put(monday(str(d, "createdAt")), new int[2]);
        for (JsonObject a : mine(s.answers, userId)) {
            JsonObject q = CourseApi.find(s, "questions", a.get("questionId").getAsLong(), "题目不存在");
            String m = "申论".equals(str(q, "subject")) ? "申论写作" : str(q, "chapter");
            int[] c = modules.computeIfAbsent(m, k -> new TreeMap<>()).computeIfAbsent(monday(str(a, "answeredAt")), k -> new int[2]);
            c[0]++;
            if (a.get("isCorrect").getAsBoolean()) c[1]++;
        }
        Map<String, List<Map<String, Object>>> progress = new LinkedHashMap<>();
        modules.forEach((m, weeks) -> {
            if (subject != null && !subject.equals(Plans.subject(m))) return;
            int n = ability.has(m) ? PRIOR : 0;
            double points = ability.has(m) ? PRIOR * ability.get(m).getAsDouble() : 0;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<LocalDate, int[]> w : weeks.entrySet()) {
                int[] c = w.getValue();
                n += c[0];
                points += 100.0 * c[1];
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("week", w.getKey().toString());
                p.put("estimatedScore", points / n);
                p.put("actualScore", c[0] == 0 ? null : rate(c[1], c[0]));
                list.add(p);
            }
            progress.put(m, list);
        });
        return Map.of("modules", progress);
    }

    /** A task's actual minutes; none recorded counts 0. */
    static int minutes(JsonObject task) {
        JsonElement m = task.get("actualMinutes");
        return m == null || m.isJsonNull() ? 0 : m.getAsInt();
    }

    static boolean done(JsonObject task) {
        return "COMPLETED".equals(str(task, "status"));
    }

    /** The Monday of the week of a date or timestamp ("yyyy-MM-dd…"). */
    private static LocalDate monday(String date) {
        return LocalDate.parse(date.substring(0, 10)).with(DayOfWeek.MONDAY);
    }

    static double rate(int part, int whole) {
        return part * 100.0 / whole;
    }
}
