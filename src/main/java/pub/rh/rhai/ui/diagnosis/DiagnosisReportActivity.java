/*
 * Shows a diagnosis report passed in through intent extras and offers next steps based on whether
 * the user already owns a full plan. onCreate reads the report text and the plan flag, normalizes
 * the text with formatDiagnosisReport, and wires three buttons. Owners go to the plan list. Free
 * users get a payment path and a way back to the main dashboard. Everyone can open the question
 * bank. The payment path first asks the server whether a full plan exists, then builds the payment
 * intent from a UserDiagnosis that diagnosisFromExtras rebuilds from the remaining extras.
 */
package pub.rh.rhai.ui.diagnosis;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.ui.plan.StudyPlanListActivity;
import pub.rh.rhai.util.ConversionPaymentHelper;
import pub.rh.rhai.util.FunnelTracker;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 智能诊断报告展示界面
 */
public class DiagnosisReportActivity extends AppCompatActivity {
    
    // Intent Extra Keys
    public static final String EXTRA_REPORT_TEXT = "fullDiagnosisReport";
    public static final String EXTRA_THREE_DAY_PLAN = "threeDayPlan";
    public static final String EXTRA_HAS_FULL_PLAN = "hasFullPlan";
    /**
     * Exam date, score, daily hours and weak modules are not read in onCreate; only
     * diagnosisFromExtras reads them, when the payment screen is opened.
     */
    public static final String EXTRA_EXAM_DATE = "examDate";
    public static final String EXTRA_SCORE = "score";
    public static final String EXTRA_DAILY_HOURS = "dailyHours";
    public static final String EXTRA_WEAK_MODULES = "weakModules";
    
