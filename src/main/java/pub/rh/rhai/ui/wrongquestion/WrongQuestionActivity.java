/*
 * Shows the logged-in user's wrong-question notebook. onCreate wires the views, toolbar, list and
 * filter chips, then checkLoginState reads the stored token and user and, if both are present,
 * loadWrongQuestions fetches the full list asynchronously. Each successful fetch replaces
 * allQuestions, recomputes the three counters and re-runs applyFilter, which narrows allQuestions
 * by currentFilter into the adapter. Tapping a row opens a detail dialog. The review button opens
 * a mastery chooser whose choice reviewQuestion sends, and a successful review reloads the whole
 * list. Mastery levels are read as null or 0 for unmastered, 1 for basic and 2 for mastered.
 */
package pub.rh.rhai.ui.wrongquestion;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.WrongQuestion;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 错题本Activity
 * 显示用户的错题列表，支持筛选、标记和复习
 */
public class WrongQuestionActivity extends AppCompatActivity {
    /**
     * Filter keys compared in applyFilter; setupFilters maps each chip id to one of them, and an
     * unknown chip id falls back to FILTER_ALL.
     */
    private static final String FILTER_ALL = "ALL";
    private static final String FILTER_UNMASTERED = "UNMASTERED";
    private static final String FILTER_BASIC = "BASIC";
    private static final String FILTER_MASTERED = "MASTERED";

    // UI组件
    private Toolbar toolbar;
    private ChipGroup chipGroupFilters;
    private RecyclerView recyclerViewQuestions;
    private SwipeRefreshLayout swipeRefresh;
    private TextView textEmpty;
    private ProgressBar progressBar;

    // 统计显示
    private TextView textTotalCount;
    private TextView textUnmasteredCount;
    private TextView textReviewCount;

    // 数据
    private WrongQuestionAdapter questionAdapter;
    /**
     * Unfiltered copy of the last successful fetch, refilled only in loadWrongQuestions; filtering
     * works on it locally without a new request, and statistics are always counted from it rather
     * than from the filtered view.
     */
    private final List<WrongQuestion> allQuestions = new ArrayList<>();
    /**
     * Changed only by the chip listener and read by applyFilter each time the visible list is
     * rebuilt.
     */
    private String currentFilter = FILTER_ALL;

