/*
 * Runs a practice session over one question bank: it loads the bank's questions, shows one at a
 * time, and grades multiple-choice answers on the server while showing reference answers locally
 * for open-ended ones. Launch extras give the bank id, title and start index, and onCreate then
 * checks login, which loads the questions, which displays the first one. A free window of
 * questions is counted from the start index. Moving past that window triggers a diagnosis check
 * and then a full-plan check, and the results are kept in shared flags that later navigation reads
 * to block or allow moves. Wrong multiple-choice answers are also sent to the server as
 * wrong-question records, without feedback.
 */
package pub.rh.rhai.ui.learningresource;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.model.Question;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.model.WrongQuestion;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.ui.payment.PaymentActivity;
import pub.rh.rhai.util.ConversionPaywall;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen's state lives in its fields and changes only on the main thread: button listeners run
 * there, and Retrofit enqueue callbacks on Android are delivered there too. The flags
 * isSubmitting, isCheckingStatus and dialogShowing guard against starting the same async work
 * twice while one run is still pending.
 */
public class QuestionPracticeActivity extends AppCompatActivity {
    /**
     * Example: with a start index of 3, questions 3, 4, 5 and 6 are free, and index 7 is the first
     * one that needs the full plan.
     */
    private static final int FREE_QUESTION_COUNT = 4; // 未解锁完整计划时从起始题开始允许做的题目数量
    private Toolbar toolbar;
    private TextView textQuestionNumber;
    private TextView textQuestionContent;
    private RadioGroup radioGroupOptions;
    // 选择题/主观题答题区域
    private MaterialCardView cardChoiceAnswer;
    private MaterialCardView cardSubjectiveAnswer;
    private TextInputEditText editSubjectiveAnswer;
    private Button btnPrevious;
    private Button btnSkip;
    private Button btnSubmit;
    private Button btnNext;
    private ProgressBar progressBar;
    
    /**
     * Read from the launch intent with -1 as the default. loadQuestions treats a null or negative
     * id as "no bank" and returns without loading.
     */
    private Long bankId;
    /**
     * Stored in the "Bearer <token>" form by checkLoginState and sent as the auth header on every
     * API call here.
     */
    private String authToken;
    /**
     * Stays null when no stored user with an id exists. In that case checkDiagnosisAndFullPlan and
     * checkAndNavigateToPayment return without calling the server.
     */
    private Long userId;
    /**
     * Replaced wholesale by the server list in loadQuestions. Every index field and navigation
     * check is measured against its size.
     */
    private List<Question> questions = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * Anchor of the free window. It is set once from the intent and never changes when the user
     * navigates, so going back does not shift the window.
     */
    private int initialStartIndex = 0;
    /**
     * Reset each time a question is shown through navigation. submitAnswer turns the elapsed
     * milliseconds into whole seconds for the answer time.
     */
    private long startTime;
    /**
     * Overwritten with the shown question's subject and passed to the unlock dialog, so the dialog
     * names the subject currently on screen.
     */
    private String currentSubject = "题库"; // 默认值

