/*
 * Requests an SMS verification code from the server for a phone number and a scene, and reports
 * the reply only as a toast, so callers get no result back. One static method builds the request,
 * enqueues it on the app's shared Retrofit client and turns each outcome into one toast.
 */
package pub.rh.rhai.ui.profile;

import android.content.Context;
import android.widget.Toast;

import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The SMS code request shared by the change-password and edit-profile screens. */
final class SmsCodes {

    /**
     * No instances; send is the only entry point.
     */
    private SmsCodes() {
    }

    /** Asks the server to send a code for scene to phone and toasts the outcome on context. */
    static void send(Context context, String phone, String scene) {
        // The shared client's base URL decides which server gets the request.
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        apiService.sendSmsCode(new ApiService.SmsSendCodeRequest(phone, scene))
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        // A non-2xx status or an empty body gives the generic failure toast,
                        // whatever the server sent.
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<Void> apiResponse = response.body();
                            // A fixed confirmation on success; otherwise the server's own message,
                            // such as a refusal for that phone or scene.
                            Toast.makeText(context,
                                    apiResponse.isSuccess() ? "验证码已发送" : apiResponse.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                        // Reached when no HTTP answer arrived at all.
                        Toast.makeText(context, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
