package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.StubServer.fail;
import static backend.StubServer.str;

/**
 * Part of the stand-in for the app's backend, which can't be had here: a user's plans, today's
 * tasks, completing a task (the plan's progress follows from its tasks), feedback on a task (which
 * adjusts its difficulty and minutes), the reminders raised from today's unfinished tasks, and the
 * resource a task names, found among the courses, materials and chapter banks or made from the
 * request. Only the owner may read or change a task or a reminder.
 */
public class TaskApi {
    private static final Map<String, String> FEEDBACK = Map.of("TOO_HARD", "太难", "TOO_EASY", "太简单", "JUST_RIGHT", "刚好");

    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "study-plan/user/{userId}", r -> {
            List<JsonObject> list = Store.mine(s.plans, DiagnosisApi.owner(r));
            // Newest first: plans are kept in the order they were created.
            Collections.reverse(list);
            return list;
        });
        server.route("GET", "study-task/user/{userId}/today", r -> today(s, DiagnosisApi.owner(r)));
        server.route("PUT", "study-task/{taskId}/complete", r -> {
            JsonObject t = own(s.tasks, r, "taskId", "任务不存在");
            JsonElement minutes = r.body.get("actualMinutes");
            t.addProperty("status", "COMPLETED");
            t.add("actualMinutes", minutes == null || minutes.isJsonNull() ? t.get("estimatedMinutes") : minutes);
            t.addProperty("completedAt", Store.now());
            for (JsonObject m : s.reminders) if (t.get("id").equals(m.get("taskId"))) m.addProperty("isRead", true);
            progress(s, t.get("planId").getAsLong());
            return t;
        });
        server.route("PUT", "study-task/{taskId}/feedback", r -> {
            JsonObject t = own(s.tasks, r, "taskId", "任务不存在");
            String type = r.str("feedbackType");
            if (!FEEDBACK.containsKey(type)) throw fail("反馈类型无效");
            int level = t.get("difficultyLevel").getAsInt(), minutes = t.get("estimatedMinutes").getAsInt();
            int step = "TOO_HARD".equals(type) ? -1 : "TOO_EASY".equals(type) ? 1 : 0;
            int newLevel = step == 0 ? level : Math.max(1, Math.min(5, r.body.has("difficulty") ? r.body.get("difficulty").getAsInt() : level + step));
            int newMinutes = Math.round(minutes * (1 - 0.2f * step));
            t.addProperty("lastFeedbackType", type);
            t.addProperty("userFeedback", r.str("comment"));
            t.addProperty("difficultyLevel", newLevel);
            t.addProperty("estimatedMinutes", newMinutes);
            t.addProperty("adjusted", true);
            t.addProperty("adjustmentSummary", "根据反馈「" + FEEDBACK.get(type) + "」：" + (step == 0
                    ? "难度 " + level + "、时长 " + minutes + " 分钟保持不变"
                    : "难度 " + level + "→" + newLevel + "，时长 " + minutes + "→" + newMinutes + " 分钟"));
            return t;
        });
        server.route("GET", "reminder/user/{userId}", r -> Store.mine(s.reminders, raise(s, DiagnosisApi.owner(r))));
        server.route("GET", "reminder/user/{userId}/unread-count", r -> {
            long id = raise(s, DiagnosisApi.owner(r));
            return Map.of("unreadCount", s.reminders.stream()
                    .filter(m -> m.get("userId").getAsLong() == id && !m.get("isRead").getAsBoolean()).count());
        });
        server.route("PUT", "reminder/{reminderId}/read", r -> {
            own(s.reminders, r, "reminderId", "提醒不存在").addProperty("isRead", true);
            return null;
        });
        server.route("POST", "learning-resource/resource/video/get-or-generate", r -> {
            r.user();
            JsonObject c = resource(s, r, "microCourses", "courseTitle", "topic");
            if (c == null) {
                c = made(s, r, "microCourses", "courseTitle", "courseDescription", "配合任务「" + r.str("taskTitle") + "」的微课：" + r.str("taskDescription"));
                c.addProperty("topic", module(r) != null ? module(r) : r.str("resourceTitle"));
                c.addProperty("durationSeconds", 600);
                c.addProperty("videoPath", "media/course-" + c.get("id").getAsLong() + ".mp4");
            }
            return CourseApi.course(server, c);
        });
        server.route("POST", "learning-resource/resource/article/get-or-generate", r -> {
            r.user();
            JsonObject m = resource(s, r, "materials", "materialTitle", null);
            if (m != null) return m;
            m = made(s, r, "materials", "materialTitle", "materialDescription", "为任务「" + r.str("taskTitle") + "」整理的考点笔记与例题");
            m.addProperty("category", "任务笔记");
            // The notes are the pool's questions of the module's chapter, with answers and explanations.
            StringBuilder content = new StringBuilder(r.str("taskDescription")).append("\n");
            for (JsonObject q : s.seedList("questions"))
                if (text(r).contains(q.get("chapter").getAsString()))
                    content.append("\n").append(q.get("questionContent").getAsString()).append("\n答案：")
                            .append(q.get("correctAnswer").getAsString()).append("　解析：").append(q.get("explanation").getAsString());
            m.addProperty("content", content.toString());
            return m;
        });
        server.route("POST", "learning-resource/resource/practice/get-or-generate", r -> {
            long user = r.user().id;
            for (JsonObject b : s.banks)
                if ("CHAPTER".equals(str(b, "bankType")) && text(r).contains(str(b, "chapter"))) return QuestionApi.view(b);
            String module = module(r);
            return QuestionApi.own(s, user, "AI_PRACTICE", subject(r), module, r.str("resourceTitle"),
                    "为任务「" + r.str("taskTitle") + "」生成的练习", r.body.has("questionCount") ? r.body.get("questionCount").getAsInt() : QuestionApi.BATCH);
        });
    }

    /** The user's tasks dated today in their ACTIVE plans. */
    static List<JsonObject> today(Store s, long userId) {
        Set<JsonElement> active = new HashSet<>();
        for (JsonObject p : s.plans) if ("ACTIVE".equals(p.get("status").getAsString())) active.add(p.get("id"));
        List<JsonObject> list = new ArrayList<>();
        String date = LocalDate.now().toString();
        for (JsonObject t : s.tasks)
            if (t.get("userId").getAsLong() == userId && date.equals(t.get("taskDate").getAsString()) && active.contains(t.get("planId"))) list.add(t);
        return list;
    }

    /** The object of the list with the path's id; someone else's is refused as a business error. */
    static JsonObject own(List<JsonObject> list, StubServer.Req r, String param, String missing) {
        return own(list, r, param, missing, "无权操作其他用户的数据");
    }

    /** As {@link #own(List, StubServer.Req, String, String)}, refusing someone else's with this message. */
    static JsonObject own(List<JsonObject> list, StubServer.Req r, String param, String missing, String refused) {
        long user = r.user().id, id = r.paramLong(param);
        for (JsonObject o : list) {
            if (o.get("id").getAsLong() != id) continue;
            if (o.get("userId").getAsLong() != user) throw fail(refused);
            return o;
        }
        throw fail(missing);
    }

    /** completedDays counts the days whose tasks are all completed; completionRate = completed tasks / all × 100. */
    private static void progress(Store s, long planId) {
        Set<String> days = new HashSet<>(), open = new HashSet<>();
        int all = 0, done = 0;
        for (JsonObject t : Plans.tasks(s, planId)) {
            all++;
            days.add(t.get("taskDate").getAsString());
            if (ReportApi.done(t)) done++;
            else open.add(t.get("taskDate").getAsString());
        }
        for (JsonObject p : s.plans) {
            if (p.get("id").getAsLong() != planId) continue;
            p.addProperty("completedDays", days.size() - open.size());
            p.addProperty("completionRate", done * 100.0 / all);
        }
    }

    /** Raises one "今日任务待完成" reminder per unfinished task of today (once per task and day); returns the user id. */
    private static long raise(Store s, long userId) {
        String date = LocalDate.now().toString();
        for (JsonObject t : today(s, userId)) {
            if (ReportApi.done(t)
                    || s.reminders.stream().anyMatch(m -> t.get("id").equals(m.get("taskId")) && date.equals(m.get("reminderDate").getAsString()))) continue;
            JsonObject m = new JsonObject();
            m.addProperty("id", s.nextId());
            m.addProperty("userId", userId);
            m.add("taskId", t.get("id"));
            m.addProperty("reminderType", "TASK_DUE");
            m.addProperty("reminderTitle", "今日任务待完成");
            m.addProperty("reminderContent", t.get("taskTitle").getAsString() + "（" + t.get("startTime").getAsString() + "-" + t.get("endTime").getAsString() + "）");
            m.addProperty("reminderDate", date);
            m.addProperty("isRead", false);
            m.addProperty("createdAt", Store.now());
            s.reminders.add(m);
        }
        return userId;
    }

    /** A seed item whose title is the resource's title, or whose topic (or title) names the module the request names. */
    private static JsonObject resource(Store s, StubServer.Req r, String list, String titleKey, String topicKey) {
        String title = r.str("resourceTitle"), module = module(r);
        for (JsonObject o : s.seedList(list)) {
            String own = o.get(titleKey).getAsString();
            if (own.equals(title) || topicKey != null && text(r).contains(o.get(topicKey).getAsString())
                    || topicKey == null && module != null && own.contains(module)) return o;
        }
        return null;
    }

    /** A new item of the seed list, titled as the resource the request names. */
    private static JsonObject made(Store s, StubServer.Req r, String list, String titleKey, String descKey, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.nextId());
        o.addProperty(titleKey, r.str("resourceTitle"));
        o.addProperty(descKey, description);
        o.addProperty("subject", subject(r));
        o.addProperty("isUsingDefaultContent", false);
        s.seed.getAsJsonArray(list).add(o);
        return o;
    }

    private static String text(StubServer.Req r) {
        return r.str("resourceTitle") + " " + r.str("taskTitle");
    }

    /** The first module the resource or task title names, or null. */
    private static String module(StubServer.Req r) {
        for (String m : DiagnosisApi.MODULES) if (text(r).contains(m)) return m;
        return null;
    }

    private static String subject(StubServer.Req r) {
        return text(r).contains("申论") ? "申论" : "行测";
    }
}
