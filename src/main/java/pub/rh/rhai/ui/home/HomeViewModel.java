/*
 * Holds the state behind the diagnosis home screen as LiveData and fills it from three independent
 * server calls. loadUserDiagnosis fetches an existing diagnosis, submitDiagnosis sends a new one
 * built from form fields, and checkUserFullPlan reports whether the user owns a full plan,
 * together with that plan. All three read the saved token through SharedPreferencesUtil and add
 * the Bearer prefix when it is missing. Retrofit delivers the callbacks on the main thread on
 * Android, which setValue requires. Only the two diagnosis calls drive loading, and only a failed
 * submission pulses shouldRedirectToLogin.
 */
package pub.rh.rhai.ui.home;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import pub.rh.rhai.model.StudyPlan;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 智能备考诊断页ViewModel
 */
public class HomeViewModel extends AndroidViewModel {
    
    /**
     * Fixed page title, set once in the constructor.
     */
    private final MutableLiveData<String> mText;
    private final MutableLiveData<UserDiagnosis> diagnosisResult;
    private final MutableLiveData<String> errorMessage;
    private final MutableLiveData<Boolean> loading;
    /**
     * Starts as false so observers have a definite answer before checkUserFullPlan returns; every
     * path through that method sets it again.
     */
    private final MutableLiveData<Boolean> hasFullPlan;
    private final MutableLiveData<StudyPlan> fullPlan;
    /**
     * Navigation signal raised only when submitDiagnosis fails to reach the server; observers
     * should treat it as an event, not a lasting state.
     */
    private final MutableLiveData<Boolean> shouldRedirectToLogin;

    public HomeViewModel(@NonNull Application application) {
        super(application);
        mText = new MutableLiveData<>();
        mText.setValue("智能备考诊断");
        
        diagnosisResult = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        loading = new MutableLiveData<>();
        hasFullPlan = new MutableLiveData<>();
        hasFullPlan.setValue(false);
        fullPlan = new MutableLiveData<>();
        shouldRedirectToLogin = new MutableLiveData<>();
    }

    public LiveData<String> getText() {
        return mText;
    }

