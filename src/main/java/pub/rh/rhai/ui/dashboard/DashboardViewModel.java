/*
 * Loads today's study tasks for a student and sends task completion and task feedback through the
 * shared Retrofit API service, publishing the results as LiveData for the UI to observe. Each
 * public action sets loading to true, checks its arguments synchronously, then enqueues an
 * asynchronous call whose callback clears loading and posts data, a success message or an error.
 * The token and student id from the last accepted load are kept, so a successful completion or
 * feedback reloads the list by itself. Because setValue is used everywhere, all of these methods
 * must be called on the main thread.
 */
package pub.rh.rhai.ui.dashboard;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.List;

import pub.rh.rhai.model.StudyTask;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardViewModel extends ViewModel {

    private final MutableLiveData<String> mText;
    private final MutableLiveData<List<StudyTask>> todayTasks;
    private final MutableLiveData<String> errorMessage;
    private final MutableLiveData<String> successMessage;
    private final MutableLiveData<Boolean> loading;
    /**
     * Set true and then straight back to false on a connection failure, so only observers active
     * at that moment see true; an observer that attaches later receives false and does not
     * redirect again.
     */
    private final MutableLiveData<Boolean> shouldRedirectToLogin;

    /**
     * Both stay null until loadTodayTasks passes its checks; until then, a successful completion
     * or feedback posts its message but does not refresh the list.
     */
    private String lastAuthToken;
    private Long lastUserId;

    public DashboardViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("今日学习任务");
        todayTasks = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        successMessage = new MutableLiveData<>();
        loading = new MutableLiveData<>();
        shouldRedirectToLogin = new MutableLiveData<>();
    }

    public LiveData<String> getText() {
        return mText;
    }

    public LiveData<List<StudyTask>> getTodayTasks() {
        return todayTasks;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<String> getSuccessMessage() {
        return successMessage;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Boolean> getShouldRedirectToLogin() {
        return shouldRedirectToLogin;
    }

    /**
     * A null or empty token or a null student id clears the list to empty and posts an error
     * without any network call; in that case the saved refresh parameters are left unchanged.
     */
    public void loadTodayTasks(String authToken, Long studentId) {
        loading.setValue(true);
        
        // 检查登录状态
        if (authToken == null || authToken.isEmpty() || studentId == null) {
            loading.setValue(false);
            todayTasks.setValue(Collections.emptyList());
            errorMessage.setValue("请先登录后查看学习任务");
            return;
        }
        
        // 保存参数用于刷新
        this.lastAuthToken = authToken;
        this.lastUserId = studentId;
        
        // 通过API获取今日任务
        Call<ApiResponse<List<StudyTask>>> call = RetrofitClient.getInstance()
                .getApiService().getTodayTasks(authToken, studentId);
        
        call.enqueue(new Callback<ApiResponse<List<StudyTask>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<StudyTask>>> call, Response<ApiResponse<List<StudyTask>>> response) {
                loading.setValue(false);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<StudyTask>> apiResponse = response.body();
                    // When the server reports failure, only the message is posted and the
                    // previously shown list stays in place.
                    if (apiResponse.isSuccess()) {
                        // The list is posted as returned, with no null check.
                        todayTasks.setValue(apiResponse.getData());
                    } else {
                        errorMessage.setValue(apiResponse.getMessage());
                    }
                } else {
                    // A non-2xx status or an empty body ends here with a generic error and, unlike
                    // onFailure, no login redirect signal.
                    errorMessage.setValue("网络请求失败");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<StudyTask>>> call, Throwable t) {
                loading.setValue(false);
                Log.e("DashboardViewModel", "网络连接失败: " + t.getMessage(), t);
                errorMessage.setValue("网络连接失败，请检查网络！");
                // The true-then-false pair makes this a one-shot signal; with only the true value,
                // the redirect would repeat whenever an observer re-attached.
                shouldRedirectToLogin.setValue(true);
                shouldRedirectToLogin.setValue(false); // 重置状态
            }
        });
    }

    /**
     * actualMinutes is not checked and may be null inside the request. Unlike loadTodayTasks, the
     * guard does not touch the task list.
     */
    public void completeTask(String authToken, Long taskId, Integer actualMinutes) {
        loading.setValue(true);
        
        if (authToken == null || authToken.isEmpty() || taskId == null) {
            loading.setValue(false);
            errorMessage.setValue("任务处理失败：登录状态无效");
            return;
        }
        
        ApiService.CompleteTaskRequest request = new ApiService.CompleteTaskRequest(actualMinutes);
        
        Call<ApiResponse<StudyTask>> call = RetrofitClient.getInstance()
                .getApiService().completeTask(authToken, taskId, request);
        
        call.enqueue(new Callback<ApiResponse<StudyTask>>() {
            @Override
            public void onResponse(Call<ApiResponse<StudyTask>> call, Response<ApiResponse<StudyTask>> response) {
                loading.setValue(false);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<StudyTask> apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        successMessage.setValue("任务完成！");
                        // 刷新任务列表
                        if (lastAuthToken != null && lastUserId != null) {
                            // Reloads with the saved token, not the authToken passed to
                            // completeTask. The nested load sets loading back to true, so
                            // observers see loading go true, false, true, false.
                            loadTodayTasks(lastAuthToken, lastUserId);
                        }
                    } else {
                        errorMessage.setValue(apiResponse.getMessage());
                    }
                } else {
                    errorMessage.setValue("网络请求失败");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<StudyTask>> call, Throwable t) {
                loading.setValue(false);
                Log.e("DashboardViewModel", "网络连接失败: " + t.getMessage(), t);
                errorMessage.setValue("网络连接失败，请检查网络！");
                shouldRedirectToLogin.setValue(true);
                shouldRedirectToLogin.setValue(false); // 重置状态
            }
        });
    }

    /**
     * Only the token, the task id and feedbackType are required; difficultyLevel and feedbackText
     * may be null and are passed through unchanged.
     */
    public void submitTaskFeedback(String authToken, Long taskId, String feedbackType, 
                                 Integer difficultyLevel, String feedbackText) {
        loading.setValue(true);
        
        if (authToken == null || authToken.isEmpty() || taskId == null || feedbackType == null) {
            loading.setValue(false);
            errorMessage.setValue("反馈提交失败：登录状态无效");
            return;
        }
        
        // The third constructor argument is always null in this call.
        ApiService.TaskFeedback feedback = new ApiService.TaskFeedback(
            feedbackType, difficultyLevel, null, feedbackText);
            
        Call<ApiResponse<StudyTask>> call = RetrofitClient.getInstance()
                .getApiService().submitTaskFeedback(authToken, taskId, feedback);
        
        call.enqueue(new Callback<ApiResponse<StudyTask>>() {
            @Override
            public void onResponse(Call<ApiResponse<StudyTask>> call, Response<ApiResponse<StudyTask>> response) {
                loading.setValue(false);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<StudyTask> apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        successMessage.setValue("反馈提交成功！");
                        // 刷新任务列表
                        if (lastAuthToken != null && lastUserId != null) {
                            // Same refresh path as after a completion: it only runs after a
                            // successful load, and it uses the saved parameters.
                            loadTodayTasks(lastAuthToken, lastUserId);
                        }
                    } else {
                        errorMessage.setValue(apiResponse.getMessage());
                    }
                } else {
                    errorMessage.setValue("网络请求失败");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<StudyTask>> call, Throwable t) {
                loading.setValue(false);
                Log.e("DashboardViewModel", "网络连接失败: " + t.getMessage(), t);
                errorMessage.setValue("网络连接失败，请检查网络！");
                // The same one-shot login signal as in the other two failure callbacks.
                shouldRedirectToLogin.setValue(true);
                shouldRedirectToLogin.setValue(false); // 重置状态
            }
        });
    }
}
