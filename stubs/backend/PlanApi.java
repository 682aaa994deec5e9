package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static backend.StubServer.fail;

/**
 * Part of the stand-in for the app's backend, which can't be had here: one plan's detail (its
 * progress is kept from its tasks by TaskApi), its tasks, its module priorities and today's focus.
 * Priorities exist for a full plan (OrderApi grants them); saving them with regenerate re-plans the
 * unfinished tasks from today. Only the plan's owner may read or change it.
 */
public class PlanApi {
    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "study-plan/{planId}", r -> plan(s, r));
        server.route("GET", "study-task/plan/{planId}", r -> Plans.tasks(s, plan(s, r).get("id").getAsLong()));
        server.route("GET", "study-plan/{planId}/module-priority", r -> priorities(plan(s, r)));
        server.route("PUT", "study-plan/{planId}/module-priority", r -> {
            JsonObject plan = plan(s, r);
            modules(plan); // a trial plan has none to set
            JsonArray sent = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("modules")) {
                JsonObject m = e.getAsJsonObject(), item = new JsonObject();
                item.add("moduleKey", m.get("moduleKey"));
                item.add("displayName", m.has("displayName") ? m.get("displayName") : m.get("moduleKey"));
                item.addProperty("priority", sent.size() + 1);
                item.addProperty("weight", m.has("weight") ? m.get("weight").getAsInt() : 1);
                item.addProperty("enabled", !m.has("enabled") || m.get("enabled").getAsBoolean());
                sent.add(item);
            }
            List<String> order = schedule(sent);
            if (order.isEmpty()) throw fail("请至少保留一个要学习的模块");
            plan.add("modules", sent);
            if (!r.body.has("regenerate") || r.body.get("regenerate").getAsBoolean()) regenerate(s, plan, order);
            return priorities(plan);
        });
        server.route("GET", "study-plan/{planId}/today-focus", r -> {
            JsonObject plan = plan(s, r);
            List<String> order = schedule(modules(plan));
            String focus = null, today = LocalDate.now().toString();
            for (JsonObject t : Plans.tasks(s, plan.get("id").getAsLong())) {
                if (focus != null || !today.equals(t.get("taskDate").getAsString()) || ReportApi.done(t)) continue;
                for (String m : DiagnosisApi.MODULES) if (t.get("taskTitle").getAsString().contains(m)) focus = m;
            }
            List<String> top = new ArrayList<>(new LinkedHashSet<>(order));
            return Map.of("planId", plan.get("id").getAsLong(), "todayFocus", focus != null ? focus : order.get(0),
                    "topModules", top.subList(0, Math.min(3, top.size())));
        });
    }

    /** The plan of the path's planId; someone else's is refused as a business error. */
    private static JsonObject plan(Store s, StubServer.Req r) {
        return TaskApi.own(s.plans, r, "planId", "学习计划不存在", "无权查看其他用户的学习计划");
    }

    /** The plan's modules in priority order; a plan without them (the trial) has none to set. */
    private static JsonArray modules(JsonObject plan) {
        if (!plan.has("modules")) throw fail("仅完整计划提供模块优先级");
        return plan.getAsJsonArray("modules");
    }

    private static JsonObject priorities(JsonObject plan) {
        JsonObject reply = new JsonObject();
        reply.add("planId", plan.get("id"));
        reply.add("modules", modules(plan));
        reply.add("suggestedOrder", plan.get("suggestedOrder"));
        reply.add("standardModules", StubServer.GSON.toJsonTree(DiagnosisApi.MODULES));
        return reply;
    }

    /**
     * The order the days take the modules in: round k holds, by priority, the enabled modules of
     * weight k or more (so 优先, weight 3, comes three times to 正常's once); 延后 (weight 0) comes
     * once after them; 暂不学 (disabled) never.
     */
    static List<String> schedule(JsonArray modules) {
        List<String> order = new ArrayList<>(), later = new ArrayList<>();
        for (int round = 1, added = 1; added > 0; round++) {
            added = 0;
            for (JsonElement e : modules) {
                JsonObject m = e.getAsJsonObject();
                if (!m.get("enabled").getAsBoolean()) continue;
                int weight = m.get("weight").getAsInt();
                if (weight >= round) {
                    order.add(m.get("moduleKey").getAsString());
                    added++;
                } else if (weight <= 0 && round == 1) later.add(m.get("moduleKey").getAsString());
            }
        }
        order.addAll(later);
        return order;
    }

    /**
     * Re-plans the plan's unfinished tasks dated today or later: the k-th day from today takes the
     * k-th module of the order, as Plans lays out a day (study in the morning, practice or every
     * third afternoon a review). Completed tasks stay as they were.
     */
    private static void regenerate(Store s, JsonObject plan, List<String> order) {
        LocalDate today = LocalDate.now();
        for (JsonObject t : Plans.tasks(s, plan.get("id").getAsLong())) {
            if (ReportApi.done(t)) continue;
            int k = (int) ChronoUnit.DAYS.between(today, LocalDate.parse(t.get("taskDate").getAsString()));
            if (k < 0) continue;
            Plans.Slot slot = Plans.slot(order, k, t.get("taskOrder").getAsInt() == 1);
            t.addProperty("taskContent", t.get("taskContent").getAsString().replace(t.get("taskDescription").getAsString(), slot.item()));
            t.addProperty("taskType", slot.type());
            t.addProperty("taskTitle", slot.title());
            t.addProperty("taskDescription", slot.item());
            if ("PRACTICE".equals(slot.type())) t.addProperty("questionCount", 15);
            else t.remove("questionCount");
            t.addProperty("resources", Plans.resources(s, slot.module()));
        }
    }
}
