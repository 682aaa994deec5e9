package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.StubServer.fail;

/**
 * Part of the stand-in for the app's backend, which can't be had here: a user's orders, read from
 * {@link Store#orders}. Only the owner may list them.
 */
public class OrderApi {
    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "payment/user/{userId}/orders", r -> {
            Long id = r.user().id;
            if (!id.equals(r.paramLong("userId"))) throw fail("无权查看其他用户的订单");
            List<JsonObject> list = new ArrayList<>();
            // Newest first: orders are kept in the order they were created.
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                if (s.orders.get(i).get("userId").getAsLong() == id) list.add(s.orders.get(i));
            }
            return list;
        });
    }
}
