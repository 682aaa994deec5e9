package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static backend.StubServer.fail;
import static backend.StubServer.notFound;

/**
 * Part of the stand-in for the app's backend, which can't be had here: micro courses and study
 * materials from seed.json. A course's videoUrl points at this server (its seed videoPath under
 * http://127.0.0.1:port/), which serves the placeholder video as long as the course: one solid colour,
 * no sound, in media/ by its length (600s.mp4 for ten minutes), shared by courses of one length.
 * Each recorded download adds one to the material's downloadCount. An item with
 * isUsingDefaultContent shows generic content until update-content computes its own.
 */
public class CourseApi {
    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "learning-resource/micro-course/list", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : s.seedList("microCourses"))
                if (matches(c, "subject", r.query("subject")) && matches(c, "topic", r.query("topic"))) list.add(course(server, c));
            return list;
        });
        server.route("POST", "learning-resource/micro-course/{courseId}/update-content", r -> {
            r.user();
            JsonObject c = find(s, "microCourses", r.paramLong("courseId"), "微课不存在");
            if (c.has("isUsingDefaultContent") && c.get("isUsingDefaultContent").getAsBoolean()) {
                String subject = c.get("subject").getAsString(), topic = c.get("topic").getAsString();
                c.addProperty("courseTitle", subject + topic + "精讲");
                c.addProperty("courseDescription", "讲解" + subject + "「" + topic + "」题型的解题步骤与常见失分点。");
                c.addProperty("videoPath", "media/course-" + c.get("id").getAsLong() + ".mp4");
                c.addProperty("isUsingDefaultContent", false);
            }
            return course(server, c);
        });
        server.route("GET", "learning-resource/material/list", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : s.seedList("materials"))
                if (matches(m, "subject", r.query("subject")) && matches(m, "category", r.query("category"))) list.add(m);
            return list;
        });
        // A material's own content: the answers and explanations of the seed questions of its subject.
        server.route("POST", "learning-resource/material/{materialId}/update-content", r -> {
            r.user();
            JsonObject m = find(s, "materials", r.paramLong("materialId"), "资料不存在");
            if (m.has("isUsingDefaultContent") && m.get("isUsingDefaultContent").getAsBoolean()) {
                String subject = m.get("subject").getAsString();
                StringBuilder content = new StringBuilder();
                int n = 0;
                for (JsonObject q : s.seedList("questions"))
                    if (subject.equals(q.get("subject").getAsString()))
                        content.append(++n).append(". ").append(q.get("questionContent").getAsString())
                                .append("\n答案：").append(q.get("correctAnswer").getAsString())
                                .append("　解析：").append(q.get("explanation").getAsString()).append("\n");
                m.addProperty("materialTitle", subject + m.get("category").getAsString());
                m.addProperty("materialDescription", "收录" + n + "道" + subject + "题目的答案与解析。");
                m.addProperty("content", content.toString().trim());
                m.addProperty("isUsingDefaultContent", false);
            }
            return m;
        });
        server.route("GET", "learning-resource/micro-course/{courseId}", r -> {
            r.user();
            return course(server, find(s, "microCourses", r.paramLong("courseId"), "微课不存在"));
        });
        server.route("GET", "learning-resource/material/{materialId}", r -> {
            r.user();
            return find(s, "materials", r.paramLong("materialId"), "资料不存在");
        });
        server.route("GET", "media/{file}", r -> {
            for (JsonObject c : s.seedList("microCourses"))
                if (("media/" + r.param("file")).equals(c.get("videoPath").getAsString())) {
                    try {
                        return new StubServer.Raw("video/mp4", Files.readAllBytes(
                                Path.of("stubs/backend/media", c.get("durationSeconds").getAsInt() + "s.mp4")));
                    } catch (IOException e) {
                        throw notFound("视频文件不存在: " + e.getMessage());
                    }
                }
            throw notFound("视频不存在");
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

    /** True when the filter is unset or the item's field equals it. */
    static boolean matches(JsonObject o, String field, String filter) {
        JsonElement v = o.get(field);
        return filter == null || filter.isEmpty() || v != null && filter.equals(v.getAsString());
    }

    /** A seed course as the app's MicroCourse reads it: videoPath becomes a videoUrl on this server. */
    static JsonObject course(StubServer server, JsonObject seed) {
        JsonObject c = seed.deepCopy();
        c.remove("videoPath");
        c.addProperty("videoUrl", server.baseUrl() + seed.get("videoPath").getAsString());
        return c;
    }
}