    public LiveData<UserDiagnosis> getDiagnosisResult() {
        return diagnosisResult;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Boolean> getHasFullPlan() {
        return hasFullPlan;
    }

    public LiveData<StudyPlan> getFullPlan() {
        return fullPlan;
    }

    public LiveData<Boolean> getShouldRedirectToLogin() {
        return shouldRedirectToLogin;
    }
    
    /**
     * Resets the result and the error so a reused screen does not show the previous diagnosis or
     * message again.
     */
    public void clearDiagnosisResult() {
        diagnosisResult.setValue(null);
        errorMessage.setValue(null);
    }
    
    /**
     * 加载用户诊断信息（不自动提交诊断，只显示当前诊断）
     */
    public void loadUserDiagnosis(Long userId) {
        // Null or non-positive ids return before loading is touched, so the spinner state stays as
        // it was.
        if (userId == null || userId <= 0) {
            return;
        }
        
        loading.setValue(true);
        Context context = getApplication().getApplicationContext();
        String token = SharedPreferencesUtil.getToken(context);
        
        // Without a token the call is skipped and loading is turned back off; no error is
        // reported, the same silent handling used for failures below.
        if (token == null || token.isEmpty()) {
            loading.setValue(false);
            return;
        }
        
        if (!token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        
        RetrofitClient.getInstance().getApiService()
            .getDiagnosis(token, userId)
            .enqueue(new Callback<ApiResponse<UserDiagnosis>>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse<UserDiagnosis>> call, 
                                     @NonNull Response<ApiResponse<UserDiagnosis>> response) {
                    // loading is cleared before any result is posted, so observers see the spinner
                    // end on every outcome.
                    loading.setValue(false);
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<UserDiagnosis> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            diagnosisResult.setValue(apiResponse.getData());
                        } else {
                            // Failures clear the error instead of setting one, so a missing
                            // diagnosis shows no message and diagnosisResult keeps its earlier
                            // value.
                            errorMessage.setValue(null);
                        }
                    } else {
                        errorMessage.setValue(null);
                    }
                }
                
                @Override
                public void onFailure(@NonNull Call<ApiResponse<UserDiagnosis>> call, @NonNull Throwable t) {
                    loading.setValue(false);
                    errorMessage.setValue(null);
                }
            });
    }
    
    /**
     * 提交诊断
     */
    public void submitDiagnosis(String targetPosition, String studyLevel, String majorBackground,
                               String educationLevel, String examType, String province,
                               int dailyStudyHours, String examDate) {
        // The fields are sent as given, with no checks, including a dailyStudyHours of 0.
        loading.setValue(true);
        
        // 构建诊断对象
        UserDiagnosis diagnosis = new UserDiagnosis();
        diagnosis.setTargetPosition(targetPosition);
        diagnosis.setStudyLevel(studyLevel);
        diagnosis.setMajorBackground(majorBackground);
        diagnosis.setEducationLevel(educationLevel);
        diagnosis.setExamType(examType);
        diagnosis.setProvince(province);
        diagnosis.setDailyStudyHours(dailyStudyHours);
        diagnosis.setExamDate(examDate);
        
        // 获取token（未登录时不带token）
        Context context = getApplication().getApplicationContext();
        // Guest submissions go through: the token stays null when the user is not logged in, and a
        // logged-in user with no stored token also ends up with null.
        String token = null;
        if (SharedPreferencesUtil.isLoggedIn(context)) {
            token = SharedPreferencesUtil.getToken(context);
            if (token != null && !token.startsWith("Bearer ")) {
                token = "Bearer " + token;
            }
        }
        
        // 提交诊断（如果未登录，传空字符串作为占位符）
        RetrofitClient.getInstance().getApiService()
            .submitDiagnosis(token != null ? token : "", diagnosis)
            .enqueue(new Callback<ApiResponse<UserDiagnosis>>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse<UserDiagnosis>> call, 
                                     @NonNull Response<ApiResponse<UserDiagnosis>> response) {
                    loading.setValue(false);
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<UserDiagnosis> apiResponse = response.body();
                        // Unlike loadUserDiagnosis, success posts getData as is, which may be
                        // null, and a server-side failure posts the server's own message.
                        if (apiResponse.isSuccess()) {
                            diagnosisResult.setValue(apiResponse.getData());
                        } else {
                            errorMessage.setValue(apiResponse.getMessage());
                        }
                    } else {
                        errorMessage.setValue("网络请求失败");
                    }
                }
                
                @Override
                public void onFailure(@NonNull Call<ApiResponse<UserDiagnosis>> call, @NonNull Throwable t) {
                    loading.setValue(false);
                    android.util.Log.e("HomeViewModel", "网络连接失败: " + t.getMessage(), t);
                    // 网络连接失败时，提示用户检查网络并跳转到登录页
                    errorMessage.setValue("网络连接失败，请检查网络！");
                    // A transport failure also erases the stored login data. The error message is
                    // posted before the redirect pulse, so observers already hold it when they
                    // navigate.
                    Context appContext = getApplication().getApplicationContext();
                    SharedPreferencesUtil.clearLoginInfo(appContext);
                    // 触发跳转登录页事件
                    shouldRedirectToLogin.setValue(true);
                    // Setting the flag back to false right away means observers that subscribe
                    // later, such as after a configuration change, do not receive a stale true.
                    shouldRedirectToLogin.setValue(false);
                }
            });
    }
    
    /**
     * 检查用户是否已有完整计划
     */
    public void checkUserFullPlan(Long userId) {
        // Invalid ids and missing tokens answer false at once without touching fullPlan, which
        // keeps whatever it held.
        if (userId == null || userId <= 0) {
            hasFullPlan.setValue(false);
            return;
        }
        
        Context context = getApplication().getApplicationContext();
        String token = SharedPreferencesUtil.getToken(context);
        if (token == null || token.isEmpty()) {
            hasFullPlan.setValue(false);
            return;
        }
        
        // 确保token格式正确
        if (!token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        
        RetrofitClient.getInstance().getApiService()
            .checkUserFullPlan(token, userId)
            .enqueue(new Callback<ApiResponse<ApiService.CheckFullPlanResponse>>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, 
                                     @NonNull Response<ApiResponse<ApiService.CheckFullPlanResponse>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<ApiService.CheckFullPlanResponse> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            boolean result = apiResponse.getData().isHasFullPlan();
                            android.util.Log.d("HomeViewModel", "检查完整计划结果: hasFullPlan = " + result);
                            hasFullPlan.setValue(result);
                            // fullPlan is set only when the server reports a plan and also
                            // includes it. If hasFullPlan is true but the plan is null, fullPlan
                            // is cleared, so observers cannot assume the two values agree.
                            if (result && apiResponse.getData().getPlan() != null) {
                                android.util.Log.d("HomeViewModel", "找到完整计划，计划ID = " + apiResponse.getData().getPlan().getId());
                                fullPlan.setValue(apiResponse.getData().getPlan());
                            } else {
                                android.util.Log.d("HomeViewModel", "没有找到完整计划信息");
                                fullPlan.setValue(null);
                            }
                        } else {
                            android.util.Log.d("HomeViewModel", "API返回失败: " + (apiResponse != null ? apiResponse.getMessage() : "null"));
                            hasFullPlan.setValue(false);
                            fullPlan.setValue(null);
                        }
                    } else {
                        android.util.Log.e("HomeViewModel", "HTTP请求失败: " + response.code());
                        hasFullPlan.setValue(false);
                        fullPlan.setValue(null);
                    }
                }
                
                @Override
                public void onFailure(@NonNull Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, @NonNull Throwable t) {
                    android.util.Log.e("HomeViewModel", "检查完整计划失败: " + t.getMessage());
                    // 失败时默认为false
                    hasFullPlan.setValue(false);
                    fullPlan.setValue(null);
                }
            });
    }

}
