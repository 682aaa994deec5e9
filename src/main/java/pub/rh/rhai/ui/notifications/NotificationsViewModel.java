/*
 * Holds the data for the user page and fetches it through RetrofitClient's ApiService, sending the
 * token as a Bearer header. When a reply has a 2xx code, a body, and isSuccess, its data is
 * published; when isSuccess is false, its message goes to errorMessage; a non-2xx code or an empty
 * body publishes a generic error instead. A transport failure publishes an error and pulses
 * shouldRedirectToLogin to true and then false. The getters expose read-only LiveData, so only
 * this class writes the values.
 */
package pub.rh.rhai.ui.notifications;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsViewModel extends ViewModel {

    /**
     * Set once in the constructor, and no method here changes it.
     */
    private final MutableLiveData<String> mText;
    private final MutableLiveData<User> userInfo;
    private final MutableLiveData<ApiService.StudyStats> studyStats;
    private final MutableLiveData<String> errorMessage;
    /**
     * Used as a one-shot signal, set to true and then false within the same failure callback.
     */
    private final MutableLiveData<Boolean> shouldRedirectToLogin;

    public NotificationsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("我的");
        
        userInfo = new MutableLiveData<>();
        studyStats = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        shouldRedirectToLogin = new MutableLiveData<>();
    }

    public LiveData<String> getText() {
        return mText;
    }
    
    public LiveData<User> getUserInfo() {
        return userInfo;
    }
    
    public LiveData<ApiService.StudyStats> getStudyStats() {
        return studyStats;
    }
    
    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }
    
    public LiveData<Boolean> getShouldRedirectToLogin() {
        return shouldRedirectToLogin;
    }
    
    public void loadUserInfo(String token) {
        // A missing token is reported as an error but, unlike a transport failure, does not
        // request a redirect.
        if (token == null || token.isEmpty()) {
            errorMessage.setValue("请先登录");
            return;
        }
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        Call<ApiResponse<User>> call = apiService.getUserProfile("Bearer " + token);
        call.enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                // A 2xx reply with no body takes the same branch as a non-2xx reply.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<User> apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        // getData may be null; the fragment's observer ignores null, so the screen
                        // stays as it was.
                        userInfo.setValue(apiResponse.getData());
                    } else {
                        errorMessage.setValue(apiResponse.getMessage());
                    }
                } else {
                    errorMessage.setValue("网络请求失败");
                }
            }
            
            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                // setValue delivers to active observers right away, so the fragment redirects on
                // true before false is stored; leaving true in place would redirect again for any
                // observer attached later.
                Log.e("NotificationsViewModel", "网络连接失败: " + t.getMessage(), t);
                errorMessage.setValue("网络连接失败，请检查网络！");
                // 请求失败时通知跳转到登录页
                shouldRedirectToLogin.setValue(true);
                shouldRedirectToLogin.setValue(false); // 重置状态
            }
        });
    }
    
    public void loadStudyStats(String token, Long userId) {
        // Returns quietly on missing input, posting no error, unlike loadUserInfo.
        if (token == null || token.isEmpty() || userId == null) {
            return;
        }
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        Call<ApiResponse<ApiService.StudyStats>> call = apiService.getStudyStats("Bearer " + token, userId);
        call.enqueue(new Callback<ApiResponse<ApiService.StudyStats>>() {
            @Override
            public void onResponse(Call<ApiResponse<ApiService.StudyStats>> call, 
                                 Response<ApiResponse<ApiService.StudyStats>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<ApiService.StudyStats> apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        studyStats.setValue(apiResponse.getData());
                    } else {
                        errorMessage.setValue(apiResponse.getMessage());
                    }
                } else {
                    errorMessage.setValue("网络请求失败");
                }
            }
            
            // Like loadUserInfo, a failed stats request also sends the user back to the login
            // page.
            @Override
            public void onFailure(Call<ApiResponse<ApiService.StudyStats>> call, Throwable t) {
                Log.e("NotificationsViewModel", "网络连接失败: " + t.getMessage(), t);
                errorMessage.setValue("网络连接失败，请检查网络！");
                // 请求失败时通知跳转到登录页
                shouldRedirectToLogin.setValue(true);
                shouldRedirectToLogin.setValue(false); // 重置状态
            }
        });
    }
}
