package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.StubServer.str;

/**
 * Part of the stand-in for the app's backend, which can't be had here: a user's study stats, computed
 * from the tasks in {@link Store#tasks} (completed ones with their actualMinutes) and the answers in
 * {@link Store#answers}. Only the owner may read them.
 */
public class StatsApi {
    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "study-record/user/{userId}/stats", r -> {
            long id = DiagnosisApi.owner(r, "无权查看其他用户的学习统计");
            int minutes = 0, completed = 0, answered = 0, correct = 0;
            for (JsonObject t : Store.mine(s.tasks, id)) {
                if (!ReportApi.done(t)) continue;
                completed++;
                minutes += ReportApi.minutes(t);
            }
            for (JsonObject a : Store.mine(s.answers, id)) {
                answered++;
                if ("true".equals(str(a, "isCorrect"))) correct++;
            }
            Map<String, Object> stats = new LinkedHashMap<>();
            stats.put("totalStudyMinutes", minutes);
            stats.put("completedTasks", completed);
            // A percentage, as the profile tab prints it ("平均正确率: 87.5%"); 0 with no answers.
            stats.put("averageAccuracy", answered == 0 ? 0.0 : ReportApi.rate(correct, answered));
            return stats;
        });
    }
}
