package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves the paths ApiService declares, keeps its state in memory ({@link Store}) and answers in the
 * envelope {"code":200,"message":"操作成功","data":...} (a course video or page goes as it is). Each
 * area registers its routes in its own class (AccountApi, MajorApi, ...). Handlers run one at a time
 * while holding the store's lock.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Computes the data part of a reply; throws {@link ApiError} for a reply that is not a success. */
    public interface Handler {
        Object handle(Req r);
    }

    /** A reply that is not a success: the HTTP status, the envelope code and its message. */
    public static class ApiError extends RuntimeException {
        final int status, code;

        public ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** Business error: HTTP 200, code 400 and a message the screens show. */
    public static ApiError fail(String message) {
        return new ApiError(200, 400, message);
    }

    public static ApiError notFound(String message) {
        return new ApiError(404, 404, message);
    }

    public static ApiError unauthorized() {
        return new ApiError(401, 401, "未登录或登录已过期");
    }

    /** A member of a JSON object as a string, null when missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A reply sent as it is instead of in the envelope: a video file, a web page. */
    public record Raw(String contentType, byte[] bytes) {}

    /** One request: path params, query params, the JSON body (empty object when none) and the Authorization header. */
    public static class Req {
        public final Map<String, String> params, query;
        public final JsonObject body;
        public final String auth;
        final Store store;

        Req(Map<String, String> params, Map<String, String> query, JsonObject body, String auth, Store store) {
            this.params = params;
            this.query = query;
            this.body = body;
            this.auth = auth;
            this.store = store;
        }

        public String param(String name) {
            return params.get(name);
        }

        public Long paramLong(String name) {
            return toLong(params.get(name));
        }

        public String query(String name) {
            return query.get(name);
        }

        public Long queryLong(String name) {
            return toLong(query.get(name));
        }

        /** A body member as a string, null when missing or null. */
        public String str(String key) {
            return StubServer.str(body, key);
        }

        /** The body read as the given type. */
        public <T> T body(Class<T> type) {
            return GSON.fromJson(body, type);
        }

        /** The token from "Bearer token", or null. */
        public String token() {
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        }

        /** The user the token belongs to; a missing or unknown token is a 401. */
        public Store.User user() {
            Store.User u = store.userByToken(token());
            if (u == null) throw unauthorized();
            return u;
        }

        private static Long toLong(String s) {
            try {
                return s == null ? null : Long.valueOf(s);
            } catch (NumberFormatException e) {
                throw fail("参数格式错误: " + s);
            }
        }
    }

    private record Route(String method, String[] parts, Handler handler) {}

    private final List<Route> routes = new ArrayList<>();
    private final Store store = new Store();
    private HttpServer http;
    private ExecutorService pool;

    /** Starts a server with every area's routes on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        AccountApi.register(s);
        MajorApi.register(s);
        CourseApi.register(s);
        OrderApi.register(s);
        DiagnosisApi.register(s);
        QuestionApi.register(s);
        StatsApi.register(s);
        TaskApi.register(s);
        ReportApi.register(s);
        PlanApi.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** This server's own address, where the links it hands out point: http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds a route; pattern is written as in ApiService, e.g. "majors/by-category/{category}". */
    public void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern.split("/"), h));
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/", "");
        int status = 200;
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            String[] parts = path.split("/");
            Route found = null;
            Map<String, String> params = null;
            for (Route r : routes) {
                Map<String, String> p = match(r, method, parts);
                // A literal segment beats a placeholder: "material/list" before "material/{id}".
                if (p != null && (params == null || p.size() < params.size())) {
                    found = r;
                    params = p;
                }
            }
            if (found == null) throw notFound("接口不存在: " + method + " /" + path);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
            Req req = new Req(params, parseQuery(ex.getRequestURI().getRawQuery()),
                    json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(),
                    ex.getRequestHeaders().getFirst("Authorization"), store);
            Object data;
            synchronized (store) {
                data = found.handler.handle(req);
            }
            if (data instanceof Raw raw) {
                System.out.println("[HTTP] " + method + " /" + path + " -> 200 " + raw.contentType());
                send(ex, 200, raw.contentType(), raw.bytes());
                return;
            }
            reply.put("code", 200);
            reply.put("message", "操作成功");
            reply.put("data", data);
        } catch (ApiError e) {
            status = e.status;
            reply.put("code", e.code);
            reply.put("message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply.put("code", 500);
            reply.put("message", "服务器内部错误: " + e.getMessage());
        }
        System.out.println("[HTTP] " + method + " /" + path + " -> " + status + " " + reply.get("code"));
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> match(Route r, String method, String[] parts) {
        if (!r.method.equals(method) || r.parts.length != parts.length) return null;
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String p = r.parts[i], v = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            if (p.startsWith("{")) params.put(p.substring(1, p.length() - 1), v);
            else if (!p.equals(v)) return null;
        }
        return params;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.getInteger("stub.port", 8080));
        System.out.println("Stand-in backend listening on " + s.baseUrl());
    }
}
