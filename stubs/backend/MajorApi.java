package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's backend, which can't be had here: the majors library from
 * seed.json. A major with no parentId is a top-level major of its category (门类); its children name
 * it as parentId.
 */
public class MajorApi {
    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "majors/categories", r -> {
            Set<String> categories = new LinkedHashSet<>();
            for (JsonObject m : s.seedList("majors")) categories.add(m.get("category").getAsString());
            return categories;
        });
        server.route("GET", "majors/by-category/{category}", r -> majors(s, m ->
                m.get("category").getAsString().equals(r.param("category")) && parentId(m) == null));
        server.route("GET", "majors/by-parent/{parentId}", r -> majors(s, m ->
                r.paramLong("parentId").equals(parentId(m))));
        server.route("GET", "majors/search", r -> {
            String keyword = r.query("keyword") == null ? "" : r.query("keyword").trim();
            return majors(s, m -> m.get("majorName").getAsString().contains(keyword));
        });
    }

    private static Long parentId(JsonObject m) {
        JsonElement p = m.get("parentId");
        return p == null || p.isJsonNull() ? null : p.getAsLong();
    }

    private static List<JsonElement> majors(Store s, Predicate<JsonObject> filter) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject m : s.seedList("majors")) if (filter.test(m)) list.add(m);
        return list;
    }
}
