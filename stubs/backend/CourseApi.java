package backend;

import com.google.gson.JsonObject;

import static backend.StubServer.fail;

/**
 * Part of the stand-in for the app's backend, which can't be had here: micro courses and study
 * materials from seed.json. A course's videoUrl points at this server (its seed videoPath under
 * http://127.0.0.1:port/). Each recorded download adds one to the material's downloadCount.
 */
public class CourseApi {
    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "learning-resource/micro-course/{courseId}", r -> {
            r.user();
            return course(server, find(s, "microCourses", r.paramLong("courseId"), "微课不存在"));
        });
        server.route("GET", "learning-resource/material/{materialId}", r -> {
            r.user();
            return find(s, "materials", r.paramLong("materialId"), "资料不存在");
        });
        server.route("POST", "learning-resource/material/{materialId}/download", r -> {
            r.user();
            JsonObject m = find(s, "materials", r.paramLong("materialId"), "资料不存在");
            m.addProperty("downloadCount", m.has("downloadCount") ? m.get("downloadCount").getAsInt() + 1 : 1);
            return m;
        });
    }

    /** The live seed object of the given list with this id; an unknown id is a business error. */
    static JsonObject find(Store s, String list, long id, String missing) {
        for (JsonObject o : s.seedList(list)) if (o.get("id").getAsLong() == id) return o;
        throw fail(missing);
    }

    /** A seed course as the app's MicroCourse reads it: videoPath becomes a videoUrl on this server. */
    static JsonObject course(StubServer server, JsonObject seed) {
        JsonObject c = seed.deepCopy();
        c.remove("videoPath");
        c.addProperty("videoUrl", "http://127.0.0.1:" + server.port() + "/" + seed.get("videoPath").getAsString());
        return c;
    }
}