    private String threeDayPlanJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_report);

        // 设置标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        // 获取视图
        TextView reportContent = findViewById(R.id.text_report_content);
        Button btnGoStudyPlan = findViewById(R.id.btn_go_study_plan);
        Button btnGoThreeDayPlan = findViewById(R.id.btn_go_three_day_plan);
        Button btnGoQuestionBank = findViewById(R.id.btn_go_question_bank);

        // 优化按钮文字显示，支持多行
        btnGoStudyPlan.setSingleLine(false);
        btnGoStudyPlan.setMaxLines(3);
        btnGoStudyPlan.setEllipsize(null);

        // 获取传递的数据
        Intent intent = getIntent();
        String fullDiagnosisReport = null;
        threeDayPlanJson = null;
        boolean hasFullPlan = false;
        
        // A missing intent or extra leaves the report null and hasFullPlan false, so the screen
        // falls back to the placeholder text and the free-user buttons.
        if (intent != null) {
            fullDiagnosisReport = intent.getStringExtra(EXTRA_REPORT_TEXT);
            threeDayPlanJson = intent.getStringExtra(EXTRA_THREE_DAY_PLAN);
            hasFullPlan = intent.getBooleanExtra(EXTRA_HAS_FULL_PLAN, false);
        }

        // 显示诊断报告
        String formattedReport = formatDiagnosisReport(fullDiagnosisReport);
        reportContent.setText(formattedReport);
        
        // The toast appears in addition to the placeholder text; a report made only of whitespace
        // counts as empty, the same test formatDiagnosisReport uses.
        if (fullDiagnosisReport == null || fullDiagnosisReport.trim().isEmpty()) {
            Toast.makeText(this, "暂无完整诊断报告内容", Toast.LENGTH_SHORT).show();
        }

        // 根据是否已有完整计划，显示不同的按钮和文案
        if (hasFullPlan) {
            // 已购买完整计划：显示“查看我的学习计划”按钮，隐藏“回今日体验任务”
            btnGoStudyPlan.setText("查看我的学习计划");
            // On this branch the flag comes only from the intent, and no server check is made.
            btnGoStudyPlan.setOnClickListener(v -> {
                Intent planIntent = new Intent(this, StudyPlanListActivity.class);
                startActivity(planIntent);
            });
            btnGoThreeDayPlan.setVisibility(android.view.View.GONE);
        } else {
            // 免费用户：显示“生成每日计划”和“回今日体验任务”
            btnGoStudyPlan.setText("生成每日计划");
            // The click does not open payment directly; checkAndNavigateToPayment asks the server
            // first and opens payment only when no full plan is reported or the request fails.
            btnGoStudyPlan.setOnClickListener(v -> {
                checkAndNavigateToPayment();
            });
            
            btnGoThreeDayPlan.setVisibility(android.view.View.VISIBLE);
            btnGoThreeDayPlan.setText("回今日体验任务");
            btnGoThreeDayPlan.setOnClickListener(v -> {
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("navigateToDashboard", true);
                // CLEAR_TOP finishes activities stacked above an existing MainActivity, and
                // SINGLE_TOP lets that instance receive the intent through onNewIntent instead of
                // being recreated, along with the navigateToDashboard extra.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
            });
        }

        // 题库练习按钮（跳转到题库页面）
        btnGoQuestionBank.setOnClickListener(v -> {
            Intent questionBankIntent = new Intent(this, pub.rh.rhai.ui.learningresource.QuestionBankActivity.class);
            startActivity(questionBankIntent);
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nonblank input is normalized in this order: runs of three or more newlines become one blank
     * line, each asterisk plus following spaces becomes a bullet, each list number like 2. moves
     * onto its own line, blank lines collapse again, and the ends are trimmed. For example
     * "1.A\n\n\n\n*B 2.C" becomes "1.A\n\n• B \n2.C", and trim removes the newline inserted before
     * 1. The lookarounds keep decimals such as 3.5, and the inner digit of 12., from matching.
     */
    private String formatDiagnosisReport(String raw) {
        if (raw != null && !raw.trim().isEmpty()) {
            return raw
                .replaceAll("\n{3,}", "\n\n")
                .replaceAll("\\*\\s*", "• ")
                .replaceAll("(?<![\\d.])\\d+\\.(?!\\d)\\s*", "\n$0")
                .replaceAll("\n\n+", "\n\n")
                .trim();
        }

        // 如果没有真实的诊断报告数据，显示友好的提示
        return "暂无完整诊断报告内容。\n\n请稍后再试，或联系客服获取帮助。";
    }

    /**
     * 检查并跳转到付费页面
     */
    private void checkAndNavigateToPayment() {
        // A logged-out user stops here with a toast, and no request is made.
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        User currentUser = SharedPreferencesUtil.getUser(this);
        if (currentUser != null && currentUser.getId() != null) {
            String token = SharedPreferencesUtil.getToken(this);
            if (token == null) {
                Toast.makeText(this, "登录状态失效，请重新登录", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Stored tokens may or may not carry the scheme, so the prefix is added only when it
            // is missing and is never doubled.
            if (!token.startsWith("Bearer ")) {
                token = "Bearer " + token;
            }
            String finalToken = token;
            
            RetrofitClient.getInstance().getApiService().hasUserFullPlan(finalToken, currentUser.getId())
                    .enqueue(new Callback<ApiResponse<ApiService.CheckFullPlanResponse>>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse<ApiService.CheckFullPlanResponse>> call,
                                     @NonNull Response<ApiResponse<ApiService.CheckFullPlanResponse>> response) {
                    // The response can arrive after the user has left the screen; a finishing
                    // activity skips the toast and the navigation.
                    if (isFinishing()) return;
                    
                    // An HTTP error, an unsuccessful body or missing data leaves the click with no
                    // visible effect.
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<ApiService.CheckFullPlanResponse> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            boolean hasFullPlan = apiResponse.getData().isHasFullPlan();
                            if (hasFullPlan) {
                                // 已拥有完整计划，不再跳转付费页面
                                Toast.makeText(DiagnosisReportActivity.this, "您已经有完整计划了！", Toast.LENGTH_SHORT).show();
                            } else {
                                // 用户没有完整计划，跳转到付费页面
                                FunnelTracker.track(DiagnosisReportActivity.this, "UNLOCK_CLICK");
                                startActivity(ConversionPaymentHelper.buildFullPlanIntent(
                                        DiagnosisReportActivity.this, "diagnosis_report", diagnosisFromExtras()));
                            }
                        }
                    }
                }
                
                @Override
                public void onFailure(@NonNull Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, @NonNull Throwable t) {
                    // A transport failure still opens the payment page and logs the same
                    // UNLOCK_CLICK funnel event as the no-plan path.
                    if (!isFinishing()) {
                        FunnelTracker.track(DiagnosisReportActivity.this, "UNLOCK_CLICK");
                        startActivity(ConversionPaymentHelper.buildFullPlanIntent(
                                DiagnosisReportActivity.this, "diagnosis_report", diagnosisFromExtras()));
                    }
                }
            });
        } else {
            Toast.makeText(this, "用户信息获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds a partial diagnosis from the intent for the payment screen, with -1 marking a
     * missing int extra. A score of 0 is kept because it passes sc >= 0, but daily hours of 0 are
     * dropped because only positive values are set. The exam date is passed through even when
     * null, and weak modules are set only when present.
     */
    private UserDiagnosis diagnosisFromExtras() {
        UserDiagnosis d = new UserDiagnosis();
        Intent intent = getIntent();
        if (intent != null) {
            d.setExamDate(intent.getStringExtra(EXTRA_EXAM_DATE));
            int sc = intent.getIntExtra(EXTRA_SCORE, -1);
            if (sc >= 0) {
                d.setCompetitivenessScore(sc);
            }
            int hrs = intent.getIntExtra(EXTRA_DAILY_HOURS, -1);
            if (hrs > 0) {
                d.setDailyStudyHours(hrs);
            }
            String weak = intent.getStringExtra(EXTRA_WEAK_MODULES);
            if (weak != null) {
                d.setWeakAreas(weak);
            }
        }
        return d;
    }
}