    private boolean isSubjectiveQuestion = false; // 标记当前题目是否为主观题
    private boolean isSubmitting = false; // 标记是否正在提交答案，防止重复提交
    private boolean freeQuotaExhausted = false; // 免费额度已用完且未解锁完整计划
    private boolean hasFullPlanUnlocked = false; // 是否已购买完整计划
    private boolean dialogShowing = false; // 对话框显示状态标志，防止重复显示
    private boolean isCheckingStatus = false; // 是否正在检查状态（诊断和完整计划），防止重复调用API
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_practice);

        // The order matters here: views must exist before setupToolbar and checkLoginState use
        // them, because the load callback writes to progressBar and the question views.
        bankId = getIntent().getLongExtra("bankId", -1);
        String bankName = getIntent().getStringExtra("bankName");
        initialStartIndex = getIntent().getIntExtra("startIndex", 0);
        
        initViews();
        setupToolbar(bankName);
        // Passes the intent's start index on, so the first shown question and the free window
        // share the same origin.
        checkLoginState(initialStartIndex);
    }
    
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        textQuestionNumber = findViewById(R.id.text_question_number);
        textQuestionContent = findViewById(R.id.text_question_content);
        radioGroupOptions = findViewById(R.id.radio_group_options);
        btnPrevious = findViewById(R.id.btn_previous);
        btnSkip = findViewById(R.id.btn_skip);
        btnSubmit = findViewById(R.id.btn_submit);
        btnNext = findViewById(R.id.btn_next);
        progressBar = findViewById(R.id.progress_bar);

        // 主观题容器
        cardChoiceAnswer = findViewById(R.id.card_choice_answer);
        cardSubjectiveAnswer = findViewById(R.id.card_subjective_answer);
        editSubjectiveAnswer = findViewById(R.id.edit_subjective_answer);
        
        // Each button only forwards to a method. All quota checks, submit guards and visibility
        // changes are done in those methods.
        btnPrevious.setOnClickListener(v -> previousQuestion());
        btnSkip.setOnClickListener(v -> skipQuestion());
        btnSubmit.setOnClickListener(v -> submitAnswer());
        btnNext.setOnClickListener(v -> nextQuestion());
    }
    
    private void setupToolbar(String bankName) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(TextUtils.isEmpty(bankName) ? "答题练习" : bankName);
        }
        // Both the navigation icon here and the home menu item in onOptionsItemSelected close the
        // screen. Neither path saves any progress.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
    
    private void checkLoginState() {
        checkLoginState(0);
    }
    
    /**
     * Ends the screen at once if no login is stored. Otherwise it normalises the token and loads
     * the questions, which makes this the single entry point into loading from onCreate.
     */
    private void checkLoginState(int startIndex) {
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        String token = SharedPreferencesUtil.getToken(this);
        // Adds the scheme prefix when it is missing. A stored "abc" becomes "Bearer abc", and a
        // null token becomes "Bearer " followed by nothing, so authToken is never null after this
        // point.
        if (token == null || !token.startsWith("Bearer ")) {
            token = "Bearer " + (token != null ? token : "");
        }
        authToken = token;
        User user = SharedPreferencesUtil.getUser(this);
        // userId is needed only by the diagnosis and plan checks. If it is missing, practice
        // itself still works, but those checks return early.
        if (user != null && user.getId() != null) {
            userId = user.getId();
        }
        
        loadQuestions(startIndex);
    }
    
    private void loadQuestions() {
        loadQuestions(0);
    }
    
    /**
     * Fetches the whole bank in one call, then clamps the start index into range before showing
     * the first question. An empty bank closes the screen, and a failed call shows a toast and
     * leaves the screen as it was.
     */
    private void loadQuestions(int startIndex) {
        if (authToken == null || bankId == null || bankId < 0) {
            return;
        }
        
        // The spinner is hidden first thing in both callbacks, so it never stays visible after the
        // request ends.
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        apiService.getQuestionsByBank(authToken, bankId).enqueue(new Callback<ApiResponse<List<Question>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Question>>> call, 
                                 Response<ApiResponse<List<Question>>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Question>> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        questions = apiResponse.getData();
                        if (!questions.isEmpty()) {
                            startTime = System.currentTimeMillis();
                            // 使用传入的初始索引
                            int actualStartIndex = Math.min(startIndex, questions.size() - 1);
                            if (actualStartIndex < 0) actualStartIndex = 0;
                            displayQuestion(actualStartIndex);
                        } else {
                            Toast.makeText(QuestionPracticeActivity.this, "题库为空", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // Returns so that the generic failure toast below is shown only for HTTP
                        // errors, a null body, or a response not marked as success.
                        return;
                    }
                }
                Toast.makeText(QuestionPracticeActivity.this, "加载题目失败", Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onFailure(Call<ApiResponse<List<Question>>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(QuestionPracticeActivity.this, "加载题目失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    // 返回可免费访问的最后一道题的索引
    private int getLastFreeIndex() {
        // Inclusive bound. Start index 3 plus 4 free questions minus 1 gives 6.
        return initialStartIndex + FREE_QUESTION_COUNT - 1;
    }

    // 判断目标index是否超出免费额度
    private boolean isBeyondFreeQuota(int targetIndex) {
        return targetIndex > getLastFreeIndex();
    }

    // 显示诊断提示或解锁完整计划对话框
    private void showPromptDialog(String message) {
        if (dialogShowing || isFinishing() || isDestroyed()) {
            return;
        }
        freeQuotaExhausted = true;
        dialogShowing = true;
        Log.e("QuestionPractice", "显示提示对话框: " + message);
        // The work is posted to the UI thread and the screen state is checked again inside it,
        // because the screen may have started finishing between posting and running.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                dialogShowing = false;
                return;
            }
            // The dialog is picked by matching text: any message containing the diagnosis phrase
            // opens the need-diagnosis dialog, and every other message opens the unlock dialog for
            // currentSubject.
            if (message != null && message.contains("智能备考诊断")) {
                ConversionPaywall.showNeedDiagnosisDialog(this);
            } else {
                ConversionPaywall.showUnlockDialog(this, currentSubject, null);
            }
            // The flag is cleared as soon as the paywall helper returns. It only guards between
            // the call to showPromptDialog and the moment the posted work finishes.
            dialogShowing = false;
        });
    }

    // 拦截逻辑：前往下一题时若超过免费额度且未解锁完整计划
    // 返回true表示已拦截，无需继续执行displayQuestion
    private boolean enforceFreeQuotaOrBlock(int targetIndex) {
        // A true result blocks the move in both branches. When the lock is not yet known, the call
        // only starts a check, so the user has to tap again after the result arrives, and by then
        // the flags decide.
        if (!hasFullPlanUnlocked && isBeyondFreeQuota(targetIndex)) {
            if (freeQuotaExhausted) {
                showPromptDialog("请先解锁完整计划");
                return true;
            }
            // This skips a second check while one is already pending, yet the move is still
            // blocked in that case.
            if (!isCheckingStatus) {
                checkDiagnosisAndFullPlan();
            }
            return true;
        }
        return false;
    }
    
    /**
     * Indices out of range are ignored without any message. Every path that shows a question comes
     * through here, including previousQuestion, which does not call enforceFreeQuotaOrBlock
     * itself.
     */
    private void displayQuestion(int index) {
        if (index < 0 || index >= questions.size()) {
            return;
        }

        // 超出免费额度且未解锁完整计划时：已确认锁定则退回最后一道免费题，否则触发检查
        if (isBeyondFreeQuota(index) && !hasFullPlanUnlocked) {
            // Once the lock is confirmed, a target past the window is moved back to the last free
            // question, which is capped at the bank size. With start 3 and 5 questions, the target
            // becomes min(6, 4) = 4.
            if (freeQuotaExhausted) {
                index = Math.min(getLastFreeIndex(), questions.size() - 1);
                showPromptDialog("请先解锁完整计划");
            } else if (!isCheckingStatus && !dialogShowing) {
                Log.e("QuestionPractice", "超出免费额度，触发诊断和完整计划检查, index=" + index);
                checkDiagnosisAndFullPlan();
            }
        }
        
        currentIndex = index;
        Question question = questions.get(index);
        currentSubject = question.getSubject(); // 保存科目
        textQuestionNumber.setText(String.format(Locale.getDefault(), "第 %d/%d 题", 
                index + 1, questions.size()));
        textQuestionContent.setText(question.getQuestionContent());
        
        // 判定是否为主观题：主观题、包含“分析题”、观点评析题或对策建议题
        String qType = question.getQuestionType();
        // Any type equal to one of the three fixed names, or containing the analysis marker,
        // counts as open-ended. A null type falls to multiple-choice.
        isSubjectiveQuestion = "主观题".equals(qType)
                || (qType != null && qType.contains("分析题"))
                || "观点评析题".equals(qType)
                || "对策建议题".equals(qType);

        if (isSubjectiveQuestion) {
            // 显示主观题输入框，隐藏选择题选项
            cardChoiceAnswer.setVisibility(View.GONE);
            cardSubjectiveAnswer.setVisibility(View.VISIBLE);
            editSubjectiveAnswer.setText("");
        } else {
            // 显示选择题选项，隐藏主观题输入框
            cardChoiceAnswer.setVisibility(View.VISIBLE);
            cardSubjectiveAnswer.setVisibility(View.GONE);

            // 解析选项
            radioGroupOptions.removeAllViews();
            radioGroupOptions.clearCheck();
            if (!TextUtils.isEmpty(question.getOptions())) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<String>>(){}.getType();
                    // Options are expected to be a JSON array of strings. A non-null empty array
                    // adds no buttons, and submitAnswer then reports that nothing is selected.
                    List<String> options = gson.fromJson(question.getOptions(), listType);
                    if (options != null) {
                        for (int i = 0; i < options.size(); i++) {
                            RadioButton rb = new RadioButton(this);
                            rb.setText(options.get(i));
                            // ID使用索引即可，提交答案时按A/B/C/D字母映射
                            rb.setId(i);
                            radioGroupOptions.addView(rb);
                        }
                    }
                } catch (Exception e) {
                    // 如果解析失败，显示默认 A/B/C/D（作为兜底）
                    String[] labels = {"A", "B", "C", "D"};
                    // Used when the options text is not a valid JSON string array. The four fixed
                    // labels still map through their ids to the letters A to D.
                    for (int i = 0; i < 4; i++) {
                        RadioButton rb = new RadioButton(this);
                        rb.setText(labels[i]);
                        rb.setId(i);
                        radioGroupOptions.addView(rb);
                    }
                }
            }
        }
        
        // 每次显示新题目时，确保提交按钮显示，下一题按钮隐藏
        btnSubmit.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        // 重置提交按钮状态，避免"提交中"状态滞留
        btnSubmit.setEnabled(true);
        btnSubmit.setText("提交答案");
        isSubmitting = false;
        
        updateButtonVisibility();
    }
    
    private void updateButtonVisibility() {
        // The skip button is hidden on the last question and once an answer has been submitted.
        // Nothing is tracked per question, so going back to an answered question shows it as
        // unanswered again.
        btnPrevious.setVisibility(currentIndex > 0 ? View.VISIBLE : View.GONE);
        // 跳过按钮在未提交答案且不是最后一题时显示
        boolean isLastQuestion = currentIndex >= questions.size() - 1;
        boolean isSubmitted = btnSubmit.getVisibility() != View.VISIBLE;
        btnSkip.setVisibility((!isLastQuestion && !isSubmitted) ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Open-ended answers go only to a local dialog. Multiple-choice answers are sent to the
     * server, the result is shown, and a wrong answer also starts a wrong-question upload.
     */
    private void submitAnswer() {
        // 防止重复提交
        if (isSubmitting) {
            return;
        }
        
        String userAnswer;
        if (isSubjectiveQuestion) {
            // 主观题：读取输入框内容
            userAnswer = editSubjectiveAnswer.getText() != null ? editSubjectiveAnswer.getText().toString().trim() : "";
            if (TextUtils.isEmpty(userAnswer)) {
                Toast.makeText(this, "请输入您的答案", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // 选择题：读取选择项
            int selectedId = radioGroupOptions.getCheckedRadioButtonId();
            if (selectedId == -1) {
                Toast.makeText(this, "请选择答案", Toast.LENGTH_SHORT).show();
                return;
            }
            int radioCount = radioGroupOptions.getChildCount();
            // This guards against a checked id that is not one of this question's buttons. Since
            // ids run from 0 to childCount minus 1, any id in range is a valid position.
            if (selectedId < 0 || selectedId >= radioCount) {
                Toast.makeText(this, "请选择答案", Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: a checked id of 2 gives 'A' + 2, which is the letter C.
            userAnswer = String.valueOf((char)('A' + selectedId));
        }
        
        Question question = questions.get(currentIndex);
        // Whole seconds, with the remainder dropped. A 12,500 ms gap gives 12, which is narrowed
        // to int for the request.
        long answerTime = (System.currentTimeMillis() - startTime) / 1000;
        
        if (isSubjectiveQuestion) {
            // 主观题：不提交到后台判定，直接展示参考答案与评分标准
            showSubjectiveAnswerResult(question, userAnswer);
            return;
        }
        
        // 设置提交状态
        isSubmitting = true;
        progressBar.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(false);
        btnSubmit.setText("提交中...");
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        ApiService.AnswerRequest request = new ApiService.AnswerRequest(
                question.getId(), bankId, userAnswer, (int)answerTime);
        
        apiService.submitAnswer(authToken, request).enqueue(new Callback<ApiResponse<ApiService.AnswerResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ApiService.AnswerResponse>> call,
                                 Response<ApiResponse<ApiService.AnswerResponse>> response) {
                // 重置提交状态
                isSubmitting = false;
                progressBar.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);
                btnSubmit.setText("提交答案");
                
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<ApiService.AnswerResponse> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        ApiService.AnswerResponse answerResponse = apiResponse.getData();
                        
                        // 显示结果
                        if (!isFinishing() && !isDestroyed()) showAnswerResult(answerResponse);
                        
                        // 如果答错，保存错题
                        if (!answerResponse.getIsCorrect()) {
                            saveWrongQuestion(question, userAnswer, 
                                    answerResponse.getCorrectAnswer(), 
                                    answerResponse.getExplanation());
                        }
                    } else {
                        // The server's message is shown when it has one. Otherwise a generic
                        // failure toast is shown.
                        String message = apiResponse.getMessage() != null ? 
                                apiResponse.getMessage() : "提交答案失败";
                        Toast.makeText(QuestionPracticeActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(QuestionPracticeActivity.this, "提交答案失败", Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(Call<ApiResponse<ApiService.AnswerResponse>> call, Throwable t) {
                // 重置提交状态
                isSubmitting = false;
                progressBar.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);
                btnSubmit.setText("提交答案");
                Toast.makeText(QuestionPracticeActivity.this, "提交答案失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Builds the message from the user's text, the question's stored reference answer and its
     * explanation, then switches the buttons to the after-submit layout just as the server result
     * path does.
     */
    private void showSubjectiveAnswerResult(Question question, String userAnswer) {
        // 主观题本地展示参考答案与评分标准，使用Dialog显示
        StringBuilder message = new StringBuilder();
        message.append("【您的答案】\n");
        // Only the shown copy is cut short. A 250-character answer shows its first 200 characters
        // followed by an ellipsis.
        message.append(userAnswer.length() > 200 ? (userAnswer.substring(0, 200) + "...") : userAnswer);
        message.append("\n\n【参考答案】\n");
        message.append(TextUtils.isEmpty(question.getCorrectAnswer()) ? "暂无参考答案" : question.getCorrectAnswer());
        if (!TextUtils.isEmpty(question.getExplanation())) {
            message.append("\n\n【评分标准/解析】\n");
            message.append(question.getExplanation());
        }
        new AlertDialog.Builder(this)
                .setTitle("主观题参考答案")
                .setMessage(message.toString())
                .setPositiveButton("下一题", (dialog, which) -> {
                    // On the last question the positive button closes the screen. Before that, it
                    // goes through nextQuestion, where the free-quota check can still block the
                    // move.
                    if (currentIndex < questions.size() - 1) {
                        nextQuestion();
                    } else {
                        Toast.makeText(this, "已完成所有题目", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
        // 显示下一题按钮，隐藏提交按钮
        btnSubmit.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
        // Hidden here, and hidden again by updateButtonVisibility because btnSubmit is now gone,
        // so skip stays off until the next question is shown.
        btnSkip.setVisibility(View.GONE);
        updateButtonVisibility();
    }

    private void showAnswerResult(ApiService.AnswerResponse response) {
        // The correct answer comes from the server response and not from the loaded question, so
        // the shown answer matches what was graded.
        String message = response.getIsCorrect() ? "回答正确！" : "回答错误！";
        message += "\n正确答案：" + response.getCorrectAnswer();
        if (!TextUtils.isEmpty(response.getExplanation())) {
            message += "\n\n解析：" + response.getExplanation();
        }
        
        new AlertDialog.Builder(this)
                .setTitle("答题结果")
                .setMessage(message)
                .setPositiveButton("下一题", (dialog, which) -> {
                    if (currentIndex < questions.size() - 1) {
                        nextQuestion();
                    } else {
                        Toast.makeText(this, "已完成所有题目", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
        
        // 显示下一题按钮，隐藏提交按钮
        btnSubmit.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
        btnSkip.setVisibility(View.GONE);
        updateButtonVisibility();
    }
    
    /**
     * Moving back is not checked against the quota here. displayQuestion still applies the lock if
     * the previous index lies past the window.
     */
    private void previousQuestion() {
        if (currentIndex > 0) {
            startTime = System.currentTimeMillis();
            displayQuestion(currentIndex - 1);
        }
    }
    
    /**
     * Works the same as nextQuestion apart from the end case: on the last question it shows a
     * toast and stays, while nextQuestion closes the screen.
     */
    private void skipQuestion() {
        if (currentIndex < questions.size() - 1) {
            int next = currentIndex + 1;
            // Checked before startTime is reset, so a blocked move keeps the timer running for the
            // current question.
            if (enforceFreeQuotaOrBlock(next)) {
                return; // 已拦截，不前进
            }
            startTime = System.currentTimeMillis();
            displayQuestion(next);
        } else {
            Toast.makeText(this, "已是最后一题", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void nextQuestion() {
        if (currentIndex < questions.size() - 1) {
            int next = currentIndex + 1;
            if (enforceFreeQuotaOrBlock(next)) {
                return; // 已拦截，不前进
            }
            startTime = System.currentTimeMillis();
            displayQuestion(next);
        } else {
            Toast.makeText(this, "已完成所有题目", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    /**
     * Needs a stored user with an id, otherwise it returns without sending anything. Both
     * callbacks ignore the result, so a failed upload is never reported or retried.
     */
    private void saveWrongQuestion(Question question, String userAnswer, String correctAnswer, String explanation) {
        User user = SharedPreferencesUtil.getUser(this);
        if (user == null || user.getId() == null) {
            return;
        }
        
        // 创建错题请求
        ApiService.WrongQuestionRequest request = new ApiService.WrongQuestionRequest();
        // 从题库刷题添加的错题不关联具体任务，taskId设为null
        request.setTaskId(null);
        request.setQuestionType(question.getQuestionType());
        request.setSubject(question.getSubject());
        request.setTopic(question.getTopic());
        request.setQuestionContent(question.getQuestionContent());
        request.setCorrectAnswer(correctAnswer);
        request.setUserAnswer(userAnswer);
        request.setExplanation(explanation);
        request.setErrorReason("答题错误");
        
        // Uses the question's own type, subject and topic, but takes the correct answer and
        // explanation from the server's grading result.
        RetrofitClient.getInstance().getApiService().addWrongQuestion(authToken, request)
                .enqueue(new Callback<ApiResponse<WrongQuestion>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<WrongQuestion>> call,
                                          Response<ApiResponse<WrongQuestion>> response) {
                        // 静默处理
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<WrongQuestion>> call, Throwable t) {
                        // 保存失败不影响用户体验，不提示
                    }
                });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up arrow enabled in setupToolbar.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * 检查诊断和完整计划（防护机制）
     * 当用户尝试超出免费额度且未解锁完整计划时调用
     */
    private void checkDiagnosisAndFullPlan() {
        if (authToken == null || userId == null) {
            return;
        }
        
        // 设置标志，防止重复调用
        isCheckingStatus = true;
        Log.e("QuestionPractice", "开始检查诊断状态，userId: " + userId);
        // 检查是否有诊断
        RetrofitClient.getInstance().getApiService().getDiagnosis(authToken, userId)
                .enqueue(new Callback<ApiResponse<UserDiagnosis>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<UserDiagnosis>> call, 
                                         Response<ApiResponse<UserDiagnosis>> response) {
                        if (isFinishing() || isDestroyed()) {
                            isCheckingStatus = false;
                            return;
                        }
                        Log.e("QuestionPractice", "诊断API响应，code: " + response.code() + ", isSuccessful: " + response.isSuccessful());
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<UserDiagnosis> apiResponse = response.body();
                            // A successful response with null data is treated as having no
                            // diagnosis, so it shows the diagnosis prompt.
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                // 有诊断，继续检查完整计划
                                Log.e("QuestionPractice", "有诊断，继续检查完整计划");
                                checkFullPlan();
                                return; // checkFullPlan内部会处理isCheckingStatus
                            } else {
                                // 没有诊断，显示提示对话框
                                Log.e("QuestionPractice", "没有诊断，显示提示对话框");
                                showPromptDialog("请先进行智能备考诊断");
                                isCheckingStatus = false;
                                return;
                            }
                        } else {
                            // 404表示没有诊断
                            Log.e("QuestionPractice", "诊断API返回HTTP错误，code: " + response.code());
                            // Only a 404 counts as "no diagnosis". Other HTTP errors clear the
                            // flag and show nothing, so the next move past the window runs the
                            // check again.
                            if (response.code() == 404) {
                                Log.e("QuestionPractice", "404错误，没有诊断，显示提示对话框");
                                showPromptDialog("请先进行智能备考诊断");
                            }
                            isCheckingStatus = false;
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<ApiResponse<UserDiagnosis>> call, Throwable t) {
                        if (isFinishing() || isDestroyed()) {
                            isCheckingStatus = false;
                            return;
                        }
                        Log.e("QuestionPractice", "诊断API调用失败: " + t.getMessage());
                        // 失败时也显示提示
                        showPromptDialog("请先进行智能备考诊断");
                        isCheckingStatus = false;
                    }
                });
    }
    
    /**
     * 检查完整计划
     */
    private void checkFullPlan() {
        if (authToken == null || userId == null) {
            isCheckingStatus = false;
            return;
        }
        
        RetrofitClient.getInstance().getApiService().hasUserFullPlan(authToken, userId)
                .enqueue(new Callback<ApiResponse<ApiService.CheckFullPlanResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call,
                                         Response<ApiResponse<ApiService.CheckFullPlanResponse>> response) {
                        if (isFinishing() || isDestroyed()) {
                            isCheckingStatus = false;
                            return;
                        }
                        Log.e("QuestionPractice", "完整计划API响应，code: " + response.code() + ", isSuccessful: " + response.isSuccessful());
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<ApiService.CheckFullPlanResponse> apiResponse = response.body();
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                boolean hasFullPlan = apiResponse.getData().isHasFullPlan();
                                Log.e("QuestionPractice", "完整计划检查结果，hasFullPlan: " + hasFullPlan);
                                // The flags change only when the server gives a clear answer. A
                                // failed or empty response leaves them as they were, so a later
                                // move past the window checks again.
                                if (!hasFullPlan) {
                                    // 没有完整计划，锁定免费额度
                                    Log.e("QuestionPractice", "没有完整计划，锁定免费额度并显示提示对话框");
                                    freeQuotaExhausted = true;
                                    hasFullPlanUnlocked = false;
                                    
                                    // 如果当前在超出额度的题目上，退回最后一道免费题
                                    if (isBeyondFreeQuota(currentIndex)) {
                                        // Example: start 3 and a bank of 10 questions give
                                        // safeIndex min(6, 9) = 6. If the user is already on 6,
                                        // nothing is redrawn.
                                        int maxAllowed = Math.max(0, questions.size() - 1);
                                        int safeIndex = Math.min(getLastFreeIndex(), maxAllowed);
                                        if (safeIndex != currentIndex) {
                                            // Runs with freeQuotaExhausted already true. Since
                                            // safeIndex is inside the window, displayQuestion
                                            // shows it without another prompt.
                                            displayQuestion(safeIndex);
                                        }
                                    }
                                    
                                    // 显示提示对话框
                                    showPromptDialog("请先解锁完整计划");
                                } else {
                                    // 有完整计划，允许继续答题
                                    hasFullPlanUnlocked = true;
                                    freeQuotaExhausted = false;
                                }
                            }
                        }
                        isCheckingStatus = false;
                    }
                    
                    @Override
                    public void onFailure(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, Throwable t) {
                        if (isFinishing() || isDestroyed()) {
                            isCheckingStatus = false;
                            return;
                        }
                        Log.e("QuestionPractice", "完整计划API调用失败: " + t.getMessage());
                        // 失败时不显示提示，只记录日志
                        isCheckingStatus = false;
                    }
                });
    }
    
    /**
     * 检查完整计划，未购买时跳转到购买界面
     */
    private void checkAndNavigateToPayment() {
        if (authToken == null || userId == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 检查是否有完整计划
        RetrofitClient.getInstance().getApiService().hasUserFullPlan(authToken, userId)
                .enqueue(new Callback<ApiResponse<ApiService.CheckFullPlanResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call,
                                         Response<ApiResponse<ApiService.CheckFullPlanResponse>> response) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<ApiService.CheckFullPlanResponse> apiResponse = response.body();
                            // An HTTP error or a response without data does nothing at all: no
                            // toast and no navigation.
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                boolean hasFullPlan = apiResponse.getData().isHasFullPlan();
                                if (!hasFullPlan) {
                                    // 没有完整计划，跳转到购买界面
                                    Intent intent = new Intent(QuestionPracticeActivity.this, PaymentActivity.class);
                                    // These extras name the product on the payment screen, and the
                                    // same pair is used in the failure branch below.
                                    intent.putExtra("productType", "FULL_PLAN");
                                    intent.putExtra("productName", "智能备考完整计划");
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // 已经有完整计划，提示用户
                                    Toast.makeText(QuestionPracticeActivity.this, "您已经有完整计划了！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, Throwable t) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // 失败时直接跳转到购买界面
                        Intent intent = new Intent(QuestionPracticeActivity.this, PaymentActivity.class);
                        intent.putExtra("productType", "FULL_PLAN");
                        intent.putExtra("productName", "智能备考完整计划");
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
