package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.StubServer.GSON;
import static backend.StubServer.fail;
import static backend.StubServer.str;

/**
 * Part of the stand-in for the app's backend, which can't be had here: question banks over the seed
 * question pool, answers and the wrong-question book. The chapter banks (one per subject and chapter
 * of the pool) are shared; a real-exam paper or an AI-practice bank is built for its user from the
 * subject's pool. An append adds pool questions of the bank's subject that it lacks, those of its
 * chapter first, and answers where they start.
 */
public class QuestionApi {
    /** Questions in a new real-exam paper; in a new AI-practice bank and in each append. */
    static final int PAPER = 10, BATCH = 5;

    public static void register(StubServer server) {
        Store s = server.store();
        for (JsonObject q : s.seedList("questions")) {
            String subject = str(q, "subject"), chapter = str(q, "chapter");
            JsonObject b = s.banks.stream()
                    .filter(x -> subject.equals(str(x, "subject")) && chapter.equals(str(x, "chapter"))).findFirst()
                    .orElseGet(() -> {
                        JsonObject n = bank(s, null, "CHAPTER", subject, chapter, subject + "·" + chapter,
                                subject + "「" + chapter + "」章节练习");
                        s.banks.add(n);
                        return n;
                    });
            b.getAsJsonArray("questionIds").add(q.get("id"));
            count(b);
        }

        server.route("GET", "learning-resource/question-bank/list", r -> {
            String user = r.token() == null ? null : String.valueOf(r.user().id);
            String type = r.query("bankType"), subject = r.query("subject");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : s.banks) {
                String owner = str(b, "userId");
                if ((type == null || type.equals(str(b, "bankType"))) && (subject == null || subject.equals(str(b, "subject")))
                        && (user == null || owner == null || owner.equals(user))) list.add(view(b));
            }
            return list;
        });
        server.route("GET", "learning-resource/question-bank/{bankId}/questions", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : find(s, r.paramLong("bankId")).getAsJsonArray("questionIds")) {
                // The app's Question.options is the JSON text of the options array.
                JsonObject q = CourseApi.find(s, "questions", id.getAsLong(), "题目不存在").deepCopy();
                if (q.has("options")) q.addProperty("options", GSON.toJson(q.get("options")));
                list.add(q);
            }
            return list;
        });
        server.route("POST", "learning-resource/real-exam/generate/{userId}", r -> {
            r.user();
            String subject = r.query("subject"), type = r.query("examType"), paper = r.query("paperType");
            String name = r.query("year") + "年" + ("省考".equals(type) ? r.query("province") : "") + type + subject
                    + (paper == null ? "" : "（" + paper + "）");
            return own(s, r.paramLong("userId"), "REAL_EXAM", subject, null, name, "按" + name + "组卷的模拟真题", PAPER);
        });
        server.route("POST", "learning-resource/ai-practice/load", r -> {
            String subject = r.query("subject"), chapter = r.query("chapter");
            return own(s, r.user().id, "AI_PRACTICE", subject, chapter, "AI刷题：" + subject + "·" + chapter,
                    "围绕「" + chapter + "」为你挑选的" + subject + "练习题", BATCH);
        });
        for (String kind : new String[] {"real-exam", "ai-practice", "chapter-practice"}) {
            server.route("POST", "learning-resource/" + kind + "/append/{bankId}", r -> {
                r.user();
                return Map.of("startIndex", add(s, find(s, r.paramLong("bankId")), BATCH));
            });
        }
        server.route("POST", "learning-resource/question/answer", r -> {
            Long user = r.user().id;
            JsonObject q = CourseApi.find(s, "questions", r.body.get("questionId").getAsLong(), "题目不存在");
            String answer = r.str("userAnswer");
            boolean correct = answer != null && answer.trim().equalsIgnoreCase(str(q, "correctAnswer"));
            JsonObject a = new JsonObject();
            a.addProperty("userId", user);
            a.add("questionId", q.get("id"));
            a.add("bankId", r.body.get("questionBankId"));
            a.addProperty("isCorrect", correct);
            a.addProperty("userAnswer", answer);
            a.add("timeSpent", r.body.get("timeSpentSeconds"));
            a.addProperty("answeredAt", Store.now());
            s.answers.add(a);
            JsonObject reply = new JsonObject();
            reply.addProperty("isCorrect", correct);
            reply.add("correctAnswer", q.get("correctAnswer"));
            reply.add("explanation", q.get("explanation"));
            return reply;
        });
        server.route("POST", "wrong-question/add", r -> {
            JsonObject w = r.body.deepCopy();
            w.addProperty("id", s.nextId());
            w.addProperty("userId", r.user().id);
            w.addProperty("masteryLevel", 0);
            w.addProperty("reviewCount", 0);
            w.addProperty("createdAt", Store.now().replace(' ', 'T'));
            s.wrongQuestions.add(w);
            return w;
        });
    }

    /** A new bank without questions; userId null for a shared one. */
    static JsonObject bank(Store s, Long userId, String type, String subject, String chapter, String name, String description) {
        JsonObject b = new JsonObject();
        b.addProperty("id", s.nextId());
        b.addProperty("bankName", name);
        b.addProperty("bankDescription", description);
        b.addProperty("bankType", type);
        b.addProperty("subject", subject);
        b.addProperty("chapter", chapter);
        b.addProperty("userId", userId);
        b.add("questionIds", new JsonArray());
        return b;
    }

    /** The user's bank of this name, built with n questions the first time it is asked for. */
    static JsonObject own(Store s, Long userId, String type, String subject, String chapter, String name, String description, int n) {
        for (JsonObject b : s.banks) {
            if (name.equals(str(b, "bankName")) && String.valueOf(userId).equals(str(b, "userId"))) return view(b);
        }
        JsonObject b = bank(s, userId, type, subject, chapter, name, description);
        add(s, b, n);
        s.banks.add(b);
        return view(b);
    }

    /** Adds up to n pool questions of the bank's subject that it lacks, its chapter's first; returns the index of the first. */
    static int add(Store s, JsonObject b, int n) {
        JsonArray ids = b.getAsJsonArray("questionIds");
        int start = ids.size();
        String chapter = str(b, "chapter");
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject q : s.seedList("questions")) {
                String c = str(q, "chapter");
                // An AI-practice chapter such as 言语理解与表达 takes the pool's 言语理解.
                boolean near = chapter != null && (chapter.contains(c) || c.contains(chapter));
                if (ids.size() - start < n && near == (pass == 0) && str(q, "subject").equals(str(b, "subject"))
                        && !ids.contains(q.get("id"))) ids.add(q.get("id"));
            }
        }
        if (ids.size() == start) throw fail("题库中已没有可追加的新题目");
        count(b);
        return start;
    }

    /** Keeps totalQuestions and the time limit (1 minute a 行测 question, 36 a 申论 one) in step with the questions. */
    static void count(JsonObject b) {
        int n = b.getAsJsonArray("questionIds").size();
        b.addProperty("totalQuestions", n);
        b.addProperty("timeLimitMinutes", n * ("申论".equals(str(b, "subject")) ? 36 : 1));
    }

    static JsonObject find(Store s, long id) {
        for (JsonObject b : s.banks) if (b.get("id").getAsLong() == id) return b;
        throw fail("题库不存在");
    }

    /** The bank as the app's QuestionBank reads it. */
    static JsonObject view(JsonObject b) {
        JsonObject v = b.deepCopy();
        v.remove("questionIds");
        v.remove("userId");
        return v;
    }
}
