/*
 * Builds a learning dashboard screen from four server requests that run strictly one after
 * another. checkLoginState reads the stored token and user, then starts loadDashboard. Each step's
 * callback starts the next step whether the request succeeded or failed: summary, then ability
 * progress, then prediction. When no plan id is known yet, the study plan list is fetched first.
 * The fields authToken, userId and planId are the state shared by these steps. Each response is
 * turned into formatted text for its own TextView, and the progress bar stays visible until the
 * prediction branch ends.
 */
package pub.rh.rhai.ui.learningdashboard;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.rh.rhai.R;
import pub.rh.rhai.model.LearningPrediction;
import pub.rh.rhai.model.StudyPlan;
import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 学习数据看板界面
 * 显示学习进度、准确率、能力变化、预测信息
 */
public class LearningDashboardActivity extends AppCompatActivity {
    
    /**
     * All view fields are bound in initViews and must be set before setupToolbar or any network
     * callback touches them.
     */
    private Toolbar toolbar;
    private TextView textTotalStudyMinutes;
    private TextView textCompletedTasks;
    private TextView textTotalQuestions;
    private TextView textAccuracyRate;
    private TextView textAccuracyTrend;
    private TextView textAbilityProgress;
    private TextView textPrediction;
    private TextView textConfidence;
    /**
     * Made visible when loadDashboard starts and hidden only by the callbacks of the prediction or
     * study plan requests, so it spans the whole request chain.
     */
    private ProgressBar progressBar;
    
