/*
 * Logs funnel events and, when the user is logged in, uploads them asynchronously to the backend.
 * Both track overloads lead into the three-argument version, which logs every non-null event. It
 * then needs SharedPreferencesUtil to report a login and return a token before it builds a request
 * body holding the event, an optional user id and an optional extra map. The upload result is not
 * acted on, and failures are only logged.
 */
package pub.rh.rhai.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 关键链路事件统计：事件名称、用户 ID（可选）。
 * 记录日志，已登录时上报至后台统计接口；不存储敏感信息。
 */
public final class FunnelTracker {

    private static final String TAG = "FunnelTracker";

    public static final String DIAGNOSIS_COMPLETE = "DIAGNOSIS_COMPLETE";
    public static final String FIRST_TASK_COMPLETE = "FIRST_TASK_COMPLETE";
    /** 在转化弹窗中点击「开通完整计划」 */
    public static final String UNLOCK_CLICK = "UNLOCK_CLICK";
    /** 进入付费页 */
    public static final String PAYMENT_PAGE_VIEW = "PAYMENT_PAGE_VIEW";
    /** 创建订单 */
    public static final String CREATE_ORDER = "CREATE_ORDER";
    /** 支付成功 */
    public static final String PAYMENT_SUCCESS = "PAYMENT_SUCCESS";

    private FunnelTracker() {}

    /**
     * 记录一条事件。
     */
    public static void track(Context context, String event) {
        track(context, event, null);
    }

    /**
     * 记录一条事件并附带可选参数（会随请求一并上报）。
     */
    public static void track(Context context, String event, Map<String, Object> extra) {
        // A null context or event drops the call entirely, without logging.
        if (context == null || event == null) {
            return;
        }
        Log.i(TAG, "event=" + event + (extra != null ? " extra=" + extra : ""));

        if (!SharedPreferencesUtil.isLoggedIn(context)) {
            return;
        }

        // isLoggedIn already requires a token, so this check only matters if the token is removed
        // between the two reads.
        String token = SharedPreferencesUtil.getToken(context);
        if (token == null) {
            return;
        }
        // Stored tokens may or may not carry the scheme; the prefix is added at most once, so the
        // header always starts with "Bearer ".
        if (!token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        User user = SharedPreferencesUtil.getUser(context);
        Map<String, Object> body = new HashMap<>();
        body.put("event", event);
        // userId is omitted when no user is stored or the user has no id; the event is still sent.
        if (user != null && user.getId() != null) {
            body.put("userId", user.getId());
        }
        if (extra != null) {
            body.put("extra", extra);
        }
        // enqueue runs the request asynchronously, so track returns immediately and can be called
        // from the UI thread.
        RetrofitClient.getInstance().getApiService().trackFunnelEvent(token, body).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // ignore
            }
            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                Log.w(TAG, "upload failed: " + t.getMessage());
            }
        });
    }
}
