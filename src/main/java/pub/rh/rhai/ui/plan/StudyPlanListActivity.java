/*
 * Shows the signed-in user's study plans, first deciding which prompt, if any, covers the list.
 * onCreate and onResume run checkDiagnosisAndFullPlan, which chains a diagnosis request and then a
 * full-plan request, and every path that gets past the destroyed-activity guards ends in
 * loadStudyPlans. A missing diagnosis or full plan shows a clickable prompt that leads to the
 * diagnosis screen or to payment. When the screen was opened with the justPaid extra and the full
 * plan is not ready yet, a wait view is shown and a main-thread Handler re-queries until the plan
 * exists or the retry limit is hit. The textPrompt visibility and the checkFullPlanRunnable field
 * are shared state that loadStudyPlans and onResume read, and onDestroy stops polling, cancels the
 * stored calls and nulls binding, which the callbacks test before touching views.
 */
package pub.rh.rhai.ui.plan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import pub.rh.rhai.MainActivity;
import pub.rh.rhai.databinding.ActivityStudyPlanListBinding;
import pub.rh.rhai.model.StudyPlan;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.ConversionPaymentHelper;
import pub.rh.rhai.util.FunnelTracker;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 学习计划列表页面
 */
public class StudyPlanListActivity extends AppCompatActivity {

    /**
     * Set in onCreate and nulled in onDestroy; the async callbacks and the prompt helpers check it
     * for null before touching any view.
     */
    private ActivityStudyPlanListBinding binding;
    private StudyPlanAdapter adapter;
    /**
     * Never reassigned: loadStudyPlans clears and refills this same instance, which was handed to
     * the adapter, and then calls notifyDataSetChanged; hidePrompt and onResume also read its
     * emptiness.
     */
    private List<StudyPlan> planList = new ArrayList<>();
    /**
     * Each of these three fields holds only the latest call of its kind, because a new request
     * overwrites it, so onDestroy can cancel at most that latest one.
     */
    private Call<ApiResponse<List<StudyPlan>>> currentCall; // 计划列表API请求引用
    private Call<ApiResponse<UserDiagnosis>> diagnosisCall; // 诊断API请求引用
    private Call<ApiResponse<ApiService.CheckFullPlanResponse>> fullPlanCall; // 完整计划API请求引用
    /**
     * Only checkFullPlan reads this, to choose polling over the unlock prompt;
     * stopCheckingFullPlan resets it to false, so any later check shows the unlock prompt instead
     * of polling again.
     */
    private boolean justPaid = false; // 是否刚刚支付成功
    private Handler checkFullPlanHandler; // 用于轮询检查完整计划
    /**
     * Non-null exactly while polling is active: loadStudyPlans uses it as that flag, and
     * stopCheckingFullPlan nulls it, which also keeps a response that is still in flight from
     * rescheduling another tick.
     */
    private Runnable checkFullPlanRunnable; // 轮询任务
    private static final long CHECK_INTERVAL = 2000; // 每2秒检查一次
    /**
     * Each tick waits CHECK_INTERVAL and then a full request round trip before the next delay
     * starts, so 30 ticks take at least 30 × 2000 ms = 60 s, plus network time.
     */
    private static final int MAX_CHECK_RETRY = 30; // 最多检查30次（60秒）
    /**
     * Counts ticks that actually sent a request; it is reset to 0 each time startCheckingFullPlan
     * begins a new poll.
     */
    private int checkFullPlanRetryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.e("StudyPlanList", "========== StudyPlanListActivity onCreate 开始 ==========");
        
        // binding must exist before the setup methods and the check run, since all of them, and
        // the callbacks they start, write to its views.
        binding = ActivityStudyPlanListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Log.e("StudyPlanList", "========== StudyPlanListActivity onCreate 布局已设置 ==========");

        setupToolbar();
        setupRecyclerView();
        setupPromptClickListener();

        // 检查是否刚刚从支付页面返回
        justPaid = getIntent().getBooleanExtra("justPaid", false);
        if (justPaid) {
            Log.d("StudyPlanList", "检测到刚刚支付成功，将显示进度条等待完整计划生成");
        }