    // 登录信息
    private String authToken;
    /**
     * Both are set in checkLoginState; while either is null, loadWrongQuestions returns without a
     * request, so a screen that failed the login check never queries the server.
     */
    private Long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_question);

        // Order matters: views must be found before they are configured, and the adapter must
        // exist before checkLoginState starts a load whose callback calls applyFilter.
        initViews();
        setupToolbar();
        setupRecyclerView();
        setupFilters();
        checkLoginState();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        chipGroupFilters = findViewById(R.id.chip_group_filters);
        recyclerViewQuestions = findViewById(R.id.recycler_view_questions);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        textEmpty = findViewById(R.id.text_empty);
        progressBar = findViewById(R.id.progress_bar);

        textTotalCount = findViewById(R.id.text_total_count);
        textUnmasteredCount = findViewById(R.id.text_unmastered_count);
        textReviewCount = findViewById(R.id.text_review_count);

        // 设置下拉刷新
        swipeRefresh.setOnRefreshListener(this::loadWrongQuestions);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("错题本");
        }
        // The navigation icon closes the screen directly; onOptionsItemSelected also handles the
        // home id, so either route finishes the activity.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupRecyclerView() {
        recyclerViewQuestions.setLayoutManager(new LinearLayoutManager(this));
        questionAdapter = new WrongQuestionAdapter();
        // Both callbacks receive the WrongQuestion bound to the tapped row, so the dialogs need no
        // position lookup.
        questionAdapter.setOnItemClickListener(new WrongQuestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(WrongQuestion question) {
                // 点击查看详情
                showQuestionDetail(question);
            }

            @Override
            public void onReviewClick(WrongQuestion question) {
                // 选择掌握程度
                showReviewDialog(question);
            }
        });
        recyclerViewQuestions.setAdapter(questionAdapter);
    }

    private void setupFilters() {
        chipGroupFilters.setOnCheckedStateChangeListener((group, checkedIds) -> {
            // Unchecking the last chip leaves the group empty; checking the all chip restores a
            // selection so a filter stays in effect.
            if (checkedIds == null || checkedIds.isEmpty()) {
                // 确保至少有一个选中
                group.check(R.id.chip_filter_all);
                return;
            }

            // Only the first checked id is used, so if several chips were checked the filter
            // follows the first of them.
            int checkedId = checkedIds.get(0);
            if (checkedId == R.id.chip_filter_all) {
                currentFilter = FILTER_ALL;
            } else if (checkedId == R.id.chip_filter_unmastered) {
                currentFilter = FILTER_UNMASTERED;
            } else if (checkedId == R.id.chip_filter_basic) {
                currentFilter = FILTER_BASIC;
            } else if (checkedId == R.id.chip_filter_mastered) {
                currentFilter = FILTER_MASTERED;
            } else {
                currentFilter = FILTER_ALL;
            }

            applyFilter();
        });
    }

    /**
     * Finishes the screen before any request when the user is not logged in or the stored user has
     * no id.
     */
    private void checkLoginState() {
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String token = SharedPreferencesUtil.getToken(this);
        // Normalizes the token to header form: a stored abc becomes "Bearer abc", while "Bearer
        // abc" is kept as is, so the prefix is never doubled.
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        // A null token becomes the bare "Bearer " prefix, so authToken is non-null from here on
        // and the request is still sent.
        this.authToken = token != null ? token : "Bearer ";

        User user = SharedPreferencesUtil.getUser(this);
        if (user == null || user.getId() == null) {
            Toast.makeText(this, "用户信息缺失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.userId = user.getId();

        loadWrongQuestions();
    }

    /**
     * Fetches every wrong question for userId in one call, passing null as the third argument; the
     * result arrives in the Retrofit callback, which on Android runs on the main thread, so views
     * are updated directly.
     */
    private void loadWrongQuestions() {
        if (authToken == null || userId == null) {
            return;
        }

        // Both indicators are switched on here and off in onResponse and onFailure alike, so no
        // outcome leaves them spinning.
        progressBar.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);

        RetrofitClient.getInstance().getApiService()
                .getUserWrongQuestions(authToken, userId, null)
                .enqueue(new Callback<ApiResponse<List<WrongQuestion>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<WrongQuestion>>> call,
                                         Response<ApiResponse<List<WrongQuestion>>> response) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        // An HTTP error or empty body shows a generic toast, and an
                        // application-level failure (isSuccess false or null data) shows the
                        // server message; in both cases allQuestions keeps its previous contents.
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<List<WrongQuestion>> apiResponse = response.body();
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                // Replaces rather than appends, so repeated refreshes never
                                // duplicate entries; statistics are updated before the filter
                                // redraws the list.
                                allQuestions.clear();
                                allQuestions.addAll(apiResponse.getData());
                                updateStatistics();
                                applyFilter();
                            } else {
                                Toast.makeText(WrongQuestionActivity.this,
                                        apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(WrongQuestionActivity.this,
                                    "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<WrongQuestion>>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(WrongQuestionActivity.this,
                                "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                        Log.e("WrongQuestionActivity", "网络连接失败: " + t.getMessage(), t);
                    }
                });
    }

    /**
     * The counts overlap: needReview includes every unmastered item. For levels null, 0, 1 and 2
     * the totals are 4, unmastered 2 and needReview 3.
     */
    private void updateStatistics() {
        int total = allQuestions.size();
        int unmastered = 0;
        int needReview = 0;

        for (WrongQuestion question : allQuestions) {
            Integer masteryLevel = question.getMasteryLevel();
            if (masteryLevel == null || masteryLevel == 0) {
                unmastered++;
            }
            if (masteryLevel == null || masteryLevel < 2) {
                needReview++;
            }
        }

        textTotalCount.setText(String.valueOf(total));
        textUnmasteredCount.setText(String.valueOf(unmastered));
        textReviewCount.setText(String.valueOf(needReview));
    }

    /**
     * Rebuilds the visible list from allQuestions on every call. A level outside 0 to 2, such as
     * 3, appears only under FILTER_ALL, because the other branches test exact values.
     */
    private void applyFilter() {
        List<WrongQuestion> filteredList = new ArrayList<>();

        for (WrongQuestion question : allQuestions) {
            boolean shouldInclude = false;
            Integer masteryLevel = question.getMasteryLevel();

            if (FILTER_ALL.equals(currentFilter)) {
                shouldInclude = true;
            } else if (FILTER_UNMASTERED.equals(currentFilter)) {
                shouldInclude = (masteryLevel == null || masteryLevel == 0);
            } else if (FILTER_BASIC.equals(currentFilter)) {
                shouldInclude = (masteryLevel != null && masteryLevel == 1);
            } else if (FILTER_MASTERED.equals(currentFilter)) {
                shouldInclude = (masteryLevel != null && masteryLevel == 2);
            }

            if (shouldInclude) {
                filteredList.add(question);
            }
        }

        // The empty-state text follows the filtered list, so it shows when the filter excludes
        // everything even though allQuestions is not empty.
        questionAdapter.updateQuestions(filteredList);

        // 显示或隐藏空状态
        if (filteredList.isEmpty()) {
            textEmpty.setVisibility(View.VISIBLE);
        } else {
            textEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a one-off dialog; each field shows a placeholder when its value is null or empty, and
     * the error reason gets its label only when one is present.
     */
    private void showQuestionDetail(WrongQuestion question) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("错题详情");

        // 创建详情布局
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_wrong_question_detail, null);
        TextView textQuestionContent = dialogView.findViewById(R.id.text_question_content);
        TextView textUserAnswer = dialogView.findViewById(R.id.text_user_answer);
        TextView textCorrectAnswer = dialogView.findViewById(R.id.text_correct_answer);
        TextView textExplanation = dialogView.findViewById(R.id.text_explanation);
        TextView textErrorReason = dialogView.findViewById(R.id.text_error_reason);

        textQuestionContent.setText(question.getQuestionContent());
        textUserAnswer.setText("您的答案：" + (TextUtils.isEmpty(question.getUserAnswer()) ? "未作答" : question.getUserAnswer()));
        textCorrectAnswer.setText("正确答案：" + (TextUtils.isEmpty(question.getCorrectAnswer()) ? "无" : question.getCorrectAnswer()));
        textExplanation.setText(TextUtils.isEmpty(question.getExplanation()) ? "暂无解析" : question.getExplanation());
        textErrorReason.setText(TextUtils.isEmpty(question.getErrorReason()) ? "未记录错误原因" : "错误原因：" + question.getErrorReason());

        builder.setView(dialogView);
        builder.setPositiveButton("关闭", null);
        builder.show();
    }

    private void showReviewDialog(WrongQuestion question) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("标记掌握程度");

        String[] masteryLevels = {"未掌握", "基本掌握", "熟练掌握"};
        // The level doubles as the index into the three labels, so 0, 1 and 2 preselect them in
        // order, and a null level preselects index 0.
        int currentLevel = question.getMasteryLevel() != null ? question.getMasteryLevel() : 0;

        // No selection listener is kept; the OK handler reads the choice back from the dialog's
        // ListView instead.
        builder.setSingleChoiceItems(masteryLevels, currentLevel, null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            int selectedLevel = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            // getCheckedItemPosition returns -1 when nothing is checked, and in that case no
            // request is sent.
            if (selectedLevel >= 0) {
                reviewQuestion(question.getId(), selectedLevel);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Sends the chosen level in a ReviewRequest body; on success it reloads the whole list rather
     * than patching one item, so counters and filter reflect server data.
     */
    private void reviewQuestion(Long questionId, Integer masteryLevel) {
        if (authToken == null) {
            return;
        }

        ApiService apiService = RetrofitClient.getInstance().getApiService();
        ApiService.ReviewRequest reviewRequest = new ApiService.ReviewRequest();
        reviewRequest.setMasteryLevel(masteryLevel);

        apiService.reviewWrongQuestion(authToken, questionId, reviewRequest)
                .enqueue(new Callback<ApiResponse<WrongQuestion>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<WrongQuestion>> call,
                                         Response<ApiResponse<WrongQuestion>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<WrongQuestion> apiResponse = response.body();
                            if (apiResponse.isSuccess()) {
                                Toast.makeText(WrongQuestionActivity.this,
                                        "复习记录成功", Toast.LENGTH_SHORT).show();
                                // 刷新列表
                                loadWrongQuestions();
                            } else {
                                Toast.makeText(WrongQuestionActivity.this,
                                        apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(WrongQuestionActivity.this,
                                    "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<WrongQuestion>> call, Throwable t) {
                        // Unlike the list load, no progress indicators were shown for a review, so
                        // failure only shows a toast.
                        Toast.makeText(WrongQuestionActivity.this,
                                "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the action-bar home item the same way as the toolbar navigation icon.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
