package pub.rh.rhai.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit instance of the app. Callbacks of enqueued calls run on the main thread,
 * and the Gson converter uses default Gson, so fields left null are omitted from request bodies.
 */
public class RetrofitClient {
    /**
     * The backend's address, by default the stand-in server on this machine. The system property
     * rhai.api.base_url overrides it; the tests point it at the server they start.
     */
    public static final String BASE_URL_PROPERTY = "rhai.api.base_url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private static RetrofitClient instance;

    private final String baseUrl;
    private final ApiService apiService;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // Some endpoints generate content behind a progress dialog, hence the long read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthErrorInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // Retrofit picks the main thread only on a Dalvik VM; naming it keeps the callbacks
                // there on any runtime.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /** The client for the current base URL; a changed setting gets a new client. */
    public static synchronized RetrofitClient getInstance() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClient(baseUrl);
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
