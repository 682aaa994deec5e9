package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;

import static backend.StubServer.fail;
import static backend.StubServer.str;

/**
 * Part of the stand-in for the app's backend, which can't be had here: the product, the orders in
 * {@link Store#orders} and what a paid order grants. Orders are created UNPAID with the parameters
 * the Alipay and WeChat SDKs take. Alipay and WeChat are not rebuilt, so nothing here turns an order
 * PAID: only tests do, through {@link #onPaid}. Only an order's owner may read it.
 */
public class OrderApi {
    /** Placeholders for the merchant's ids and key, which the stand-in can't have. */
    static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID", WECHAT_APP_ID = "YOUR_WECHAT_APP_ID",
            WECHAT_MCH_ID = "YOUR_WECHAT_MCH_ID", WECHAT_KEY = "YOUR_WECHAT_API_KEY";

    public static void register(StubServer server) {
        Store s = server.store();
        server.route("GET", "products/by-type/{productType}", r -> {
            JsonObject p = product(s, r.param("productType")).deepCopy();
            int count = 0;
            for (JsonObject plan : s.plans) {
                if ("FULL_PLAN".equals(str(plan, "type")) && "ACTIVE".equals(str(plan, "status"))) count++;
            }
            p.addProperty("fullPlanCount", count);
            return p;
        });
        server.route("POST", "payment/create-order", r -> {
            long userId = r.user().id;
            JsonObject p = product(s, r.str("productType"));
            String method = r.str("paymentMethod");
            if (!"ALIPAY".equals(method) && !"WECHAT".equals(method)) throw fail("不支持的支付方式");
            JsonObject o = new JsonObject();
            o.addProperty("orderNo", "RH" + Store.now().replaceAll("\\D", "") + s.nextId());
            o.addProperty("userId", userId);
            o.add("productType", p.get("productType"));
            o.add("productName", p.get("productName"));
            o.add("amount", p.get("price"));
            o.addProperty("paymentMethod", method);
            o.addProperty("status", "UNPAID");
            o.addProperty("createdAt", Store.now());
            o.add("paymentParams", "ALIPAY".equals(method) ? alipay(o) : wechat(o));
            s.orders.add(o);
            return o;
        });
        server.route("GET", "payment/order/{orderNo}", r -> {
            long id = r.user().id;
            for (JsonObject o : s.orders) {
                if (str(o, "orderNo").equals(r.param("orderNo")) && o.get("userId").getAsLong() == id) return o;
            }
            throw fail("订单不存在");
        });
        server.route("GET", "payment/user/{userId}/orders", r -> {
            List<JsonObject> list = Store.mine(s.orders, DiagnosisApi.owner(r, "无权查看其他用户的订单"));
            // Newest first: orders are kept in the order they were created.
            Collections.reverse(list);
            return list;
        });
    }

    /**
     * No endpoint calls this: payment is not rebuilt; tests mark an order paid through it (holding
     * the store's lock). The order becomes PAID and grants what it buys: for FULL_PLAN the user's
     * full plan from the diagnosis (all modules, weakest first, a day each in turn, from today to the
     * exam; tasks for the first 60 days, each half of the daily hours), with module priorities for
     * the priority screen ("modules": the 重点模块 weigh 3, the rest 1; "suggestedOrder": the
     * 重点模块); the trial plan ends.
     */
    public static void onPaid(Store s, JsonObject order) {
        order.addProperty("status", "PAID");
        order.addProperty("paidAt", Store.now());
        if (!"FULL_PLAN".equals(str(order, "productType"))) return;
        long userId = order.get("userId").getAsLong();
        JsonObject d = s.diagnoses.get(userId);
        JsonObject ability = JsonParser.parseString(str(d, "abilityRadarData")).getAsJsonObject();
        JsonArray focus = JsonParser.parseString(str(d, "strategyAnalysis")).getAsJsonObject().getAsJsonArray("重点模块");
        List<String> modules = new ArrayList<>(DiagnosisApi.MODULES);
        modules.sort(Comparator.comparing(m -> ability.get(m).getAsInt()));
        int days = (int) Math.max(1, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(d, "examDate"))));
        int minutes = (d.has("dailyStudyHours") ? d.get("dailyStudyHours").getAsInt() : 3) * 30;

        JsonObject trial = Plans.active(s, userId, "FREE_TRIAL");
        if (trial != null) trial.addProperty("status", "COMPLETED");
        JsonObject plan = Plans.create(s, userId, "FULL_PLAN", "智能备考完整计划", "按诊断排到" + str(d, "examDate")
                + "考试的每日计划，先补" + String.join("、", modules.subList(0, 3)), modules, days, minutes);
        JsonArray items = new JsonArray();
        for (String m : modules) {
            JsonObject item = new JsonObject();
            item.addProperty("moduleKey", m);
            item.addProperty("displayName", m);
            item.addProperty("priority", items.size() + 1);
            item.addProperty("weight", focus.contains(new JsonPrimitive(m)) ? 3 : 1);
            item.addProperty("enabled", true);
            items.add(item);
        }
        plan.add("modules", items);
        plan.add("suggestedOrder", focus.deepCopy());
    }

    /** The seed product of this type. */
    private static JsonObject product(Store s, String type) {
        for (JsonObject p : s.seedList("products")) if (str(p, "productType").equals(type)) return p;
        throw fail("商品不存在: " + type);
    }

    /** {"orderInfo": the app-pay parameter string of alipay.trade.app.pay for this order}. */
    private static JsonObject alipay(JsonObject o) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", str(o, "orderNo"));
        biz.addProperty("total_amount", String.format("%.2f", o.get("amount").getAsDouble()));
        biz.addProperty("subject", str(o, "productName"));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        StringJoiner info = new StringJoiner("&");
        new TreeMap<>(Map.of("app_id", ALIPAY_APP_ID, "biz_content", biz.toString(), "charset", "utf-8",
                "format", "json", "method", "alipay.trade.app.pay", "timestamp", str(o, "createdAt"), "version", "1.0"))
                .forEach((k, v) -> info.add(k + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8)));
        JsonObject params = new JsonObject();
        params.addProperty("orderInfo", info.toString());
        return params;
    }

    /**
     * The PayReq fields, all strings (numbers would reach the app as Doubles), signed as WeChat
     * signs them: MD5 of the sorted lower-case fields and the merchant key, upper-case hex.
     */
    private static JsonObject wechat(JsonObject o) {
        String[][] fields = {{"appId", "appid", WECHAT_APP_ID}, {"partnerId", "partnerid", WECHAT_MCH_ID},
                {"prepayId", "prepayid", "wx" + str(o, "orderNo")}, {"packageValue", "package", "Sign=WXPay"},
                {"nonceStr", "noncestr", UUID.randomUUID().toString().replace("-", "")},
                {"timeStamp", "timestamp", String.valueOf(System.currentTimeMillis() / 1000)}};
        JsonObject params = new JsonObject();
        TreeMap<String, String> signed = new TreeMap<>();
        for (String[] f : fields) {
            params.addProperty(f[0], f[2]);
            signed.put(f[1], f[2]);
        }
        StringJoiner text = new StringJoiner("&");
        signed.forEach((k, v) -> text.add(k + "=" + v));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "&key=" + WECHAT_KEY).getBytes(StandardCharsets.UTF_8));
            params.addProperty("sign", HexFormat.of().withUpperCase().formatHex(md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }
}
