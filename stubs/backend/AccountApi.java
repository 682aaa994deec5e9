package backend;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static backend.StubServer.fail;

/**
 * Part of the stand-in for the app's backend, which can't be had here: accounts (register, password,
 * SMS, WeChat and Alipay sign-in, profile, password changes, feedback, deletion), version check and
 * funnel events. The SMS gateway is the console: each code sent is printed there.
 * SMS scenes: sms/login uses the scene it is sent; register checks "register", reset-password
 * "reset_password", a profile phone change "change_phone" (code sent to the new phone),
 * set-password "set_password" (code sent to the account's phone).
 */
public class AccountApi {
    static final long SMS_TTL_MILLIS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(StubServer server) {
        Store s = server.store();
        server.route("POST", "auth/register", r -> {
            String username = trim(r.str("username")), phone = trim(r.str("phone")), email = trim(r.str("email"));
            if (username == null) throw fail("用户名不能为空");
            checkPassword(r.str("password"));
            if (findUser(s, username) != null) throw fail("用户名已存在");
            if (email != null && findUser(s, email) != null) throw fail("该邮箱已注册");
            if (phone != null) {
                if (findUser(s, phone) != null) throw fail("该手机号已注册");
                checkSms(s, phone, "register", r.str("smsCode"));
            }
            Store.User u = newUser(s, username, username);
            u.password = r.str("password");
            u.email = email;
            u.phone = phone;
            return u;
        });
        server.route("POST", "auth/login", r -> {
            Store.User u = findUser(s, trim(r.str("username")));
            if (u == null || u.password == null || !u.password.equals(r.str("password"))) throw fail("用户名或密码错误");
            return login(s, u);
        });
        server.route("POST", "auth/sms/send-code", r -> {
            String phone = trim(r.str("phone"));
            if (phone == null || !phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            s.smsCodes.put(phone + "|" + r.str("scene"), new Store.Sms(code, System.currentTimeMillis() + SMS_TTL_MILLIS));
            System.out.println("[SMS] phone=" + phone + " scene=" + r.str("scene") + " code=" + code);
            return null;
        });
        server.route("POST", "auth/sms/login", r -> {
            String phone = trim(r.str("phone"));
            checkSms(s, phone, r.str("scene"), r.str("code"));
            Store.User u = findUser(s, phone);
            if (u == null) {
                // First SMS login creates the account, as a real SMS sign-in does.
                u = newUser(s, phone, "用户" + phone.substring(phone.length() - 4));
                u.phone = phone;
            }
            return login(s, u);
        });
        server.route("POST", "auth/reset-password", r -> {
            String phone = trim(r.str("phone"));
            checkPassword(r.str("newPassword"));
            checkSms(s, phone, "reset_password", r.str("code"));
            Store.User u = findUser(s, phone);
            if (u == null) throw fail("该手机号未注册");
            u.password = r.str("newPassword");
            return null;
        });
        server.route("POST", "auth/wechat/login", r -> {
            Store.User u = thirdParty(s, "wechat", r.str("code"), "微信用户");
            if (r.str("avatar") != null) u.avatar = r.str("avatar");
            if (r.str("nickname") != null) u.nickname = r.str("nickname");
            return login(s, u);
        });
        server.route("POST", "auth/alipay/login", r -> login(s, thirdParty(s, "alipay", r.str("authCode"), "支付宝用户")));
        server.route("POST", "auth/alipay/auth-info", r -> {
            if (r.str("targetId") == null) throw fail("缺少targetId");
            // The parameter string the app hands to Alipay's AuthTask, built from the request.
            Map<String, String> p = new LinkedHashMap<>();
            p.put("apiname", "com.alipay.account.auth");
            p.put("app_name", r.str("appName") != null ? r.str("appName") : "mc");
            p.put("auth_type", "AUTHACCOUNT");
            p.put("biz_type", "openservice");
            p.put("product_id", "APP_FAST_LOGIN");
            p.put("scope", "kuaijie");
            p.put("target_id", r.str("targetId"));
            StringBuilder sb = new StringBuilder();
            p.forEach((k, v) -> sb.append(sb.length() > 0 ? "&" : "").append(k).append('=')
                    .append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
            return sb.toString();
        });
        server.route("POST", "auth/logout", r -> {
            r.user();
            s.tokens.remove(r.token());
            return null;
        });
        server.route("GET", "user/profile", r -> r.user());
        server.route("PUT", "user/profile", r -> {
            Store.User u = r.user();
            String username = trim(r.str("username")), phone = trim(r.str("phone"));
            // Everything is checked before anything changes: a refused save changes nothing.
            if (username != null && !username.equals(u.username) && findUser(s, username) != null) throw fail("用户名已存在");
            if (phone != null && !phone.equals(u.phone)) {
                if (findUser(s, phone) != null) throw fail("该手机号已被其他账号绑定");
                checkSms(s, phone, "change_phone", r.str("phoneSmsCode"));
                u.phone = phone;
            }
            if (username != null) u.username = username;
            if (r.str("nickname") != null) u.nickname = r.str("nickname");
            if (r.str("email") != null) u.email = r.str("email");
            if (r.str("avatar") != null) u.avatar = r.str("avatar");
            return u;
        });
        server.route("POST", "user/change-password", r -> {
            Store.User u = r.user();
            if (u.password == null || !u.password.equals(r.str("oldPassword"))) throw fail("原密码错误");
            checkPassword(r.str("newPassword"));
            u.password = r.str("newPassword");
            return null;
        });
        server.route("POST", "user/set-password", r -> {
            Store.User u = r.user();
            if (u.phone == null) throw fail("请先绑定手机号");
            checkPassword(r.str("newPassword"));
            checkSms(s, u.phone, "set_password", r.str("smsCode"));
            u.password = r.str("newPassword");
            return null;
        });
        server.route("GET", "user/check-password", r -> Map.of("hasPassword", r.user().password != null));
        server.route("POST", "user/feedback", r -> {
            Store.User u = r.user();
            String content = trim(r.str("feedbackContent"));
            if (content == null) throw fail("反馈内容不能为空");
            JsonObject f = new JsonObject();
            f.addProperty("id", s.nextId());
            f.addProperty("userId", u.id);
            f.addProperty("feedbackContent", content);
            f.addProperty("createTime", Store.now());
            s.feedback.add(f);
            return f;
        });
        server.route("POST", "user/delete-account", r -> {
            Long id = r.user().id;
            s.users.remove(id);
            s.tokens.values().removeIf(id::equals);
            s.identities.values().removeIf(id::equals);
            return null;
        });
        server.route("GET", "version/check", r -> {
            JsonObject latest = s.seed.getAsJsonObject("versions").getAsJsonObject(r.query("platform"));
            if (latest == null) throw fail("不支持的平台");
            long current = r.queryLong("currentVersionCode") == null ? 0 : r.queryLong("currentVersionCode");
            JsonObject v = latest.deepCopy();
            v.addProperty("hasNewVersion", current < latest.get("latestVersionCode").getAsLong());
            v.addProperty("forceUpdate", current < latest.get("minSupportedCode").getAsLong());
            return v;
        });
        server.route("POST", "analytics/funnel", r -> {
            JsonObject e = r.body.deepCopy();
            e.addProperty("userId", r.user().id);
            e.addProperty("createTime", Store.now());
            s.funnelEvents.add(e);
            return null;
        });
    }

    /** The user whose username, phone or email is the given name. */
    static Store.User findUser(Store s, String name) {
        if (name == null) return null;
        for (Store.User u : s.users.values()) {
            if (name.equals(u.username) || name.equals(u.phone) || name.equals(u.email)) return u;
        }
        return null;
    }

    private static Store.User newUser(Store s, String username, String nickname) {
        Store.User u = new Store.User();
        u.id = s.nextId();
        u.username = username;
        u.nickname = nickname;
        s.users.put(u.id, u);
        return u;
    }

    /** The account a WeChat/Alipay code resolves to: the same code, the same account; a new code, a new account. */
    private static Store.User thirdParty(Store s, String provider, String code, String nickname) {
        if (trim(code) == null) throw fail("授权码不能为空");
        Long id = s.identities.get(provider + ":" + code);
        if (id != null) return s.users.get(id);
        Store.User u = newUser(s, null, nickname);
        u.username = provider + "_" + u.id;
        s.identities.put(provider + ":" + code, u.id);
        return u;
    }

    private static Map<String, Object> login(Store s, Store.User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, u.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token);
        m.put("user", u);
        return m;
    }

    /** Checks and uses up the code sent to phone for scene; a wrong or expired code is a business error. */
    private static void checkSms(Store s, String phone, String scene, String code) {
        Store.Sms sms = s.smsCodes.get(phone + "|" + scene);
        if (sms == null || code == null || !sms.code().equals(code.trim()) || sms.expiresAt() < System.currentTimeMillis()) {
            throw fail("验证码错误或已过期");
        }
        s.smsCodes.remove(phone + "|" + scene);
    }

    private static void checkPassword(String password) {
        if (password == null || password.trim().length() < 6) throw fail("密码至少6位");
    }

    private static String trim(String v) {
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }
}
