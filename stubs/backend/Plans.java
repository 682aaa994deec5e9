package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend, which can't be had here: builds a study plan and its
 * daily tasks over a list of modules (weakest first). Day d studies module d in the morning and
 * practises it in the afternoon; every third afternoon reviews the last three days instead.
 */
public class Plans {
    /** Tasks are laid out for at most this many days from a plan's start. */
    static final int TASK_DAYS = 60;

    /** What one half of a day holds: its module, the task's type and title, and the day's item for it. */
    record Slot(String module, String type, String title, String item) {}

    /** The user's ACTIVE plan of this type (FREE_TRIAL or FULL_PLAN), or null. */
    public static JsonObject active(Store s, long userId, String type) {
        for (JsonObject p : s.plans) {
            if (p.get("userId").getAsLong() == userId && type.equals(p.get("type").getAsString())
                    && "ACTIVE".equals(p.get("status").getAsString())) return p;
        }
        return null;
    }

    /** Day d (0-based) as {"morning": ..., "afternoon": ...}, the shape of the diagnosis's threeDayPlan. */
    public static JsonObject day(List<String> modules, int d) {
        int n = modules.size();
        String m = modules.get(d % n);
        JsonObject day = new JsonObject();
        day.addProperty("morning", subject(m) + "-" + m + " 核心考点精讲学习");
        day.addProperty("afternoon", d % 3 == 2
                ? "错题复盘：复习" + String.join("、", modules.get((d + n - 2) % n), modules.get((d + n - 1) % n), m) + "的错题"
                : subject(m) + "-" + m + " 专项练习15题");
        return day;
    }

    /**
     * Day d's morning (study the module) or afternoon (practise it, or every third day review): the
     * task that half of the day gets.
     */
    static Slot slot(List<String> modules, int d, boolean morning) {
        String m = modules.get(d % modules.size()), item = day(modules, d).get(morning ? "morning" : "afternoon").getAsString();
        if (morning) return new Slot(m, "STUDY", m + " · 精讲学习", item);
        return item.startsWith("错题") ? new Slot(m, "REVIEW", "错题复盘", item) : new Slot(m, "PRACTICE", m + " · 专项练习", item);
    }

    /** The plan's tasks, in stored order. */
    static List<JsonObject> tasks(Store s, long planId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : s.tasks) if (t.get("planId").getAsLong() == planId) list.add(t);
        return list;
    }

    /**
     * Adds an ACTIVE plan of the given days from today with two tasks a day of the given minutes each,
     * for its first TASK_DAYS days at most (tasks dated yyyy-MM-dd), and returns it.
     */
    public static JsonObject create(Store s, long userId, String type, String name, String description,
                                    List<String> modules, int days, int minutes) {
        LocalDate today = LocalDate.now();
        JsonObject plan = new JsonObject();
        plan.addProperty("id", s.nextId());
        plan.addProperty("userId", userId);
        plan.addProperty("planName", name);
        plan.addProperty("planDescription", description);
        plan.addProperty("type", type);
        plan.addProperty("status", "ACTIVE");
        plan.addProperty("startDate", today.toString());
        plan.addProperty("endDate", today.plusDays(days - 1).toString());
        plan.addProperty("totalDays", days);
        plan.addProperty("completedDays", 0);
        plan.addProperty("completionRate", 0.0);
        plan.addProperty("createdAt", Store.now());
        s.plans.add(plan);
        for (int d = 0; d < Math.min(days, TASK_DAYS); d++) {
            task(s, plan, today.plusDays(d), 1, slot(modules, d, true), minutes);
            task(s, plan, today.plusDays(d), 2, slot(modules, d, false), minutes);
        }
        return plan;
    }

    private static void task(Store s, JsonObject plan, LocalDate date, int order, Slot slot, int minutes) {
        LocalTime start = LocalTime.of(order == 1 ? 9 : 14, 0);
        JsonObject t = new JsonObject();
        t.addProperty("id", s.nextId());
        t.addProperty("planId", plan.get("id").getAsLong());
        t.addProperty("userId", plan.get("userId").getAsLong());
        t.addProperty("taskDate", date.toString());
        t.addProperty("taskOrder", order);
        t.addProperty("startTime", start.toString());
        t.addProperty("endTime", start.plusMinutes(minutes).toString());
        t.addProperty("taskType", slot.type());
        t.addProperty("taskTitle", slot.title());
        t.addProperty("taskDescription", slot.item());
        t.addProperty("taskContent", (order == 1 ? "上午" : "下午") + minutes + "分钟：" + slot.item() + "。先看精讲或笔记，再动手做题，最后整理错题。");
        t.addProperty("status", "PENDING");
        t.addProperty("difficultyLevel", 3);
        t.addProperty("estimatedMinutes", minutes);
        if ("PRACTICE".equals(slot.type())) t.addProperty("questionCount", 15);
        t.addProperty("resources", resources(s, slot.module()));
        s.tasks.add(t);
    }

    /**
     * The task's resources as JSON text {"videos":[…],"articles":[…],"practice":[…]}: a seed micro
     * course of the module is bound by resourceType + resourceId, a seed material by its deeplink;
     * the rest carry only title and type, and the app gets or generates them.
     */
    static String resources(Store s, String module) {
        JsonObject video = item(module + "核心考点精讲", "video"), article = item(module + "考点笔记", "article"),
                practice = item(module + "专项练习", "practice");
        practice.addProperty("questionCount", 15);
        for (JsonObject c : s.seedList("microCourses")) {
            if (belongs(c, c.get("topic").getAsString(), module)) {
                video.addProperty("title", c.get("courseTitle").getAsString());
                video.addProperty("resourceType", "MICRO_COURSE");
                video.addProperty("resourceId", c.get("id").getAsLong());
                break;
            }
        }
        for (JsonObject m : s.seedList("materials")) {
            if (belongs(m, m.get("materialTitle").getAsString(), module)) {
                article.addProperty("title", m.get("materialTitle").getAsString());
                article.addProperty("deeplink", "rhai://learning-material/" + m.get("id").getAsLong());
                break;
            }
        }
        JsonObject links = new JsonObject();
        links.add("videos", list(video));
        links.add("articles", list(article));
        links.add("practice", list(practice));
        return links.toString();
    }

    /** 申论 is one module, so any 申论 resource belongs to 申论写作; a 行测 resource names its module. */
    static boolean belongs(JsonObject resource, String text, String module) {
        return subject(module).equals("申论") ? "申论".equals(resource.get("subject").getAsString()) : text.contains(module);
    }

    static String subject(String module) {
        return module.startsWith("申论") ? "申论" : "行测";
    }

    private static JsonObject item(String title, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("type", type);
        return o;
    }

    private static JsonArray list(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }
}