        // The check only enqueues requests and returns, so its results always arrive after
        // onCreate has finished.
        Log.e("StudyPlanList", "========== StudyPlanListActivity onCreate 准备调用 checkDiagnosisAndFullPlan ==========");
        // 检查诊断和完整计划状态（会先检查诊断，如果没有诊断则显示提示）
        checkDiagnosisAndFullPlan();

        // The Handler is created only after the check starts; that is enough because polling can
        // begin only from a later callback, and startCheckingFullPlan creates a Handler itself if
        // one is missing.
        Log.e("StudyPlanList", "========== StudyPlanListActivity onCreate 完成 ==========");
        
        // 初始化Handler
        checkFullPlanHandler = new Handler(Looper.getMainLooper());
    }

    private void setupToolbar() {
        binding.toolbar.setTitle("学习计划");
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Finishes the activity on the toolbar's up arrow instead of relying on a parent activity.
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupRecyclerView() {
        binding.recyclerViewPlans.setLayoutManager(new LinearLayoutManager(this));
        // The click callback receives the tapped StudyPlan and opens the detail screen with its id
        // under the extra key "planId".
        adapter = new StudyPlanAdapter(planList, plan -> {
            // 点击计划项，跳转到计划详情页
            android.content.Intent intent = new android.content.Intent(this, StudyPlanDetailActivity.class);
            intent.putExtra("planId", plan.getId());
            startActivity(intent);
        });
        binding.recyclerViewPlans.setAdapter(adapter);

        // 设置下拉刷新
        binding.swipeRefresh.setOnRefreshListener(() -> loadStudyPlans());
    }

    private void setupPromptClickListener() {
        // The action is chosen by the text currently shown, so it depends on the exact strings
        // passed to showPrompt: "请先进行智能备考诊断" matches the first branch and "请先解锁完整计划" the second.
        // The wait text and the timeout text match neither, so a click on them does nothing.
        binding.textPrompt.setOnClickListener(v -> {
            // 根据提示文字的内容，判断点击的是哪个提示
            String promptText = binding.textPrompt.getText().toString();
            
            if (promptText.contains("智能备考诊断")) {
                // 通过MainActivity跳转到诊断页面
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("navigateToDiagnosis", true);
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and hands
                // it this intent with the navigateToDiagnosis extra; this screen then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish(); // 关闭当前Activity
            } else if (promptText.contains("解锁完整计划") || promptText.contains("开通")) {
                // 检查是否有完整计划，如果没有则跳转到支付页面
                checkAndNavigateToPayment();
            }
        });
    }

    /**
     * 检查是否有完整计划，如果没有则跳转到支付页面
     */
    private void checkAndNavigateToPayment() {
        // Unlike the load path, these guards only show a toast and keep the activity open, because
        // this runs from a user click.
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        User user = SharedPreferencesUtil.getUser(this);
        if (user == null || user.getId() == null) {
            Toast.makeText(this, "用户信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }

        String token = SharedPreferencesUtil.getToken(this);
        if (token == null) {
            Toast.makeText(this, "登录状态失效，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 添加Bearer前缀
        final String finalToken = token.startsWith("Bearer ") ? token : "Bearer " + token;

        ApiService apiService = RetrofitClient.getInstance().getApiService();
        // Asks the hasUserFullPlan endpoint, not the checkUserFullPlan endpoint that the page
        // checks use. The call is not stored in a field, so onDestroy cannot cancel it, and the
        // isFinishing/isDestroyed guards in the callbacks absorb a late answer.
        Call<ApiResponse<ApiService.CheckFullPlanResponse>> call = apiService.hasUserFullPlan(finalToken, user.getId());
        call.enqueue(new Callback<ApiResponse<ApiService.CheckFullPlanResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, 
                                  Response<ApiResponse<ApiService.CheckFullPlanResponse>> response) {
                if (!isFinishing() && !isDestroyed()) {
                    // An HTTP error, isSuccess false or null data falls through every branch here,
                    // so the click then has no visible effect: no toast and no navigation.
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<ApiService.CheckFullPlanResponse> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            ApiService.CheckFullPlanResponse data = apiResponse.getData();
                            if (data.isHasFullPlan()) {
                                // 已经有完整计划，提示用户
                                Toast.makeText(StudyPlanListActivity.this, "您已经有完整计划了！", Toast.LENGTH_SHORT).show();
                            } else {
                                // Logs the unlock step and opens payment with the source tag
                                // "plan_list" and a null third argument.
                                FunnelTracker.track(StudyPlanListActivity.this, "UNLOCK_CLICK");
                                // 没有完整计划，跳转到支付页面
                                Intent paymentIntent = ConversionPaymentHelper.buildFullPlanIntent(
                                    StudyPlanListActivity.this,
                                    "plan_list",
                                    null);
                                startActivity(paymentIntent);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, Throwable t) {
                // A network failure still opens payment, so the user is not blocked by a failed
                // status check.
                if (!isFinishing() && !isDestroyed()) {
                    // 检查失败，仍然跳转到支付页面（让用户选择）
                    FunnelTracker.track(StudyPlanListActivity.this, "UNLOCK_CLICK");
                    Intent paymentIntent = ConversionPaymentHelper.buildFullPlanIntent(
                        StudyPlanListActivity.this,
                        "plan_list",
                        null);
                    startActivity(paymentIntent);
                }
            }
        });
    }

    /**
     * 检查诊断和完整计划状态
     */
    private void checkDiagnosisAndFullPlan() {
        // Entry point for the check chain, used by onCreate and onResume. A missing login or user
        // finishes the activity, while a null token is passed on unchanged as null.
        Log.e("StudyPlanList", "========== checkDiagnosisAndFullPlan 被调用 ==========");
        
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Log.e("StudyPlanList", "用户未登录");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        User user = SharedPreferencesUtil.getUser(this);
        if (user == null || user.getId() == null) {
            Log.e("StudyPlanList", "用户信息获取失败");
            Toast.makeText(this, "用户信息获取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String token = SharedPreferencesUtil.getToken(this);
        // 如果token已经包含Bearer前缀，直接使用；否则添加Bearer前缀
        String authToken = token;
        if (token != null && !token.startsWith("Bearer ")) {
            authToken = "Bearer " + token;
        }
        
        // 先检查诊断
        Log.e("StudyPlanList", "准备检查诊断，userId: " + user.getId());
        // Diagnosis comes first because the full-plan check is made only when a diagnosis exists.
        checkDiagnosis(authToken, user.getId());
    }

    /**
     * 检查诊断状态
     */
    private void checkDiagnosis(String token, Long userId) {
        // Outcomes: a successful body with data leads to checkFullPlan; an empty body result, HTTP
        // 404 or a network failure shows the diagnosis prompt and loads the list; any other HTTP
        // error hides the prompt and loads the list.
        Log.e("StudyPlanList", "========== 开始检查诊断，userId: " + userId + " ==========");
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        Call<ApiResponse<UserDiagnosis>> call = apiService.getDiagnosis(token, userId);
        // Stored before enqueue so that onDestroy can cancel it even while it is still pending.
        diagnosisCall = call; // 保存引用，以便在onDestroy中取消
        
        Log.e("StudyPlanList", "========== 诊断API调用已发起 ==========");
        
        call.enqueue(new Callback<ApiResponse<UserDiagnosis>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserDiagnosis>> call, Response<ApiResponse<UserDiagnosis>> response) {
                Log.e("StudyPlanList", "========== 诊断API响应回调，code: " + response.code() + ", isSuccessful: " + response.isSuccessful() + " ==========");
                
                // 检查Activity是否已销毁
                if (isFinishing() || isDestroyed() || binding == null) {
                    Log.e("StudyPlanList", "Activity已销毁或binding为null，忽略响应");
                    return;
                }
                
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<UserDiagnosis> apiResponse = response.body();
                    Log.e("StudyPlanList", "诊断API返回成功，isSuccess: " + apiResponse.isSuccess() + ", data: " + (apiResponse.getData() != null));
                    
                    // isSuccess false or null data is treated the same as having no diagnosis.
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        // 有诊断，继续检查完整计划
                        Log.e("StudyPlanList", "有诊断，继续检查完整计划");
                        checkFullPlan(token, userId);
                    } else {
                        // 没有诊断记录，显示提示
                        Log.e("StudyPlanList", "没有诊断，显示提示信息");
                        showPrompt("请先进行智能备考诊断");
                        loadStudyPlans();
                    }
                } else {
                    // Only 404 is read as "no diagnosis"; other HTTP codes are treated as unknown,
                    // so the prompt is hidden and the list shows normally.
                    Log.e("StudyPlanList", "诊断API返回HTTP错误，code: " + response.code());
                    // 404说明没有诊断
                    if (response.code() == 404) {
                        Log.e("StudyPlanList", "========== 404错误，没有诊断，显示提示信息 ==========");
                        showPrompt("请先进行智能备考诊断");
                        loadStudyPlans();
                    } else {
                        // 其他错误，隐藏提示，继续加载计划
                        Log.e("StudyPlanList", "其他HTTP错误，隐藏提示信息");
                        hidePrompt();
                        loadStudyPlans();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<UserDiagnosis>> call, Throwable t) {
                Log.e("StudyPlanList", "========== 诊断API调用失败: " + t.getMessage() + " ==========");
                
                // 检查Activity是否已销毁
                if (isFinishing() || isDestroyed() || binding == null) {
                    return;
                }
                
                // 网络错误，默认显示提示
                showPrompt("请先进行智能备考诊断");
                // A network failure is treated as a missing diagnosis, so the diagnosis prompt is
                // shown.
                loadStudyPlans();
            }
        });
    }

    /**
     * 检查完整计划状态
     */
    private void checkFullPlan(String token, Long userId) {
        // Chooses between three states: full plan present (stop any polling, hide the prompt),
        // absent after payment (wait view plus polling) and absent otherwise (unlock prompt); then
        // it always loads the list.
        Log.d("StudyPlanList", "开始检查完整计划，userId: " + userId);
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        Call<ApiResponse<ApiService.CheckFullPlanResponse>> call = apiService.checkUserFullPlan(token, userId);
        // Stored for onDestroy; polling ticks overwrite this same field later.
        fullPlanCall = call; // 保存引用，以便在onDestroy中取消
        call.enqueue(new Callback<ApiResponse<ApiService.CheckFullPlanResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, Response<ApiResponse<ApiService.CheckFullPlanResponse>> response) {
                // 检查Activity是否已销毁
                if (isFinishing() || isDestroyed() || binding == null) {
                    return;
                }
                
                Log.d("StudyPlanList", "完整计划API响应，code: " + response.code() + ", isSuccessful: " + response.isSuccessful());
                
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<ApiService.CheckFullPlanResponse> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        ApiService.CheckFullPlanResponse data = apiResponse.getData();
                        Log.d("StudyPlanList", "完整计划检查结果，hasFullPlan: " + data.isHasFullPlan());
                        
                        // 根据是否有完整计划来显示提示和处理轮询
                        if (!data.isHasFullPlan()) {
                            // 如果是刚刚支付成功，且检测到完整计划未生成，显示进度条并开始轮询
                            if (justPaid) {
                                Log.d("StudyPlanList", "刚刚支付成功，完整计划正在生成中，显示进度条");
                                // Order matters here: the wait view and the poll runnable exist
                                // before loadStudyPlans below runs, so that call's response sees
                                // checkFullPlanRunnable set, keeps the progress bar and leaves the
                                // wait text in place.
                                showProgressForFullPlanGeneration();
                                // 开始轮询检查完整计划是否生成
                                startCheckingFullPlan(token, userId);
                            } else {
                                Log.d("StudyPlanList", "没有完整计划，显示提示信息");
                                showPrompt("请先解锁完整计划");
                            }
                        } else {
                            Log.d("StudyPlanList", "有完整计划，隐藏提示信息");
                            // 有完整计划，停止轮询并隐藏提示和进度条
                            stopCheckingFullPlan();
                            hidePrompt();
                        }
                    } else {
                        // A failed body result or HTTP error hides any prompt instead of guessing
                        // the plan state.
                        Log.d("StudyPlanList", "完整计划API返回失败，隐藏提示信息");
                        hidePrompt();
                    }
                } else {
                    Log.d("StudyPlanList", "完整计划API HTTP错误，隐藏提示信息");
                    hidePrompt();
                }
                
                // 加载计划列表
                loadStudyPlans();
            }

            @Override
            public void onFailure(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, Throwable t) {
                // 检查Activity是否已销毁
                if (isFinishing() || isDestroyed() || binding == null) {
                    return;
                }
                
                // 网络错误，直接加载计划列表
                loadStudyPlans();
            }
        });
    }

    /**
     * 显示提示信息
     */
    private void showPrompt(String message) {
        // When called on the main thread, as these Retrofit callbacks are, runOnUiThread runs the
        // action at once; from any other thread it posts it. The prompt hides both the list and
        // the empty text, but a later non-empty list result from loadStudyPlans hides the prompt
        // again.
        Log.e("StudyPlanList", "========== 显示提示信息: " + message + " ==========");
        
        // 防御性检查：确保binding不为null
        if (binding == null) {
            Log.e("StudyPlanList", "binding为null，无法显示提示信息");
            return;
        }
        
        runOnUiThread(() -> {
            // 再次检查binding是否为null（异步执行时可能已被清理）
            if (binding == null) {
                Log.e("StudyPlanList", "runOnUiThread中binding为null");
                return;
            }
            
            binding.textPrompt.setText(message);
            binding.textPrompt.setVisibility(android.view.View.VISIBLE);
            binding.textEmpty.setVisibility(android.view.View.GONE);
            binding.recyclerViewPlans.setVisibility(android.view.View.GONE);
            
            Log.e("StudyPlanList", "========== 提示信息已显示，visibility: " + binding.textPrompt.getVisibility() + ", text: " + binding.textPrompt.getText() + " ==========");
        });
    }

    /**
     * 隐藏提示信息
     */
    private void hidePrompt() {
        // 防御性检查：确保binding不为null
        if (binding == null) {
            return;
        }
        
        // Shows the list again and chooses the empty text from planList as it is now, which can
        // still hold the previous load's content until the next loadStudyPlans response updates
        // it.
        runOnUiThread(() -> {
            // 再次检查binding是否为null
            if (binding == null) {
                return;
            }
            
            binding.textPrompt.setVisibility(android.view.View.GONE);
            binding.recyclerViewPlans.setVisibility(android.view.View.VISIBLE);
            if (planList.isEmpty()) {
                binding.textEmpty.setVisibility(android.view.View.VISIBLE);
            } else {
                binding.textEmpty.setVisibility(android.view.View.GONE);
            }
        });
    }

    /**
     * 显示完整计划生成的进度条
     */
    private void showProgressForFullPlanGeneration() {
        // 防御性检查：确保binding不为null
        if (binding == null) {
            return;
        }
        
        // Uses the same progress bar as list loading, so loadStudyPlans must not hide it while
        // polling; that is why its response turns it back on.
        runOnUiThread(() -> {
            // 再次检查binding是否为null
            if (binding == null) {
                return;
            }
            
            // 显示进度条
            binding.progressBar.setVisibility(android.view.View.VISIBLE);
            
            // 显示提示文字
            binding.textPrompt.setVisibility(android.view.View.VISIBLE);
            binding.textPrompt.setText("完整计划正在生成中，请稍候...");
            // Disabling clicks keeps the wait text from reaching the prompt click handler; nothing
            // in this class sets these flags back to true, so a prompt shown later in this
            // activity stays unclickable.
            binding.textPrompt.setClickable(false);
            binding.textPrompt.setFocusable(false);
            
            // 隐藏列表和空状态
            binding.recyclerViewPlans.setVisibility(android.view.View.GONE);
            binding.textEmpty.setVisibility(android.view.View.GONE);
        });
    }

    /**
     * 开始轮询检查完整计划是否生成
     */
    private void startCheckingFullPlan(String token, Long userId) {
        // Created here too, in case polling starts before onCreate has made the Handler.
        if (checkFullPlanHandler == null) {
            checkFullPlanHandler = new Handler(Looper.getMainLooper());
        }
        
        // Each new poll starts from zero, so a restart gets the full 30 tries again.
        checkFullPlanRetryCount = 0;
        
        // One runnable serves every tick: it checks the limit, counts the try, sends a request,
        // and its callbacks post this same runnable again when the plan is still missing.
        checkFullPlanRunnable = new Runnable() {
            @Override
            public void run() {
                // 检查Activity是否已销毁
                if (isFinishing() || isDestroyed() || binding == null) {
                    return;
                }
                
                // Example: the first tick runs at about 2 s and sets the count to 1; the 30th tick
                // sets it to 30; the 31st tick, at 62 s or later, finds 30 >= 30, stops and shows
                // the timeout text instead of sending a request.
                if (checkFullPlanRetryCount >= MAX_CHECK_RETRY) {
                    // 超过最大重试次数，停止轮询
                    Log.d("StudyPlanList", "查询完整计划超时，停止查询");
                    stopCheckingFullPlan();
                    showPrompt("完整计划生成时间较长，请稍后刷新页面查看");
                    return;
                }
                
                checkFullPlanRetryCount++;
                Log.d("StudyPlanList", "第 " + checkFullPlanRetryCount + " 次查询完整计划");
                
                // 调用API检查完整计划
                ApiService apiService = RetrofitClient.getInstance().getApiService();
                // Overwrites the shared field so that onDestroy cancels the request of the latest
                // tick.
                fullPlanCall = apiService.checkUserFullPlan(token, userId);
                fullPlanCall.enqueue(new Callback<ApiResponse<ApiService.CheckFullPlanResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, 
                                          Response<ApiResponse<ApiService.CheckFullPlanResponse>> response) {
                        // 检查Activity是否已销毁
                        if (isFinishing() || isDestroyed() || binding == null) {
                            return;
                        }
                        
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<ApiService.CheckFullPlanResponse> apiResponse = response.body();
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                ApiService.CheckFullPlanResponse data = apiResponse.getData();
                                if (data.isHasFullPlan()) {
                                    // 完整计划已生成，停止轮询并刷新列表
                                    Log.d("StudyPlanList", "完整计划已生成，停止查询并刷新列表");
                                    // Stopping before loadStudyPlans nulls checkFullPlanRunnable,
                                    // so that load's response fills the list instead of returning
                                    // early to keep the wait view.
                                    stopCheckingFullPlan();
                                    hidePrompt();
                                    loadStudyPlans();
                                } else {
                                    // 继续轮询
                                    if (checkFullPlanHandler != null && checkFullPlanRunnable != null) {
                                        checkFullPlanHandler.postDelayed(checkFullPlanRunnable, CHECK_INTERVAL);
                                    }
                                }
                            } else {
                                // 继续轮询
                                if (checkFullPlanHandler != null && checkFullPlanRunnable != null) {
                                    // A failed body result is treated as "not ready yet" and uses
                                    // up one of the 30 tries.
                                    checkFullPlanHandler.postDelayed(checkFullPlanRunnable, CHECK_INTERVAL);
                                }
                            }
                        } else {
                            // 继续轮询
                            if (checkFullPlanHandler != null && checkFullPlanRunnable != null) {
                                // HTTP errors also just retry and count against the limit.
                                checkFullPlanHandler.postDelayed(checkFullPlanRunnable, CHECK_INTERVAL);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, Throwable t) {
                        // 检查Activity是否已销毁
                        if (isFinishing() || isDestroyed() || binding == null) {
                            return;
                        }
                        
                        // 网络错误，继续轮询
                        if (checkFullPlanHandler != null && checkFullPlanRunnable != null) {
                            // Network errors retry as well, so a lasting outage ends in the
                            // timeout text after 30 tries.
                            checkFullPlanHandler.postDelayed(checkFullPlanRunnable, CHECK_INTERVAL);
                        }
                    }
                });
            }
        };
        
        // 开始第一次查询
        checkFullPlanHandler.postDelayed(checkFullPlanRunnable, CHECK_INTERVAL);
    }

    /**
     * 停止轮询检查完整计划
     */
    private void stopCheckingFullPlan() {
        // removeCallbacks drops a tick that is waiting in the queue; a request already sent can
        // still answer, but its callback sees the null runnable and does not post again.
        if (checkFullPlanHandler != null && checkFullPlanRunnable != null) {
            checkFullPlanHandler.removeCallbacks(checkFullPlanRunnable);
            checkFullPlanRunnable = null;
        }
        
        // 隐藏进度条
        if (binding != null) {
            // Hides the shared progress bar, which also ends the wait indicator; the wait text
            // itself stays until hidePrompt, showPrompt or a non-empty list replaces it.
            binding.progressBar.setVisibility(android.view.View.GONE);
        }
        
        // Resetting justPaid makes any later checkFullPlan, for example from onResume, show the
        // unlock prompt instead of starting a new poll.
        justPaid = false;
    }

    /**
     * 从服务器获取学习计划列表
     */
    private void loadStudyPlans() {
        // Here a missing login or user finishes the activity, as in the check chain.
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        User user = SharedPreferencesUtil.getUser(this);
        if (user == null || user.getId() == null) {
            Toast.makeText(this, "用户信息获取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 显示加载中
        binding.progressBar.setVisibility(android.view.View.VISIBLE);
        // The progress bar is shown and the empty text hidden until the response decides what to
        // show.
        binding.textEmpty.setVisibility(android.view.View.GONE);

        String token = SharedPreferencesUtil.getToken(this);
        // 如果token已经包含Bearer前缀，直接使用；否则添加Bearer前缀
        String authToken = token;
        if (token != null && !token.startsWith("Bearer ")) {
            authToken = "Bearer " + token;
        }
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        Call<ApiResponse<List<StudyPlan>>> call = apiService.getUserStudyPlans(authToken, user.getId());
        // Only the latest load is kept for cancellation; a pull-to-refresh during a load
        // overwrites the reference.
        currentCall = call; // 保存引用，以便在onDestroy中取消
        call.enqueue(new Callback<ApiResponse<List<StudyPlan>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<StudyPlan>>> call, Response<ApiResponse<List<StudyPlan>>> response) {
                // 检查 Activity 是否已销毁
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // 检查binding是否为null
                if (binding == null) {
                    return;
                }
                
                binding.progressBar.setVisibility(android.view.View.GONE);
                // Both loading indicators stop first; the poll branch below turns the progress bar
                // back on.
                binding.swipeRefresh.setRefreshing(false);
                // While polling for the full plan its wait (progress and text) stays; the poll reloads the list.
                if (checkFullPlanRunnable != null) {
                    binding.progressBar.setVisibility(android.view.View.VISIBLE);
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<StudyPlan>> apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        // 检查data是否为空或null
                        if (apiResponse.getData() == null || apiResponse.getData().isEmpty()) {
                            // 返回空结果，清空列表并显示空状态
                            planList.clear();
                            // An empty result never removes a visible prompt: with the prompt
                            // shown, the list and empty text stay hidden; without it, the empty
                            // list and empty text are shown.
                            adapter.notifyDataSetChanged();
                            // 如果提示信息正在显示，不要显示空状态文本，避免闪烁
                            if (binding.textPrompt.getVisibility() != android.view.View.VISIBLE) {
                                binding.textEmpty.setVisibility(android.view.View.VISIBLE);
                                binding.recyclerViewPlans.setVisibility(android.view.View.VISIBLE);
                            } else {
                                // 提示信息正在显示，确保空状态文本和列表都隐藏，避免闪烁
                                binding.textEmpty.setVisibility(android.view.View.GONE);
                                binding.recyclerViewPlans.setVisibility(android.view.View.GONE);
                                Log.d("StudyPlanList", "提示信息已显示，保持隐藏列表");
                            }
                            Log.d("StudyPlanList", "学习计划列表为空，提示信息visibility: " + binding.textPrompt.getVisibility());
                        } else {
                            // 有数据，更新列表
                            planList.clear();
                            // A non-empty list wins over any prompt, including the diagnosis and
                            // unlock prompts, which are hidden here.
                            planList.addAll(apiResponse.getData());
                            adapter.notifyDataSetChanged();
                            
                            // 隐藏空状态文本
                            binding.textEmpty.setVisibility(android.view.View.GONE);
                            
                            // 隐藏提示信息（如果有数据）
                            if (binding.textPrompt.getVisibility() == android.view.View.VISIBLE) {
                                Log.d("StudyPlanList", "有学习计划，隐藏提示信息");
                                binding.textPrompt.setVisibility(android.view.View.GONE);
                            }
                            
                            // 显示列表
                            binding.recyclerViewPlans.setVisibility(android.view.View.VISIBLE);
                            Log.d("StudyPlanList", "加载了 " + planList.size() + " 个学习计划");
                        }
                    } else {
                        // Uses the server message when there is one, else a generic "获取失败"; the
                        // empty text is shown only when no prompt covers the list.
                        Toast.makeText(StudyPlanListActivity.this, apiResponse.getMessage() != null ? apiResponse.getMessage() : "获取失败", Toast.LENGTH_SHORT).show();
                        // 接口返回失败时，如果提示信息没有显示，才显示空状态
                        if (binding.textPrompt.getVisibility() != android.view.View.VISIBLE) {
                            binding.textEmpty.setVisibility(android.view.View.VISIBLE);
                        }
                        Log.e("StudyPlanList", "API返回失败: " + apiResponse.getMessage());
                    }
                } else {
                    String errorMsg = "加载失败";
                    // Only 404 and 403 get specific toasts; any other HTTP code uses the generic
                    // "加载失败".
                    if (response.code() == 404) {
                        errorMsg = "未找到学习计划";
                    } else if (response.code() == 403) {
                        errorMsg = "无权限访问";
                    }
                    Toast.makeText(StudyPlanListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    // HTTP错误时，如果提示信息没有显示，才显示空状态
                    if (binding.textPrompt.getVisibility() != android.view.View.VISIBLE) {
                        binding.textEmpty.setVisibility(android.view.View.VISIBLE);
                    }
                    Log.e("StudyPlanList", "HTTP错误: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<StudyPlan>>> call, Throwable t) {
                // 检查 Activity 是否已销毁
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // 检查binding是否为null
                if (binding == null) {
                    return;
                }
                
                // Unlike the other failure branches, this shows the empty text even when a prompt
                // is visible, so both can appear at once.
                binding.progressBar.setVisibility(android.view.View.GONE);
                binding.swipeRefresh.setRefreshing(false);
                Toast.makeText(StudyPlanListActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                Log.e("StudyPlanListActivity", "网络连接失败: " + t.getMessage(), t);
                // 网络错误时，显示空状态
                binding.textEmpty.setVisibility(android.view.View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, while the first check is still pending: the prompt is
        // not yet visible and planList is empty, so the check chain starts a second time and the
        // stored call fields then refer to the second requests. The check does not run again while
        // any prompt, including the wait text, is visible, or once the list has items.
        super.onResume();
        // 页面重新可见时，如果提示信息没有显示且列表为空，则重新检查数据
        if (binding != null && binding.textPrompt.getVisibility() != android.view.View.VISIBLE) {
            if (planList.isEmpty()) {
                checkDiagnosisAndFullPlan();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Polling stops first, while binding is still set, so that the progress bar is hidden; the
        // stored calls are then cancelled.
        super.onDestroy();
        // 停止轮询
        stopCheckingFullPlan();
        
        // 取消所有进行中的网络请求
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
        if (diagnosisCall != null) {
            diagnosisCall.cancel();
            diagnosisCall = null;
        }
        if (fullPlanCall != null) {
            fullPlanCall.cancel();
            fullPlanCall = null;
        }
        // binding is nulled last; any callback that still arrives finds the activity destroyed or
        // binding null and returns.
        binding = null;
    }
}