    /**
     * After checkLoginState this always begins with "Bearer ", and that form is sent with every
     * request.
     */
    private String authToken;
    private Long userId;
    /**
     * Stays null until loadUserPlanAndPrediction picks a plan; once set, later prediction loads
     * skip the plan lookup.
     */
    private Long planId; // 学习计划ID，用于预测
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_dashboard);
        
        // initViews must run first because setupToolbar uses the toolbar field and checkLoginState
        // may start requests whose callbacks write to the views.
        initViews();
        setupToolbar();
        checkLoginState();
    }
    
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        textTotalStudyMinutes = findViewById(R.id.text_total_study_minutes);
        textCompletedTasks = findViewById(R.id.text_completed_tasks);
        textTotalQuestions = findViewById(R.id.text_total_questions);
        textAccuracyRate = findViewById(R.id.text_accuracy_rate);
        textAccuracyTrend = findViewById(R.id.text_accuracy_trend);
        textAbilityProgress = findViewById(R.id.text_ability_progress);
        textPrediction = findViewById(R.id.text_prediction);
        textConfidence = findViewById(R.id.text_confidence);
        progressBar = findViewById(R.id.progress_bar);
    }
    
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("学习数据看板");
        }
        
        // The navigation icon closes the screen, matching the home item handling in
        // onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
    
    private void checkLoginState() {
        // Without a login the screen closes before any request is made.
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        authToken = SharedPreferencesUtil.getToken(this);
        // A stored token such as "abc" becomes "Bearer abc". A token that already has the prefix
        // is kept unchanged.
        if (authToken == null || !authToken.startsWith("Bearer ")) {
            authToken = "Bearer " + (authToken == null ? "" : authToken);
        }
        
        User user = SharedPreferencesUtil.getUser(this);
        // A missing user or user id also closes the screen, because every request needs userId.
        if (user == null || user.getId() == null) {
            Toast.makeText(this, "用户信息缺失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        userId = user.getId();
        loadDashboard();
    }
    
    /**
     * 加载学习数据看板
     */
    private void loadDashboard() {
        if (authToken == null || userId == null) {
            return;
        }
        
        // Only this method shows the bar; it is hidden again at the end of the prediction branch.
        progressBar.setVisibility(View.VISIBLE);
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        Call<ApiResponse<ApiService.LearningDashboard>> call = apiService.getLearningDashboard(authToken, userId);
        
        call.enqueue(new Callback<ApiResponse<ApiService.LearningDashboard>>() {
            @Override
            public void onResponse(Call<ApiResponse<ApiService.LearningDashboard>> call, 
                                 Response<ApiResponse<ApiService.LearningDashboard>> response) {
                // Data is shown only if both the HTTP response and the API success flag are good
                // and data is present. Otherwise the summary views keep their layout text.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<ApiService.LearningDashboard> baseResponse = response.body();
                    if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                        ApiService.LearningDashboard dashboard = baseResponse.getData();
                        displayDashboard(dashboard);
                    }
                }
                // The next step runs in every case, so a failed summary does not block the ability
                // and prediction sections.
                loadAbilityProgress();
            }
            
            @Override
            public void onFailure(Call<ApiResponse<ApiService.LearningDashboard>> call, Throwable t) {
                loadAbilityProgress();
            }
        });
    }
    
    /**
     * 显示看板数据
     */
    private void displayDashboard(ApiService.LearningDashboard dashboard) {
        // 总学习时长
        Long totalMinutes = dashboard.getTotalStudyMinutes();
        // Null counts are shown as "0". Present minute totals go through formatMinutes for unit
        // conversion.
        textTotalStudyMinutes.setText(totalMinutes != null ? formatMinutes(totalMinutes) : "0");
        
        // 完成任务数
        Long completedTasks = dashboard.getCompletedTasksCount();
        textCompletedTasks.setText(completedTasks != null ? String.valueOf(completedTasks) : "0");
        
        // 总答题数
        Long totalQuestions = dashboard.getTotalQuestionsCount();
        textTotalQuestions.setText(totalQuestions != null ? String.valueOf(totalQuestions) : "0");
        
        // 准确率
        Double accuracyRate = dashboard.getAccuracyRate();
        if (accuracyRate != null) {
            // The rate is printed as given, with one decimal and a percent sign, for example 87.26
            // becomes "87.3%". The decimal separator follows the device locale.
            textAccuracyRate.setText(String.format(Locale.getDefault(), "%.1f%%", accuracyRate));
        } else {
            textAccuracyRate.setText("0%");
        }
        
        // 准确率趋势
        List<ApiService.AccuracyTrendPoint> trend = dashboard.getAccuracyTrend();
        if (trend != null && !trend.isEmpty()) {
            StringBuilder trendText = new StringBuilder();
            for (ApiService.AccuracyTrendPoint point : trend) {
                String date = point.getDate();
                Double rate = point.getAccuracyRate();
                // Points missing a date or rate are skipped. If every point is skipped, the view
                // ends up empty instead of showing the no-data message.
                if (date != null && rate != null) {
                    // 只显示日期的后半部分（月-日）
                    String shortDate = date.length() >= 10 ? date.substring(5, 10) : date;
                    trendText.append(shortDate).append(": ")
                            .append(String.format(Locale.getDefault(), "%.1f%%", rate))
                            .append("\n");
                }
            }
            // trim drops the newline left after the last entry.
            textAccuracyTrend.setText(trendText.toString().trim());
        } else {
            textAccuracyTrend.setText("暂无趋势数据");
        }
    }
    
    /**
     * 加载能力变化数据
     */
    private void loadAbilityProgress() {
        if (authToken == null || userId == null) {
            return;
        }
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        Call<ApiResponse<ApiService.AbilityProgress>> call = 
                apiService.getAbilityProgress(authToken, userId, null);
        
        call.enqueue(new Callback<ApiResponse<ApiService.AbilityProgress>>() {
            @Override
            public void onResponse(Call<ApiResponse<ApiService.AbilityProgress>> call, 
                                 Response<ApiResponse<ApiService.AbilityProgress>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<ApiService.AbilityProgress> baseResponse = response.body();
                    if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                        ApiService.AbilityProgress progress = baseResponse.getData();
                        displayAbilityProgress(progress);
                    }
                }
                // As with the summary, the chain continues to the prediction step even when this
                // request fails.
                loadPrediction();
            }
            
            @Override
            public void onFailure(Call<ApiResponse<ApiService.AbilityProgress>> call, Throwable t) {
                loadPrediction();
            }
        });
    }
    
    /**
     * 显示能力变化数据
     */
    private void displayAbilityProgress(ApiService.AbilityProgress progress) {
        Map<String, List<ApiService.AbilityProgressPoint>> modules = progress.getModules();
        if (modules != null && !modules.isEmpty()) {
            StringBuilder progressText = new StringBuilder();
            // Modules appear in the entry order of the returned map. Each module is a header line
            // followed by indented week and score lines.
            for (Map.Entry<String, List<ApiService.AbilityProgressPoint>> entry : modules.entrySet()) {
                String moduleName = entry.getKey();
                List<ApiService.AbilityProgressPoint> points = entry.getValue();
                progressText.append(moduleName).append("：\n");
                for (ApiService.AbilityProgressPoint point : points) {
                    String week = point.getWeek();
                    Double score = point.getEstimatedScore();
                    if (week != null && score != null) {
                        // Week labels are shortened in the same way as the trend dates.
                        String shortWeek = week.length() >= 10 ? week.substring(5, 10) : week;
                        progressText.append("  ").append(shortWeek).append(": ")
                                .append(String.format(Locale.getDefault(), "%.1f分", score))
                                .append("\n");
                    }
                }
                // A blank line separates modules; the final one is removed by the trim below.
                progressText.append("\n");
            }
            textAbilityProgress.setText(progressText.toString().trim());
        } else {
            textAbilityProgress.setText("暂无能力变化数据");
        }
    }
    
    /**
     * 加载预测信息
     */
    private void loadPrediction() {
        // 如果没有planId，先获取用户的第一个学习计划
        if (authToken == null || userId == null || planId == null) {
            // Fetches the plan list, stores the chosen plan id, and then calls back into this
            // method.
            loadUserPlanAndPrediction();
            return;
        }
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        Call<ApiResponse<LearningPrediction>> call = apiService.getPrediction(authToken, userId, planId);
        
        call.enqueue(new Callback<ApiResponse<LearningPrediction>>() {
            @Override
            public void onResponse(Call<ApiResponse<LearningPrediction>> call, 
                                 Response<ApiResponse<LearningPrediction>> response) {
                // This is the last step of the chain, so the bar is hidden on success and on
                // failure alike.
                progressBar.setVisibility(View.GONE);
                
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<LearningPrediction> baseResponse = response.body();
                    if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                        LearningPrediction prediction = baseResponse.getData();
                        displayPrediction(prediction);
                    }
                }
            }
            
            @Override
            public void onFailure(Call<ApiResponse<LearningPrediction>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * 加载用户学习计划并获取预测
     */
    private void loadUserPlanAndPrediction() {
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        Call<ApiResponse<List<StudyPlan>>> call = apiService.getUserStudyPlans(authToken, userId);
        
        call.enqueue(new Callback<ApiResponse<List<StudyPlan>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<StudyPlan>>> call, 
                                 Response<ApiResponse<List<StudyPlan>>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<StudyPlan>> baseResponse = response.body();
                    if (baseResponse.isSuccess() && baseResponse.getData() != null && 
                        !baseResponse.getData().isEmpty()) {
                        // 使用第一个学习计划
                        planId = baseResponse.getData().get(0).getId();
                        // planId is now set, so this call sends the prediction request itself.
                        loadPrediction();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // A successful but empty plan list ends the chain with an explanatory
                        // message instead of a prediction.
                        textPrediction.setText("暂无学习计划，无法进行预测");
                    }
                } else {
                    // On an HTTP error or empty body the prediction text keeps its layout content.
                    progressBar.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onFailure(Call<ApiResponse<List<StudyPlan>>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * 显示预测信息
     */
    private void displayPrediction(LearningPrediction prediction) {
        Double planCompletionRate = prediction.getPlanCompletionRate();
        Double predictedScore = prediction.getPredictedExamScore();
        Double confidenceLevel = prediction.getConfidenceLevel();
        
        // Both values are needed for the sentence, and each is rounded to a whole number. For
        // example, 72.6 and 85.4 are shown as 73% and 85 points.
        if (planCompletionRate != null && predictedScore != null) {
            String predictionText = String.format(Locale.getDefault(),
                    "您的计划完成度为%.0f%%，预计笔试得分可达%.0f分。",
                    planCompletionRate, predictedScore);
            textPrediction.setText(predictionText);
        } else {
            textPrediction.setText("暂无预测数据");
        }
        
        // Confidence is shown on its own, so it can appear even when the prediction sentence falls
        // back to the no-data text.
        if (confidenceLevel != null) {
            textConfidence.setText(String.format(Locale.getDefault(), "置信度：%.0f%%", confidenceLevel));
        } else {
            textConfidence.setText("置信度：--");
        }
    }
    
    /**
     * 格式化分钟数
     */
    private String formatMinutes(long minutes) {
        // Under 60 the bare number is returned with no unit. From 60 to 1439 it becomes hours with
        // one decimal, so 90 gives "1.5小时". From 1440 it becomes days, so 2160 gives "1.5天".
        if (minutes < 60) {
            return String.valueOf(minutes);
        } else if (minutes < 1440) {
            double hours = minutes / 60.0;
            return String.format(Locale.getDefault(), "%.1f小时", hours);
        } else {
            double days = minutes / 1440.0;
            return String.format(Locale.getDefault(), "%.1f天", days);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button closes the screen, the same as the toolbar navigation
        // listener.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
