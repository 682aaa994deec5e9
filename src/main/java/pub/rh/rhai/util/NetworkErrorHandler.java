/*
 * Maps network exceptions to user-facing messages. For auth failures, and for some I/O failures
 * while logged in, it also clears the stored login and opens LoginActivity. handleNetworkError
 * classifies the throwable, then either redirects through redirectToLogin and returns true, or
 * posts a message and returns false. Toasts and navigation are posted to the main looper, so it
 * can be called from any thread. applicationContext is preferred over the caller's context, and
 * isRedirecting stops overlapping errors from opening the login page twice.
 */
package pub.rh.rhai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import pub.rh.rhai.ui.auth.LoginActivity;

import retrofit2.HttpException;

/**
 * 网络错误文案与登录态纠偏。
 * 主线程显示 Toast；调用方可选择不由本工具展示 Toast。
 */
public class NetworkErrorHandler {
    private static final String TAG = "NetworkErrorHandler";
    /**
     * Bound to the main looper, so Toasts and activity starts posted from background threads run
     * on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context applicationContext;
    /**
     * Set while a redirect is pending and for 2 s after it starts; volatile so that reads on other
     * threads see the latest value.
     */
    private static volatile boolean isRedirecting = false;

    /**
     * A null context is ignored, keeping any previously stored application context.
     */
    public static void setApplicationContext(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    /**
     * 处理网络错误，根据错误类型与登录状态给出合适文案；
     * 仅当当前活动不是 LoginActivity 时自动跳转登录页。
     *
     * @param throwable 错误异常
     * @param context 上下文
     * @param showToast 是否由本工具展示 Toast
     * @return true 表示已触发跳转登录页
     */
    public static boolean handleNetworkError(Throwable throwable, Context context, boolean showToast) {
        if (throwable == null) {
            return false;
        }
        boolean isLoginPage = false;
        // Only an Activity can be the login page; an application context always counts as being
        // off the login page.
        if (context instanceof Activity) {
            isLoginPage = (context instanceof LoginActivity);
        }

        String errorMessage = null;
        boolean shouldRedirect = false;

        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            int code = httpException.code();
            // 401 and 403 request a redirect whatever the stored login state, except on the login
            // page (see below).
            if (code == 401 || code == 403) {
                shouldRedirect = true;
                errorMessage = "登录已过期，请重新登录";
            }
        }

        if (!shouldRedirect) {
            // Timeouts and unknown hosts are IOExceptions too, so they are tested first.
            if (throwable instanceof SocketTimeoutException) {
                // The stored application context is preferred, so the login check works even when
                // the caller passed null, provided one was set.
                Context ctx = applicationContext != null ? applicationContext : context;
                boolean isLoginStatus = SharedPreferencesUtil.isLoggedIn(ctx);
                // A timeout while logged in is treated as an expired session; on the login page or
                // when logged out, it only gets a retry message.
                if (isLoginStatus && !isLoginPage) {
                    shouldRedirect = true;
                    errorMessage = "请求超时，请重新登录";
                } else {
                    errorMessage = "请求超时，请稍后重试";
                }
            } else if (throwable instanceof UnknownHostException) {
                // An unknown host never redirects and only reports the connection problem.
                errorMessage = "网络连接失败，请检查网络设置";
            } else if (throwable instanceof IOException) {
                // While logged in and off the login page, any other I/O failure is treated as a
                // lost session: login data is cleared and the login page opens.
                Context ctx = applicationContext != null ? applicationContext : context;
                boolean isLoginStatus = SharedPreferencesUtil.isLoggedIn(ctx);
                if (isLoginStatus && !isLoginPage) {
                    shouldRedirect = true;
                    errorMessage = "网络请求失败，请重新登录";
                } else {
                    errorMessage = "网络连接失败，请检查网络设置";
                }
            }
        }

        // The login page never redirects to itself, even for 401 or 403; the error is shown there
        // as a message instead.
        if (isLoginPage) {
            shouldRedirect = false;
        }

        if (shouldRedirect) {
            // When both contexts are null, the redirect is skipped and the code falls through; the
            // final Toast also needs a context, so nothing is shown and false is returned.
            if (applicationContext != null || context != null) {
                Context finalContext = applicationContext != null ? applicationContext : context;
                // Login data is cleared before navigating, so isLoggedIn is already false when
                // LoginActivity starts, and later timeouts or I/O errors no longer redirect.
                SharedPreferencesUtil.clearLoginInfo(finalContext);
                if (showToast && finalContext != null) {
                    final String msg = errorMessage != null ? errorMessage : "登录已过期，请重新登录";
                    mainHandler.post(() -> Toast.makeText(finalContext, msg, Toast.LENGTH_SHORT).show());
                }
                redirectToLogin(finalContext);
                return true;
            }
        }

        if (showToast && errorMessage != null && context != null) {
            final Context toastContext = context;
            final String msg = errorMessage;
            // Non-redirect messages use the caller's context. An error type that matches no branch
            // leaves errorMessage null and shows nothing.
            mainHandler.post(() -> Toast.makeText(toastContext, msg, Toast.LENGTH_SHORT).show());
        }
        return false;
    }

    /**
     * Convenience overload that always shows the Toast.
     */
    public static boolean handleNetworkError(Throwable throwable, Context context) {
        return handleNetworkError(throwable, context, true);
    }

    /**
     * The flag check is synchronized, so two threads cannot both pass it and start two login
     * screens.
     */
    private static synchronized void redirectToLogin(Context context) {
        if (context == null || isRedirecting) {
            return;
        }
        isRedirecting = true;
        mainHandler.post(() -> {
            try {
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK is required when starting from an application context. CLEAR_TASK
                // removes the existing back stack, so back navigation cannot return to the screens
                // behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("from_logout", true);
                context.startActivity(intent);
                // The flag clears 2000 ms after the start, so further errors in that window are
                // absorbed; on failure it clears at once so the next error can try again.
                mainHandler.postDelayed(() -> isRedirecting = false, 2000);
            } catch (Exception e) {
                Log.e(TAG, "跳转到登录页失败: " + e.getMessage());
                isRedirecting = false;
            }
        });
    }

    /**
     * Clears the guard immediately instead of waiting for the 2 s timer, allowing the next
     * redirect at once.
     */
    public static void resetRedirectFlag() {
        isRedirecting = false;
    }
}
