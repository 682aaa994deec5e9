package pub.rh.rhai.network;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import pub.rh.rhai.util.NetworkErrorHandler;
import retrofit2.HttpException;

/**
 * Watches every reply for 401/403: the session is gone, so NetworkErrorHandler clears the login and
 * opens the login page. auth/* calls are left alone, since the login screens read those replies
 * themselves. Nothing happens until LoginActivity has set the application context.
 */
public class AuthErrorInterceptor implements Interceptor {
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        int code = response.code();
        if ((code == 401 || code == 403) && applicationContext != null
                && !chain.request().url().encodedPath().contains("/auth/")) {
            retrofit2.Response<?> error = retrofit2.Response.error(code, ResponseBody.create(null, ""));
            NetworkErrorHandler.handleNetworkError(new HttpException(error), applicationContext);
        }
        return response;
    }
}
