/*
 * Shows the study dashboard: today's tasks come from DashboardViewModel through LiveData, are
 * counted into a summary line and narrowed by the selected filter chip before reaching
 * StudyTaskAdapter. A chain of network checks decides what the prompt button shows. A missing
 * diagnosis shows a full-screen diagnosis prompt. A diagnosis with no full plan leads to a trial
 * or unlock banner above the task list. An active full plan shows the today-focus panel.
 * ensureLoginState must succeed before any request, because it is the only place that fills
 * authToken and userId. onDestroyView clears binding, so every async callback checks binding
 * before touching views.
 */
package pub.rh.rhai.ui.dashboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.databinding.FragmentDashboardBinding;
import pub.rh.rhai.model.StudyTask;
import pub.rh.rhai.model.TodayFocusResponse;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.ui.auth.LoginActivity;
import pub.rh.rhai.ui.learningdashboard.LearningDashboardActivity;
import pub.rh.rhai.ui.learningresource.LearningMaterialActivity;
import pub.rh.rhai.ui.learningresource.LearningMaterialDetailActivity;
import pub.rh.rhai.ui.learningresource.MicroCourseActivity;
import pub.rh.rhai.ui.learningresource.MicroCourseDetailActivity;
import pub.rh.rhai.ui.learningresource.QuestionBankActivity;
import pub.rh.rhai.ui.learningresource.QuestionPracticeActivity;
import pub.rh.rhai.ui.plan.ModulePriorityActivity;
import pub.rh.rhai.ui.plan.StudyPlanListActivity;
import pub.rh.rhai.ui.recommendedcourse.RecommendedCourseActivity;
import pub.rh.rhai.ui.weeklyreport.WeeklyReportActivity;
import pub.rh.rhai.ui.wrongquestion.WrongQuestionActivity;
import pub.rh.rhai.util.ConversionPaymentHelper;
import pub.rh.rhai.util.FunnelTracker;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment extends Fragment {

    private FragmentDashboardBinding binding;
    private DashboardViewModel dashboardViewModel;
    private StudyTaskAdapter taskAdapter;
    
    /**
     * authToken and userId are written only by ensureLoginState after it finds a stored login.
     * They therefore hold the credentials from the most recent successful check, and every request
     * method runs that check before reading them.
     */
    private String authToken;
    private Long userId;
    /**
     * Holds the unfiltered task list from the last LiveData delivery. It is cleared and refilled
     * in place, so updateSummary and applyFilter always read the same, latest data.
     */
    private final List<StudyTask> allTasks = new ArrayList<>();
    /**
     * Holds one of the FILTER_* values. The initial literal equals FILTER_ALL, so a new view shows
     * every task until a chip is picked.
     */
    private String currentFilter = "ALL";

    // 用户诊断信息
    private UserDiagnosis latestDiagnosis;
    
    // 当前正在执行的完整计划ID
    private Long activeFullPlanId;
    
    /**
     * Request code for the module priority screen. onActivityResult matches it to reload tasks and
     * the focus text when that screen returns RESULT_OK.
     */
    private static final int REQ_MODULE_PRIORITY = 2201;
    private static final String FILTER_ALL = "ALL";
    private static final String FILTER_STUDY = "STUDY";
    private static final String FILTER_PRACTICE = "PRACTICE";
    private static final String FILTER_REVIEW = "REVIEW";
    private static final String FILTER_EXAM = "EXAM";
    /**
     * Feedback type codes sent to the view model. The feedback dialog also compares them with a
     * task's last feedback type to choose the preselected radio button.
     */
    private static final String FEEDBACK_TOO_EASY = "TOO_EASY";
    private static final String FEEDBACK_TOO_HARD = "TOO_HARD";
    private static final String FEEDBACK_JUST_RIGHT = "JUST_RIGHT";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view model and binding must exist before setupUI and setupObservers run, since both
        // read these fields. refreshTodayTasks only starts the load; the tasks arrive later
        // through the observer set up in setupObservers.
        dashboardViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
        binding = FragmentDashboardBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        setupUI();
        setupObservers();
        refreshTodayTasks();
        return root;
    }

    private void setupUI() {
        // setupUI wires every click listener and the filter chips. It also starts the diagnosis,
        // full plan and reminder requests, so those run each time the view is created, and
        // onResume may run them again right after.
        binding.recyclerViewTasks.setLayoutManager(new LinearLayoutManager(getContext()));
        taskAdapter = new StudyTaskAdapter();
        binding.recyclerViewTasks.setAdapter(taskAdapter);

        // The refresh button reloads only the task list. Prompt, plan and badge states are left as
        // they are.
        binding.btnRefresh.setOnClickListener(v -> refreshTodayTasks());
        
        // 提醒按钮
        binding.btnReminders.setOnClickListener(v -> showReminders());
        
        // 功能按钮
        binding.btnWrongQuestions.setOnClickListener(v -> openWrongQuestions());
        binding.btnWeeklyReport.setOnClickListener(v -> openWeeklyReport());
        binding.btnMicroCourse.setOnClickListener(v -> openMicroCourse());
        binding.btnRecommendedCourse.setOnClickListener(v -> openRecommendedCourses());
        binding.btnQuestionBank.setOnClickListener(v -> openQuestionBank());
        binding.btnLearningMaterial.setOnClickListener(v -> openLearningMaterial());
        // Opens the plan list screen. checkUserFullPlan shows this button only when the server
        // reports a full plan.
        binding.btnMyStudyPlan.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), StudyPlanListActivity.class);
            startActivity(intent);
        });
        binding.btnAdjustModulePriority.setOnClickListener(v -> {
            // activeFullPlanId is filled only after loadActiveFullPlanFocus succeeds. Until then
            // the priority screen cannot be opened, because it needs a plan id.
            if (activeFullPlanId == null) {
                Toast.makeText(getContext(), "暂无完整计划", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getContext(), ModulePriorityActivity.class);
            intent.putExtra("planId", activeFullPlanId);
            startActivityForResult(intent, REQ_MODULE_PRIORITY);
        });
        
        // 提示信息按钮
        binding.btnPrompt.setOnClickListener(v -> {
            Log.e("DashboardFragment", "提示信息按钮被点击");
            String buttonText = binding.btnPrompt.getText().toString();
            Log.e("DashboardFragment", "按钮文本: " + buttonText);
            
            if (buttonText.contains("智能备考诊断")) {
                // 跳转到首页的智能备考诊断页
                Log.e("DashboardFragment", "准备跳转到首页的智能备考诊断页");
                Intent intent = new Intent(getContext(), pub.rh.rhai.MainActivity.class);
                intent.putExtra("navigateToDiagnosis", true);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance in the back
                // stack. It delivers this intent to that instance instead of creating another, and
                // the navigateToDiagnosis extra tells it which page to show.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    startActivity(intent);
                    Log.e("DashboardFragment", "已启动MainActivity");
                } catch (Exception e) {
                    Log.e("DashboardFragment", "启动MainActivity失败: " + e.getMessage());
                    e.printStackTrace();
                }
            } else if (buttonText.contains("解锁") || buttonText.contains("开通") || buttonText.contains("体验")) {
                // 跳转到支付订单页
                Log.e("DashboardFragment", "准备跳转到支付订单页");
                // This does not open payment directly. checkAndNavigateToPayment first asks the
                // server whether a full plan already exists.
                checkAndNavigateToPayment();
            }
        });

        // 检查是否有诊断
        checkDiagnosis();
        
        // 检查是否有完整计划
        checkUserFullPlan();
        
        // 加载未读提醒数量
        loadUnreadReminderCount();

        // The complete and feedback actions check login first, because both dialogs end in a view
        // model call that needs authToken. Selecting a task and the primary action go to the
        // detail dialog or resource opening, which apply their own checks.
        taskAdapter.setTaskActionListener(new StudyTaskAdapter.TaskActionListener() {
            @Override
            public void onTaskSelected(StudyTask task) {
                showTaskDetail(task);
            }

            @Override
            public void onPrimaryAction(StudyTask task) {
                handlePrimaryAction(task);
            }

            @Override
            public void onCompleteTask(StudyTask task) {
                if (!ensureLoginState()) {
                    return;
                }
                showCompleteTaskDialog(task);
            }

            @Override
            public void onFeedback(StudyTask task) {
                if (!ensureLoginState()) {
                    return;
                }
                showFeedbackDialog(task);
            }

            @Override
            public void onResourceClicked(StudyTask task, StudyTask.ResourceItem resource) {
                openResource(task, resource);
            }
        });

        // An empty selection checks the All chip again, which fires this listener once more with
        // that chip's id. Only the first checked id is used. Any id that matches no known chip
        // falls back to FILTER_ALL before applyFilter runs.
        binding.chipGroupFilters.setOnCheckedStateChangeListener((group, checkedIds) -> {
            if (checkedIds == null || checkedIds.isEmpty()) {
                group.check(binding.chipFilterAll.getId());
                return;
            }
            int checkedId = checkedIds.get(0);
            if (checkedId == binding.chipFilterStudy.getId()) {
                currentFilter = FILTER_STUDY;
            } else if (checkedId == binding.chipFilterPractice.getId()) {
                currentFilter = FILTER_PRACTICE;
            } else if (checkedId == binding.chipFilterReview.getId()) {
                currentFilter = FILTER_REVIEW;
            } else if (checkedId == binding.chipFilterExam.getId()) {
                currentFilter = FILTER_EXAM;
            } else {
                currentFilter = FILTER_ALL;
            }
            applyFilter();
        });
    }

    private void setupObservers() {
        // Observers use the view lifecycle owner, so they stop when the view is destroyed and
        // attach again with the new view. A null task list is treated as empty, so the summary
        // shows all zeros.
        dashboardViewModel.getTodayTasks().observe(getViewLifecycleOwner(), tasks -> {
            allTasks.clear();
            if (tasks != null) {
                allTasks.addAll(tasks);
            }
            updateSummary();
            applyFilter();
            
            // 如果有任务数据，重置按钮显示状态
            if (binding != null && !allTasks.isEmpty() && binding.recyclerViewTasks.getVisibility() != View.VISIBLE) {
                binding.btnPrompt.setVisibility(View.GONE);
                binding.recyclerViewTasks.setVisibility(View.VISIBLE);
            }
        });

        // 监听错误信息
        dashboardViewModel.getErrorMessage().observe(getViewLifecycleOwner(), errorMessage -> {
            if (errorMessage != null && getContext() != null) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

        dashboardViewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> {
            // While a load runs, the progress bar shows and refresh is disabled, so the button
            // cannot start a second overlapping load.
            binding.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            binding.btnRefresh.setEnabled(!isLoading);
        });

        // 监听操作成功消息
        dashboardViewModel.getSuccessMessage().observe(getViewLifecycleOwner(), successMessage -> {
            if (successMessage != null && getContext() != null) {
                Toast.makeText(getContext(), successMessage, Toast.LENGTH_SHORT).show();
            }
        });
        
        // 监听登录跳转
        dashboardViewModel.getShouldRedirectToLogin().observe(getViewLifecycleOwner(), shouldRedirect -> {
            // A null value or false is ignored. Only an explicit true from the view model triggers
            // the logout path.
            if (shouldRedirect != null && shouldRedirect) {
                redirectToLogin();
            }
        });
    }
    
    /**
     * Clears the stored login so later ensureLoginState calls fail. NEW_TASK with CLEAR_TASK makes
     * the login screen the root of a fresh task, dropping the existing activity stack. The host
     * activity is finished too, unless it is already finishing.
     */
    private void redirectToLogin() {
        if (getContext() != null) {
            // 清除登录信息
            SharedPreferencesUtil.clearLoginInfo(getContext());
            
            // 跳转到登录页面
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from_logout", true);
            startActivity(intent);
            
            // 关闭当前Activity
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    /**
     * The detail dialog's complete callback goes through the same login check and completion
     * dialog as the list's complete action. Both paths therefore validate minutes the same way.
     */
    private void showTaskDetail(StudyTask task) {
        if (getContext() == null) {
            return;
        }
        TaskDetailDialog dialog = new TaskDetailDialog(getContext(), task);
        dialog.setOnCompleteListener(() -> {
            if (!ensureLoginState()) {
                return;
            }
            showCompleteTaskDialog(task);
        });
        dialog.show();
    }

    private void handlePrimaryAction(StudyTask task) {
        // If no resource can be picked from the task's links, the detail dialog opens instead.
        StudyTask.ResourceItem resource = pickPrimaryResource(task);
        if (resource != null) {
            openResource(task, resource);
        } else {
            showTaskDetail(task);
        }
    }

    /**
     * Uses the parsed ResourceLinks first. If they are absent, it parses the raw resources JSON
     * with Gson, and a parse error leaves links null so the method returns null.
     */
    private StudyTask.ResourceItem pickPrimaryResource(StudyTask task) {
        StudyTask.ResourceLinks links = task.getResourceLinks();
        if (links == null && task.getResources() != null) {
            try {
                links = new Gson().fromJson(task.getResources(), StudyTask.ResourceLinks.class);
            } catch (Exception ignored) {
            }
        }

        if (links == null) {
            return null;
        }

        // A null task type counts as STUDY. STUDY prefers the first video, PRACTICE the first
        // practice item and REVIEW the first article. Any other type, such as EXAM, or a preferred
        // list that is empty, falls through to the fixed order: videos, then articles, then
        // practice.
        String type = task.getTaskType() != null ? task.getTaskType() : "STUDY";
        
        if ("STUDY".equals(type)) {
            if (links.getVideos() != null && !links.getVideos().isEmpty()) {
                return links.getVideos().get(0);
            }
        } else if ("PRACTICE".equals(type)) {
            if (links.getPractice() != null && !links.getPractice().isEmpty()) {
                return links.getPractice().get(0);
            }
        } else if ("REVIEW".equals(type)) {
            if (links.getArticles() != null && !links.getArticles().isEmpty()) {
                return links.getArticles().get(0);
            }
        }

        // Example: a PRACTICE task with no practice items but one video and one article returns
        // the first video, because videos are checked first here.
        if (links.getVideos() != null && !links.getVideos().isEmpty()) {
            return links.getVideos().get(0);
        }
        if (links.getArticles() != null && !links.getArticles().isEmpty()) {
            return links.getArticles().get(0);
        }
        if (links.getPractice() != null && !links.getPractice().isEmpty()) {
            return links.getPractice().get(0);
        }

        return null;
    }

    /**
     * Returns true once it has started an activity, and false when neither the bound id nor the
     * deeplink could be used. openResource then asks the server for the content instead.
     */
    private boolean tryOpenBoundResource(StudyTask.ResourceItem resource) {
        String resourceType = resource.getResourceType();
        Long resourceId = resource.getResourceId();
        String deeplink = resource.getDeeplink();

        // 优先按 resourceType + resourceId 打开
        if (resourceId != null && resourceId > 0 && resourceType != null) {
            switch (resourceType) {
                case "MICRO_COURSE":
                    Intent courseIntent = new Intent(getContext(), MicroCourseDetailActivity.class);
                    courseIntent.putExtra("courseId", resourceId);
                    startActivity(courseIntent);
                    return true;
                case "LEARNING_MATERIAL":
                    Intent materialIntent = new Intent(getContext(), LearningMaterialDetailActivity.class);
                    materialIntent.putExtra("materialId", resourceId);
                    startActivity(materialIntent);
                    return true;
                case "QUESTION_BANK":
                    Intent practiceIntent = new Intent(getContext(), QuestionPracticeActivity.class);
                    practiceIntent.putExtra("bankId", resourceId);
                    practiceIntent.putExtra("bankName", resource.getTitle());
                    startActivity(practiceIntent);
                    return true;
                default:
                    break;
            }
        }

        // 其次按 deeplink 解析打开（格式：rhai://type/id?query）
        if (deeplink != null && deeplink.startsWith("rhai://")) {
            try {
                if (deeplink.startsWith("rhai://micro-course/")) {
                    String tail = deeplink.substring("rhai://micro-course/".length());
                    long id = Long.parseLong(tail.split("[?]")[0]);
                    Intent intent = new Intent(getContext(), MicroCourseDetailActivity.class);
                    intent.putExtra("courseId", id);
                    startActivity(intent);
                    return true;
                } else if (deeplink.startsWith("rhai://learning-material/")) {
                    String tail = deeplink.substring("rhai://learning-material/".length());
                    long id = Long.parseLong(tail.split("[?]")[0]);
                    Intent intent = new Intent(getContext(), LearningMaterialDetailActivity.class);
                    intent.putExtra("materialId", id);
                    startActivity(intent);
                    return true;
                } else if (deeplink.startsWith("rhai://question-bank/")) {
                    String tail = deeplink.substring("rhai://question-bank/".length());
                    long id = Long.parseLong(tail.split("[?]")[0]);
                    Intent intent = new Intent(getContext(), QuestionPracticeActivity.class);
                    intent.putExtra("bankId", id);
                    intent.putExtra("bankName", resource.getTitle());
                    startActivity(intent);
                    return true;
                } else if (deeplink.startsWith("rhai://wrong-questions")) {
                    Intent intent = new Intent(getContext(), WrongQuestionActivity.class);
                    startActivity(intent);
                    return true;
                } else if (deeplink.startsWith("rhai://question-practice")) {
                    Intent intent = new Intent(getContext(), QuestionBankActivity.class);
                    startActivity(intent);
                    return true;
                }
            } catch (Exception parsingError) {
                // ignore and fallback
            }
        }

        return false;
    }

    private void openResource(pub.rh.rhai.model.StudyTask task, pub.rh.rhai.model.StudyTask.ResourceItem resource) {
        // Covers a null resource and a fragment that is no longer attached. Login is checked after
        // that, because both the bound-resource and generated-resource paths need a valid session.
        if (resource == null || getContext() == null) {
            Toast.makeText(getContext(), "资源信息不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ensureLoginState()) return;

        if (tryOpenBoundResource(resource)) {
            return;
        }

        // The generated-resource request is keyed by resource.getType(), not by the
        // getResourceType() that tryOpenBoundResource uses. Null text fields are sent as empty
        // strings, except a missing title, which gets a placeholder.
        String title = resource.getTitle() != null ? resource.getTitle() : "未命名资源";
        String resourceType = resource.getType() != null ? resource.getType() : "";
        String taskTitle = task.getTaskTitle() != null ? task.getTaskTitle() : "";
        String taskType = task.getTaskType() != null ? task.getTaskType() : "";
        String taskDescription = task.getTaskDescription() != null ? task.getTaskDescription() : "";

        // The progress dialog cannot be cancelled by the user. Each callback below and the
        // unsupported-type branch dismiss it, so it always closes whatever the outcome.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载资源内容，请稍候...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        pub.rh.rhai.network.ApiService.ResourceRequest request = new pub.rh.rhai.network.ApiService.ResourceRequest(
                title, resourceType, taskTitle, taskType, taskDescription, task.getQuestionCount());

        // Locale.ROOT keeps lowercasing independent of the device language. For example, under a
        // Turkish locale "VIDEO" would lowercase with a dotless i and miss the "video" case.
        // "note" shares the article endpoint, and "exercise" shares the practice endpoint.
        switch (resourceType.toLowerCase(Locale.ROOT)) {
            case "video":
                apiService.getOrGenerateVideoResource(authToken, request).enqueue(new Callback<ApiResponse<pub.rh.rhai.model.MicroCourse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<pub.rh.rhai.model.MicroCourse>> call, Response<ApiResponse<pub.rh.rhai.model.MicroCourse>> response) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<pub.rh.rhai.model.MicroCourse> res = response.body();
                            // The HTTP call can succeed while the API reports failure. In that
                            // case the server's message is shown and no screen opens.
                            if (res.isSuccess() && res.getData() != null) {
                                Intent intent = new Intent(getContext(), MicroCourseDetailActivity.class);
                                intent.putExtra("courseId", res.getData().getId());
                                startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<ApiResponse<pub.rh.rhai.model.MicroCourse>> call, Throwable t) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        Log.e("DashboardFragment", "网络连接失败: " + t.getMessage(), t);
                        Toast.makeText(getContext(), "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "article":
            case "note":
                apiService.getOrGenerateArticleResource(authToken, request).enqueue(new Callback<ApiResponse<pub.rh.rhai.model.LearningMaterial>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<pub.rh.rhai.model.LearningMaterial>> call, Response<ApiResponse<pub.rh.rhai.model.LearningMaterial>> response) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<pub.rh.rhai.model.LearningMaterial> res = response.body();
                            if (res.isSuccess() && res.getData() != null) {
                                Intent intent = new Intent(getContext(), LearningMaterialDetailActivity.class);
                                intent.putExtra("materialId", res.getData().getId());
                                startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<ApiResponse<pub.rh.rhai.model.LearningMaterial>> call, Throwable t) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        Log.e("DashboardFragment", "网络连接失败: " + t.getMessage(), t);
                        Toast.makeText(getContext(), "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "exercise":
            case "practice":
                apiService.getOrGeneratePracticeResource(authToken, request).enqueue(new Callback<ApiResponse<pub.rh.rhai.model.QuestionBank>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<pub.rh.rhai.model.QuestionBank>> call, Response<ApiResponse<pub.rh.rhai.model.QuestionBank>> response) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<pub.rh.rhai.model.QuestionBank> res = response.body();
                            if (res.isSuccess() && res.getData() != null) {
                                // The bank name is passed along with the id so the practice screen
                                // receives a title. Here it comes from the returned bank, not from
                                // the resource title.
                                pub.rh.rhai.model.QuestionBank bank = res.getData();
                                Intent intent = new Intent(getContext(), QuestionPracticeActivity.class);
                                intent.putExtra("bankId", bank.getId());
                                intent.putExtra("bankName", bank.getBankName());
                                startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<ApiResponse<pub.rh.rhai.model.QuestionBank>> call, Throwable t) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        Log.e("DashboardFragment", "网络连接失败: " + t.getMessage(), t);
                        Toast.makeText(getContext(), "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                // An unknown or empty type makes no request, so the dialog shown above must be
                // closed here.
                if (progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(getContext(), "暂不支持该类型资源", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showCompleteTaskDialog(StudyTask task) {
        if (getContext() == null) {
            return;
        }
        // Pre-fills the field with the estimated minutes only when that value is positive. Moving
        // the cursor to the end lets the user edit the number directly.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_task_complete, null);
        TextInputEditText inputActualMinutes = dialogView.findViewById(R.id.input_actual_minutes);
        
        // 预填充预计时长
        if (task.getEstimatedMinutes() != null && task.getEstimatedMinutes() > 0) {
            inputActualMinutes.setText(String.valueOf(task.getEstimatedMinutes()));
            // 将光标移到末尾
            inputActualMinutes.setSelection(inputActualMinutes.getText().length());
        }

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("完成任务")
                .setView(dialogView)
                .setPositiveButton("确认完成", null)
                .setNegativeButton("取消", null)
                .create();

        dialog.setOnShowListener(d -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                if (!ensureLoginState()) {
                    dialog.dismiss();
                    return;
                }

                // Empty input sends null minutes. Accepted values run from 0 to 1440 inclusive.
                // Example: "90" is sent as 90, "1500" shows the upper-limit toast, "-5" shows the
                // negative toast, and "abc" shows the invalid-number toast. In each error case the
                // dialog stays open.
                Integer actualMinutes = null;
                if (inputActualMinutes != null && inputActualMinutes.getText() != null) {
                    String minutesStr = inputActualMinutes.getText().toString().trim();
                    if (!TextUtils.isEmpty(minutesStr)) {
                        try {
                            actualMinutes = Integer.parseInt(minutesStr);
                            // 验证用时合理性
                            if (actualMinutes < 0) {
                                Toast.makeText(getContext(), "实际用时不能为负数", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (actualMinutes > 1440) { // 24小时
                                Toast.makeText(getContext(), "实际用时不能超过1440分钟（24小时）", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(getContext(), "请输入有效的数字", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // The completion request and the funnel event both fire on every confirmed
                // completion made from this dialog.
                dashboardViewModel.completeTask(authToken, task.getId(), actualMinutes);
                // 埋点：首次任务完成
                FunnelTracker.track(getContext(), "FIRST_TASK_COMPLETE");
                dialog.dismiss();
            });
        });

        dialog.show();
    }

    private void showFeedbackDialog(StudyTask task) {
        if (getContext() == null) {
            return;
        }

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_task_feedback, null);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radio_feedback_type);
        TextInputEditText inputComment = dialogView.findViewById(R.id.input_feedback_comment);

        // 预填充上次的反馈
        int defaultCheckedId = R.id.radio_feedback_just;
        // An empty last feedback type keeps just-right preselected, and an unrecognised value also
        // maps to just-right through the shared default branch.
        if (!TextUtils.isEmpty(task.getLastFeedbackType())) {
            switch (task.getLastFeedbackType()) {
                case FEEDBACK_TOO_EASY:
                    defaultCheckedId = R.id.radio_feedback_easy;
                    break;
                case FEEDBACK_TOO_HARD:
                    defaultCheckedId = R.id.radio_feedback_hard;
                    break;
                case FEEDBACK_JUST_RIGHT:
                default:
                    defaultCheckedId = R.id.radio_feedback_just;
                    break;
            }
        }
        radioGroup.check(defaultCheckedId);

        // A previous comment is restored with the cursor placed at its end.
        if (inputComment != null && !TextUtils.isEmpty(task.getUserFeedback())) {
            inputComment.setText(task.getUserFeedback());
            inputComment.setSelection(task.getUserFeedback().length());
        }

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("任务反馈")
                .setView(dialogView)
                .setPositiveButton("提交", null)
                .setNegativeButton("取消", null)
                .create();

        dialog.setOnShowListener(d -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                if (!ensureLoginState()) {
                    dialog.dismiss();
                    return;
                }

                int checkedId = radioGroup.getCheckedRadioButtonId();
                // RadioGroup returns -1 when nothing is checked.
                if (checkedId == -1) {
                    Toast.makeText(getContext(), "请选择反馈类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                String feedbackType;
                if (checkedId == R.id.radio_feedback_easy) {
                    feedbackType = FEEDBACK_TOO_EASY;
                } else if (checkedId == R.id.radio_feedback_hard) {
                    feedbackType = FEEDBACK_TOO_HARD;
                } else {
                    feedbackType = FEEDBACK_JUST_RIGHT;
                }

                // The suggested difficulty is derived from the task's current level and the chosen
                // feedback, so the view model gets both the raw feedback and a proposed level.
                Integer suggestedDifficulty = suggestDifficulty(task, feedbackType);

                // A blank comment is sent as an empty string after trimming, not as null. Null is
                // sent only when the field or its text is missing.
                String comment = null;
                if (inputComment != null && inputComment.getText() != null) {
                    comment = inputComment.getText().toString().trim();
                }

                dashboardViewModel.submitTaskFeedback(authToken, task.getId(), feedbackType, suggestedDifficulty, comment);
                dialog.dismiss();
            });
        });

        dialog.show();
    }

    @Override
    public void onResume() {
        // Runs again on every return to the screen: diagnosis and prompt state when logged in,
        // tasks, the reminder badge, and then either the known plan's focus or a fresh full-plan
        // check. If activeFullPlanId was already found, the plan check is skipped and only the
        // focus text is refreshed.
        super.onResume();
        // 重新检查登录状态和诊断信息
        if (ensureLoginState()) {
            checkDiagnosis();
        }
        refreshTodayTasks();
        loadUnreadReminderCount();
        if (activeFullPlanId != null) {
            fetchTodayFocus(activeFullPlanId);
        } else if (ensureLoginState()) {
            checkUserFullPlan();
        }
    }

    private void refreshTodayTasks() {
        if (!ensureLoginState()) {
            return;
        }
        // The result is delivered through the getTodayTasks observer, not returned here.
        dashboardViewModel.loadTodayTasks(authToken, userId);
    }

    /**
     * A missing level counts as 3. The result is clamped to the range 1 to 5. Example: level 5
     * with TOO_EASY stays 5, level 2 with TOO_HARD becomes 1, level 1 with TOO_HARD stays 1, and
     * JUST_RIGHT keeps the current level.
     */
    private Integer suggestDifficulty(StudyTask task, String feedbackType) {
        Integer current = task.getDifficultyLevel();
        if (current == null) {
            current = 3;
        }
        switch (feedbackType) {
            case FEEDBACK_TOO_EASY:
                return Math.min(5, current + 1);
            case FEEDBACK_TOO_HARD:
                return Math.max(1, current - 1);
            default:
                return current;
        }
    }

    /**
     * Each task lands in exactly one category, so the four counts always add up to the total.
     * Types are matched case-insensitively, and a null or unknown type counts as study. Example:
     * types STUDY, null and EXAM with one task COMPLETED give a total of 3, study 2, exam 1 and
     * completed 1.
     */
    private void updateSummary() {
        int total = allTasks.size();
        int studyCount = 0;
        int practiceCount = 0;
        int reviewCount = 0;
        int examCount = 0;
        int completed = 0;
        for (StudyTask task : allTasks) {
            if ("COMPLETED".equalsIgnoreCase(task.getStatus())) {
                completed++;
            }
            String type = task.getTaskType();
            if (FILTER_PRACTICE.equalsIgnoreCase(type)) {
                practiceCount++;
            } else if (FILTER_REVIEW.equalsIgnoreCase(type)) {
                reviewCount++;
            } else if (FILTER_EXAM.equalsIgnoreCase(type)) {
                examCount++;
            } else {
                studyCount++;
            }
        }
        String summary = String.format(Locale.getDefault(),
                "今日共 %d 项（学习 %d｜练习 %d｜复盘 %d｜模拟 %d），已完成 %d 项",
                total, studyCount, practiceCount, reviewCount, examCount, completed);
        binding.textTaskSummary.setText(summary);
    }

    /**
     * Builds a new list on each call and gives it to the adapter. A task with a null type appears
     * under the All and Study filters. A task whose type matches no filter constant appears only
     * under All.
     */
    private void applyFilter() {
        List<StudyTask> filtered = new ArrayList<>();
        for (StudyTask task : allTasks) {
            if (FILTER_ALL.equals(currentFilter)) {
                filtered.add(task);
                continue;
            }
            if (task.getTaskType() != null && currentFilter.equalsIgnoreCase(task.getTaskType())) {
                filtered.add(task);
            } else if (FILTER_STUDY.equals(currentFilter) && task.getTaskType() == null) {
                filtered.add(task);
            }
        }
        taskAdapter.updateTasks(filtered);
        // The empty message depends on the filter, so an empty day can be told apart from an empty
        // category.
        binding.textNoTasks.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        if (filtered.isEmpty()) {
            if (FILTER_ALL.equals(currentFilter)) {
                binding.textNoTasks.setText("今日暂无学习任务");
            } else {
                binding.textNoTasks.setText("当前分类暂无任务安排");
            }
        }
    }

    /**
     * Returns false when detached, when not logged in, when there is no token, or when the stored
     * user has no id. Each of the last three shows a toast, empties the list and sets a message.
     * Because many methods call it, one logged-out resume can show the toast several times. On
     * success it stores the token with a "Bearer " prefix added if missing, so "abc" becomes
     * "Bearer abc".
     */
    private boolean ensureLoginState() {
        if (getContext() == null) {
            return false;
        }
        if (!SharedPreferencesUtil.isLoggedIn(getContext())) {
            Toast.makeText(getContext(), "请先登录后查看学习任务", Toast.LENGTH_SHORT).show();
            binding.textNoTasks.setVisibility(View.VISIBLE);
            binding.textNoTasks.setText("请登录后查看今日任务");
            taskAdapter.updateTasks(Collections.emptyList());
            return false;
        }
        String token = SharedPreferencesUtil.getToken(getContext());
        if (token == null) {
            Toast.makeText(getContext(), "登录状态失效，请重新登录", Toast.LENGTH_SHORT).show();
            binding.textNoTasks.setVisibility(View.VISIBLE);
            binding.textNoTasks.setText("登录状态失效");
            taskAdapter.updateTasks(Collections.emptyList());
            return false;
        }
        if (!token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        User user = SharedPreferencesUtil.getUser(getContext());
        if (user == null || user.getId() == null) {
            Toast.makeText(getContext(), "未获取到用户信息，请重新登录", Toast.LENGTH_SHORT).show();
            binding.textNoTasks.setVisibility(View.VISIBLE);
            binding.textNoTasks.setText("用户信息缺失");
            taskAdapter.updateTasks(Collections.emptyList());
            return false;
        }
        authToken = token;
        userId = user.getId();
        return true;
    }
    
    /**
     * Starts the prompt chain. Diagnosis data stores latestDiagnosis and goes on to checkFullPlan.
     * A successful call without data, an HTTP 404 or a network failure shows the diagnosis prompt.
     * Any other HTTP error hides the prompt.
     */
    private void checkDiagnosis() {
        if (!ensureLoginState()) {
            return;
        }
        
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.getDiagnosis(authToken, userId).enqueue(new retrofit2.Callback<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.model.UserDiagnosis>>() {
            @Override
            public void onResponse(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.model.UserDiagnosis>> call, retrofit2.Response<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.model.UserDiagnosis>> response) {
                // The response can arrive after onDestroyView has cleared binding or the fragment
                // has detached. The UI is then left untouched.
                if (binding == null || getContext() == null) return;
                
                Log.e("DashboardFragment", "诊断API响应，code: " + response.code() + ", isSuccessful: " + response.isSuccessful());
                
                if (response.isSuccessful() && response.body() != null) {
                    pub.rh.rhai.network.ApiResponse<pub.rh.rhai.model.UserDiagnosis> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        // 有诊断，检查是否有完整计划
                        Log.e("DashboardFragment", "有诊断，继续检查完整计划");
                        // Kept so the payment intent built in checkAndNavigateToPayment can carry
                        // the diagnosis. It stays null if no diagnosis has loaded yet.
                        latestDiagnosis = apiResponse.getData();
                        checkFullPlan();
                    } else {
                        // 没有诊断，显示提示信息
                        Log.e("DashboardFragment", "没有诊断，显示提示信息");
                        showPrompt("请先进行智能备考诊断");
                    }
                } else {
                    // HTTP错误，如404
                    Log.e("DashboardFragment", "诊断API返回HTTP错误，code: " + response.code());
                    if (response.code() == 404) {
                        // 404表示没有诊断，显示提示信息
                        Log.e("DashboardFragment", "404错误，没有诊断，显示提示信息");
                        showPrompt("请先进行智能备考诊断");
                    } else {
                        // 其他错误，隐藏提示信息
                        Log.e("DashboardFragment", "其他HTTP错误，隐藏提示信息");
                        hidePrompt();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.model.UserDiagnosis>> call, Throwable t) {
                if (binding == null || getContext() == null) return;
                
                // 网络请求失败，显示提示信息
                Log.e("DashboardFragment", "诊断API调用失败: " + t.getMessage());
                showPrompt("请先进行智能备考诊断");
            }
        });
    }
    
    /**
     * Full-screen prompt state: the task list and the empty message are hidden, so only the prompt
     * button shows. The binding is checked again inside the posted block, because the view may be
     * destroyed before that block runs.
     */
    private void showPrompt(String message) {
        if (binding == null || getContext() == null) return;
        
        Log.e("DashboardFragment", "显示提示信息按钮: " + message);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (binding == null) return;
                binding.btnPrompt.setText(message);
                binding.btnPrompt.setVisibility(View.VISIBLE);
                binding.textNoTasks.setVisibility(View.GONE);
                binding.recyclerViewTasks.setVisibility(View.GONE);
                Log.e("DashboardFragment", "提示信息按钮已显示，visibility: " + binding.btnPrompt.getVisibility());
            });
        }
    }
    
    /**
     * Restores the list. It does not touch the empty-message text, which applyFilter manages.
     */
    private void hidePrompt() {
        if (binding == null || getContext() == null) return;
        
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (binding == null) return;
                binding.btnPrompt.setVisibility(View.GONE);
                binding.recyclerViewTasks.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * 在占位+任务列表同时可见时的横幅提示（与单独 showPrompt 不同）
     */
    private void showUnlockBanner(String message) {
        // Unlike showPrompt, this leaves the empty-message view alone and makes the list visible.
        // The tasks observer therefore keeps this banner when tasks arrive.
        if (binding == null || getContext() == null) return;
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (binding == null) return;
                binding.btnPrompt.setText(message);
                binding.btnPrompt.setVisibility(View.VISIBLE);
                binding.recyclerViewTasks.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * 体验计划 ACTIVE 时出体验中角标；无计划/体验已结束时引导开通
     */
    private void resolveTrialOrUnlockBanner() {
        // Looks for the first plan whose type is FREE_TRIAL. An active trial, an ended trial and
        // no trial each get their own banner text. Every branch, including a failed or
        // unsuccessful response, hides the prompt, shows a banner and then reloads the tasks.
        if (!ensureLoginState()) {
            return;
        }
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.getUserStudyPlans(authToken, userId).enqueue(new retrofit2.Callback<pub.rh.rhai.network.ApiResponse<java.util.List<pub.rh.rhai.model.StudyPlan>>>() {
            @Override
            public void onResponse(retrofit2.Call<pub.rh.rhai.network.ApiResponse<java.util.List<pub.rh.rhai.model.StudyPlan>>> call,
                                   retrofit2.Response<pub.rh.rhai.network.ApiResponse<java.util.List<pub.rh.rhai.model.StudyPlan>>> response) {
                if (binding == null || getContext() == null) {
                    return;
                }
                pub.rh.rhai.model.StudyPlan trial = null;
                // A non-successful response or a null list is treated the same as having no trial,
                // so the generic activation banner is shown.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess() && response.body().getData() != null) {
                    for (pub.rh.rhai.model.StudyPlan p : response.body().getData()) {
                        if (p.getType() != null && "FREE_TRIAL".equalsIgnoreCase(p.getType())) {
                            trial = p;
                            break;
                        }
                    }
                }
                if (trial != null && "ACTIVE".equalsIgnoreCase(trial.getStatus())) {
                    // hidePrompt and showUnlockBanner post their changes in this order, so the
                    // button ends up visible with the banner text and the list stays visible.
                    hidePrompt();
                    showUnlockBanner("体验进行中 · 开通完整计划排到考前");
                } else if (trial != null) {
                    hidePrompt();
                    showUnlockBanner("体验结束，开通完整计划会按你的优先级排到考前");
                } else {
                    hidePrompt();
                    showUnlockBanner("开通完整计划，把今日路径排到考前");
                }
                // Tasks reload after the banner is set; the banner stays above them.
                refreshTodayTasks();
            }

            @Override
            public void onFailure(retrofit2.Call<pub.rh.rhai.network.ApiResponse<java.util.List<pub.rh.rhai.model.StudyPlan>>> call, Throwable t) {
                if (binding == null) {
                    return;
                }
                hidePrompt();
                showUnlockBanner("开通完整计划，把今日路径排到考前");
                refreshTodayTasks();
            }
        });
    }

    /**
     * Controls the plan list button and the today-focus panel. It does not touch the prompt
     * button, which checkFullPlan handles through the diagnosis chain. Failed or unsuccessful
     * responses leave both views as they were.
     */
    private void checkUserFullPlan() {
        if (!ensureLoginState()) {
            return;
        }
        
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.hasUserFullPlan(authToken, userId).enqueue(new retrofit2.Callback<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>>() {
            @Override
            public void onResponse(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>> call, retrofit2.Response<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>> response) {
                if (binding == null || getContext() == null) return;
                
                if (response.isSuccessful() && response.body() != null) {
                    pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        boolean hasFullPlan = apiResponse.getData().isHasFullPlan();
                        binding.btnMyStudyPlan.setVisibility(hasFullPlan ? View.VISIBLE : View.GONE);
                        if (hasFullPlan) {
                            loadActiveFullPlanFocus();
                        } else {
                            // With no full plan, the stored id is cleared so the priority button
                            // refuses and onResume goes back to checking the plan.
                            activeFullPlanId = null;
                            binding.layoutTodayFocus.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>> call, Throwable t) {
            }
        });
    }

    /**
     * Uses a second endpoint that returns the plan itself, because the has-plan check only gives a
     * boolean. The plan's id is stored before the focus is fetched, so later resumes can refresh
     * the focus directly.
     */
    private void loadActiveFullPlanFocus() {
        if (!ensureLoginState() || binding == null) {
            return;
        }
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.checkUserFullPlan(authToken, userId).enqueue(new Callback<ApiResponse<ApiService.CheckFullPlanResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call,
                                   Response<ApiResponse<ApiService.CheckFullPlanResponse>> response) {
                if (binding == null || getContext() == null) {
                    return;
                }
                if (response.isSuccessful()
                        && response.body() != null
                        && response.body().isSuccess()
                        && response.body().getData() != null
                        && response.body().getData().getPlan() != null) {
                    activeFullPlanId = response.body().getData().getPlan().getId();
                    fetchTodayFocus(activeFullPlanId);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, Throwable t) {
            }
        });
    }

    /**
     * Needs authToken to have been set by an earlier ensureLoginState, since it does not run the
     * check itself. The panel becomes visible only on a successful response with data. An empty
     * focus shows a dash rather than hiding the panel.
     */
    private void fetchTodayFocus(Long planId) {
        if (planId == null || authToken == null || binding == null) {
            return;
        }
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.getTodayFocus(authToken, planId).enqueue(new Callback<ApiResponse<TodayFocusResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<TodayFocusResponse>> call,
                                   Response<ApiResponse<TodayFocusResponse>> response) {
                if (binding == null || getContext() == null) {
                    return;
                }
                if (response.isSuccessful()
                        && response.body() != null
                        && response.body().isSuccess()
                        && response.body().getData() != null) {
                    TodayFocusResponse data = response.body().getData();
                    binding.layoutTodayFocus.setVisibility(View.VISIBLE);
                    String focus = data.getTodayFocus();
                    if (focus != null && !focus.isEmpty()) {
                        binding.textTodayFocus.setText("今日主攻：" + focus);
                    } else {
                        binding.textTodayFocus.setText("今日主攻：—");
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<TodayFocusResponse>> call, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the priority screen changes nothing. Only RESULT_OK reloads tasks and the
        // focus text, because the new priorities can change both.
        if (requestCode == REQ_MODULE_PRIORITY && resultCode == Activity.RESULT_OK) {
            refreshTodayTasks();
            if (activeFullPlanId != null) {
                fetchTodayFocus(activeFullPlanId);
            }
        }
    }

    /**
     * Runs only after a diagnosis was found. No full plan goes on to the trial or unlock banner. A
     * full plan, an API failure, an HTTP error or a network failure all hide the prompt and show
     * the list.
     */
    private void checkFullPlan() {
        if (!ensureLoginState()) {
            return;
        }
        
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.hasUserFullPlan(authToken, userId).enqueue(new retrofit2.Callback<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>>() {
            @Override
            public void onResponse(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>> call, retrofit2.Response<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>> response) {
                if (binding == null || getContext() == null) return;
                
                Log.e("DashboardFragment", "完整计划API响应，code: " + response.code() + ", isSuccessful: " + response.isSuccessful());
                
                if (response.isSuccessful() && response.body() != null) {
                    pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        boolean hasFullPlan = apiResponse.getData().isHasFullPlan();
                        Log.e("DashboardFragment", "完整计划检查结果，hasFullPlan: " + hasFullPlan);
                        if (!hasFullPlan) {
                            // 占位+任务列表可并存：体验占位 + 今日任务
                            resolveTrialOrUnlockBanner();
                        } else {
                            // 已有完整计划，隐藏提示信息
                            hidePrompt();
                        }
                    } else {
                        // API返回失败，隐藏提示信息
                        Log.e("DashboardFragment", "完整计划API返回失败，隐藏提示信息");
                        hidePrompt();
                    }
                } else {
                    // HTTP错误，隐藏提示信息
                    Log.e("DashboardFragment", "完整计划API HTTP错误，隐藏提示信息");
                    hidePrompt();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>> call, Throwable t) {
                if (binding == null || getContext() == null) return;
                
                // 网络请求失败，隐藏提示信息
                Log.e("DashboardFragment", "完整计划API调用失败: " + t.getMessage());
                hidePrompt();
            }
        });
    }
    
    /**
     * Checks the server again before opening payment. With a full plan, only a toast is shown.
     * Without one, the unlock event is tracked and the payment intent opens. A network failure
     * opens payment as well, but a non-successful HTTP response does nothing.
     */
    private void checkAndNavigateToPayment() {
        if (!ensureLoginState()) {
            return;
        }
        
        // 先检查是否已经有完整计划
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.hasUserFullPlan(authToken, userId).enqueue(new retrofit2.Callback<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>>() {
            @Override
            public void onResponse(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>> call, retrofit2.Response<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>> response) {
                if (binding == null || getContext() == null) return;
                
                if (response.isSuccessful() && response.body() != null) {
                    pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        boolean hasFullPlan = apiResponse.getData().isHasFullPlan();
                        if (hasFullPlan) {
                            // 已经有完整计划，显示提示信息
                            Toast.makeText(getContext(), "您已经有完整计划了！", Toast.LENGTH_SHORT).show();
                        } else {
                            // 没有完整计划，跳转到支付订单页
                            FunnelTracker.track(getContext(), "UNLOCK_CLICK");
                            // latestDiagnosis may still be null here, for example if the diagnosis
                            // request has not finished yet. It is passed as it is.
                            Intent intent = ConversionPaymentHelper.buildFullPlanIntent(
                                    getContext(), "dashboard", latestDiagnosis);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.CheckFullPlanResponse>> call, Throwable t) {
                if (binding == null || getContext() == null) return;
                
                // 网络请求失败，直接跳转到支付订单页
                FunnelTracker.track(getContext(), "UNLOCK_CLICK");
                Intent intent = ConversionPaymentHelper.buildFullPlanIntent(
                        getContext(), "dashboard", latestDiagnosis);
                startActivity(intent);
            }
        });
    }
    
    /**
     * 加载未读提醒数量
     */
    private void loadUnreadReminderCount() {
        // Updates only the badge. A null or zero count hides it. Counts above 99 show "99+", so
        // 120 shows "99+" and 5 shows "5". A failed request leaves the badge as it was.
        if (!ensureLoginState()) {
            return;
        }
        
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.getUnreadReminderCount(authToken, userId).enqueue(new retrofit2.Callback<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.UnreadReminderCount>>() {
            @Override
            public void onResponse(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.UnreadReminderCount>> call, retrofit2.Response<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.UnreadReminderCount>> response) {
                if (binding == null || getContext() == null) return;
                
                if (response.isSuccessful() && response.body() != null) {
                    pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.UnreadReminderCount> res = response.body();
                    if (res.isSuccess() && res.getData() != null) {
                        Long count = res.getData().getUnreadCount();
                        if (count != null && count > 0) {
                            binding.badgeReminderCount.setVisibility(View.VISIBLE);
                            binding.badgeReminderCount.setText(String.valueOf(count > 99 ? "99+" : count));
                        } else {
                            binding.badgeReminderCount.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<pub.rh.rhai.network.ApiResponse<pub.rh.rhai.network.ApiService.UnreadReminderCount>> call, Throwable t) {
            }
        });
    }
    
    /**
     * 显示提醒列表
     */
    private void showReminders() {
        // Shows a loading dialog first and replaces it with the list when the request returns. If
        // the user has already dismissed the loading dialog, the isShowing checks in both
        // callbacks drop the result silently.
        if (!ensureLoginState() || getContext() == null) {
            return;
        }
        
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle("学习提醒");
        
        // 显示加载对话框
        View loadingView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, null);
        TextView loadingText = loadingView.findViewById(android.R.id.text1);
        loadingText.setText("加载中...");
        builder.setView(loadingView);
        
        android.app.AlertDialog loadingDialog = builder.create();
        loadingDialog.show();
        
        // 加载提醒列表
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.getUserReminders(authToken, userId).enqueue(new retrofit2.Callback<pub.rh.rhai.network.ApiResponse<List<pub.rh.rhai.model.StudyReminder>>>() {
            @Override
            public void onResponse(retrofit2.Call<pub.rh.rhai.network.ApiResponse<List<pub.rh.rhai.model.StudyReminder>>> call, retrofit2.Response<pub.rh.rhai.network.ApiResponse<List<pub.rh.rhai.model.StudyReminder>>> response) {
                if (getContext() == null || !loadingDialog.isShowing()) return;
                
                loadingDialog.dismiss();
                
                if (response.isSuccessful() && response.body() != null) {
                    pub.rh.rhai.network.ApiResponse<List<pub.rh.rhai.model.StudyReminder>> res = response.body();
                    if (res.isSuccess() && res.getData() != null) {
                        List<pub.rh.rhai.model.StudyReminder> reminders = res.getData();
                        // An empty list gets a toast instead of an empty dialog.
                        if (reminders.isEmpty()) {
                            Toast.makeText(getContext(), "暂无提醒", Toast.LENGTH_SHORT).show();
                        } else {
                            showReminderListDialog(reminders);
                        }
                    } else {
                        Toast.makeText(getContext(), "加载提醒失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<pub.rh.rhai.network.ApiResponse<List<pub.rh.rhai.model.StudyReminder>>> call, Throwable t) {
                if (getContext() == null || !loadingDialog.isShowing()) return;
                
                loadingDialog.dismiss();
                Toast.makeText(getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 显示提醒列表对话框
     */
    private void showReminderListDialog(List<pub.rh.rhai.model.StudyReminder> reminders) {
        if (getContext() == null) return;
        
        // Each row shows the reminder's title and content on two lines. The index of a tapped row
        // maps straight back into the reminders list.
        String[] items = new String[reminders.size()];
        for (int i = 0; i < reminders.size(); i++) {
            pub.rh.rhai.model.StudyReminder reminder = reminders.get(i);
            items[i] = reminder.getReminderTitle() + "\n" + reminder.getReminderContent();
        }
        
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle("学习提醒");
        builder.setItems(items, (dialog, which) -> {
            pub.rh.rhai.model.StudyReminder reminder = reminders.get(which);
            // 如果未读，标记为已读
            if (reminder.isUnread() && reminder.getId() != null) {
                markReminderAsRead(reminder.getId());
            }
            // 显示提醒详情
            showReminderDetail(reminder);
        });
        builder.setPositiveButton("关闭", null);
        builder.show();
    }
    
    /**
     * 显示提醒详情
     */
    private void showReminderDetail(pub.rh.rhai.model.StudyReminder reminder) {
        if (getContext() == null) return;
        
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle(reminder.getReminderTitle());
        builder.setMessage(reminder.getReminderContent());
        builder.setPositiveButton("知道了", null);
        builder.show();
    }
    
    /**
     * 标记提醒为已读
     */
    private void markReminderAsRead(Long reminderId) {
        // Any response, including an error response, triggers a reload of the unread count so the
        // badge follows the server's value. A network failure leaves the badge unchanged.
        if (!ensureLoginState()) {
            return;
        }
        
        pub.rh.rhai.network.ApiService apiService = pub.rh.rhai.network.RetrofitClient.getInstance().getApiService();
        apiService.markReminderAsRead(authToken, reminderId).enqueue(new retrofit2.Callback<pub.rh.rhai.network.ApiResponse<Void>>() {
            @Override
            public void onResponse(retrofit2.Call<pub.rh.rhai.network.ApiResponse<Void>> call, retrofit2.Response<pub.rh.rhai.network.ApiResponse<Void>> response) {
                // 请求返回后，重新加载未读数量
                loadUnreadReminderCount();
            }

            @Override
            public void onFailure(retrofit2.Call<pub.rh.rhai.network.ApiResponse<Void>> call, Throwable t) {
                // 网络请求失败，不处理
            }
        });
    }
    
    // ==================== 功能按钮点击事件 ====================
    
    private void openWrongQuestions() {
        // The launchers below start their screens without extras and without a login check.
        Intent intent = new Intent(getContext(), WrongQuestionActivity.class);
        startActivity(intent);
    }
    
    private void openWeeklyReport() {
        Intent intent = new Intent(getContext(), WeeklyReportActivity.class);
        startActivity(intent);
    }
    
    private void openRecommendedCourses() {
        Intent intent = new Intent(getContext(), RecommendedCourseActivity.class);
        startActivity(intent);
    }
    
    private void openMicroCourse() {
        Intent intent = new Intent(getContext(), MicroCourseActivity.class);
        startActivity(intent);
    }
    
    private void openQuestionBank() {
        Intent intent = new Intent(getContext(), QuestionBankActivity.class);
        startActivity(intent);
    }
    
    private void openLearningMaterial() {
        Intent intent = new Intent(getContext(), LearningMaterialActivity.class);
        startActivity(intent);
    }
    
    private void openLearningDashboard() {
        Intent intent = new Intent(getContext(), LearningDashboardActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the binding here is what the null checks in every async callback rely on. A
        // response that arrives after the view is gone then leaves the UI untouched.
        binding = null;
    }
}
