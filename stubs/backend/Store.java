package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend, which can't be had here: all of its state, in memory,
 * seeded from seed.json. StubServer runs every handler while holding this object's lock, so handlers
 * use the fields directly. Each area adds its own fields here.
 */
public class Store {
    /** An account; serialized as the app's User. The password is transient, so it never leaves the server. */
    public static class User {
        public Long id;
        public String username, nickname, email, phone, avatar;
        public transient String password;
    }

    /** An SMS code sent to a phone for a scene, valid until expiresAt (epoch millis). */
    public record Sms(String code, long expiresAt) {}

    /** Seed data: majors, products, questions, microCourses, materials, versions. */
    public final JsonObject seed;
    public final Map<Long, User> users = new LinkedHashMap<>();
    /** token → user id */
    public final Map<String, Long> tokens = new HashMap<>();
    /** "phone|scene" → code */
    public final Map<String, Sms> smsCodes = new HashMap<>();
    /** "wechat:code" / "alipay:authCode" → user id: the identity a third-party sign-in resolves to */
    public final Map<String, Long> identities = new HashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> funnelEvents = new ArrayList<>();
    /** Orders in creation order: orderNo, userId, productType, productName, amount, paymentMethod, status, createdAt, paymentParams. */
    public final List<JsonObject> orders = new ArrayList<>();
    /** user id → the diagnosis: the answers sent plus what diagnosis/submit computed (the app's UserDiagnosis JSON). */
    public final Map<Long, JsonObject> diagnoses = new HashMap<>();
    /** Study plans as the app's StudyPlan JSON plus userId; type FREE_TRIAL or FULL_PLAN. */
    public final List<JsonObject> plans = new ArrayList<>();
    /** Study tasks as the app's StudyTask JSON plus planId and userId. */
    public final List<JsonObject> tasks = new ArrayList<>();
    /** Questions answered in practice: userId, questionId, bankId, isCorrect, userAnswer, answeredAt, timeSpent. */
    public final List<JsonObject> answers = new ArrayList<>();
    /** Question banks as the app's QuestionBank JSON plus subject, chapter, questionIds and (a user's own bank) userId. */
    public final List<JsonObject> banks = new ArrayList<>();
    /** The wrong-question book: the app's WrongQuestion JSON plus questionType, topic, taskId (as sent) and userId. */
    public final List<JsonObject> wrongQuestions = new ArrayList<>();
    /** Reminders raised for a user (the app's StudyReminder JSON plus userId, taskId, reminderType, reminderDate, createdAt). */
    public final List<JsonObject> reminders = new ArrayList<>();
    /** Recommended courses as the app's RecommendedCourse JSON plus userId; courseUrl names the resource. */
    public final List<JsonObject> recommendations = new ArrayList<>();
    private long lastId = 1000;

    public Store() {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/seed.json")) {
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of("stubs/backend/seed.json"));
            seed = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    /** A new id, above every id in the seed data. */
    public long nextId() {
        return ++lastId;
    }

    /** The objects of a seed array, e.g. seedList("majors"). They are live: changes stay in the store. */
    public List<JsonObject> seedList(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    public User userByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** The entries of the list (orders, plans, tasks, ...) that belong to the user, in stored order. */
    static List<JsonObject> mine(List<JsonObject> list, long userId) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject o : list) if (o.get("userId").getAsLong() == userId) own.add(o);
        return own;
    }

    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
