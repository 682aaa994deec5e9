/*
 * Stores the auth token, the serialized User, the login flag and privacy consent in one private
 * SharedPreferences file. Login is a two-part state: setLoggedIn and saveToken are separate
 * writes, and isLoggedIn reports true only when both the flag and a token are present.
 * clearLoginInfo resets all three login keys together. Every write uses apply except that clear,
 * which commits synchronously.
 */
package pub.rh.rhai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import pub.rh.rhai.model.User;

/**
 * 登录态与隐私同意持久化；isLoggedIn 标志与 token 需同时有效才视为已登录。
 */
public class SharedPreferencesUtil {
    private static final String PREF_NAME = "rhai_prefs";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    /** 是否已同意用户协议与隐私政策 */
    private static final String KEY_PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and each call looks up the same named
        // instance.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, String token) {
        // apply updates the in-memory values at once and writes to disk in the background; passing
        // null removes the key, which makes isLoggedIn false.
        getPreferences(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return getPreferences(context).getString(KEY_TOKEN, null);
    }

    public static void saveUser(Context context, User user) {
        // Gson serializes the User's fields into one string, and getUser parses it back with the
        // same mapping.
        String json = new Gson().toJson(user);
        getPreferences(context).edit().putString(KEY_USER, json).apply();
    }

    public static User getUser(Context context) {
        String json = getPreferences(context).getString(KEY_USER, null);
        // Null when no user has been saved or the login info was cleared.
        if (json == null) return null;
        return new Gson().fromJson(json, User.class);
    }

    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        getPreferences(context).edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    /**
     * 是否已登录：isLoggedIn 标志为真且 token 存在才认为已登录。
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The default of false means a token stored without the flag still reads as logged out.
        boolean flag = prefs.getBoolean(KEY_IS_LOGGED_IN, false);
        String token = getToken(context);
        return flag && token != null;
    }

    /**
     * 退出登录时彻底清除本地登录态（token、user、isLoggedIn）。
     */
    public static void clearLoginInfo(Context context) {
        // commit writes synchronously, so the cleared state is on disk before callers such as
        // NetworkErrorHandler go on to start LoginActivity. The flag is set to false rather than
        // removed, which reads the same because its default is false.
        getPreferences(context).edit()
                .remove(KEY_TOKEN)
                .remove(KEY_USER)
                .putBoolean(KEY_IS_LOGGED_IN, false)
                .commit();
    }

    public static boolean isPrivacyPolicyAccepted(Context context) {
        // Defaults to false, so consent stays unaccepted until setPrivacyPolicyAccepted stores
        // true.
        return getPreferences(context).getBoolean(KEY_PRIVACY_POLICY_ACCEPTED, false);
    }

    public static void setPrivacyPolicyAccepted(Context context, boolean accepted) {
        getPreferences(context).edit().putBoolean(KEY_PRIVACY_POLICY_ACCEPTED, accepted).apply();
    }
}
