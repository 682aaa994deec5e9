package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.StubServer.fail;

/**
 * Part of the stand-in for the app's backend, which can't be had here: a user's study stats, computed
 * from the tasks in {@link Store#tasks} (completed ones with their actualMinutes) and the answers in
 * {@link Store#answers}. Only the owner may read them.
 */
public class StatsApi {
    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "study-record/user/{userId}/stats", r -> {
            Long id = r.user().id;
            if (!id.equals(r.paramLong("userId"))) throw fail("无权查看其他用户的学习统计");
            int minutes = 0, completed = 0, answered = 0, correct = 0;
            for (JsonObject t : s.tasks) {
                if (t.get("userId").getAsLong() != id || !"COMPLETED".equals(str(t.get("status")))) continue;
                completed++;
                if (t.has("actualMinutes") && !t.get("actualMinutes").isJsonNull()) minutes += t.get("actualMinutes").getAsInt();
            }
            for (JsonObject a : s.answers) {
                if (a.get("userId").getAsLong() != id) continue;
                answered++;
                if ("true".equals(str(a.get("isCorrect")))) correct++;
            }
            Map<String, Object> stats = new LinkedHashMap<>();
            stats.put("totalStudyMinutes", minutes);
            stats.put("completedTasks", completed);
            // A percentage, as the profile tab prints it ("平均正确率: 87.5%"); 0 with no answers.
            stats.put("averageAccuracy", answered == 0 ? 0.0 : correct * 100.0 / answered);
            return stats;
        });
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
