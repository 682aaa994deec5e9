/*
 * Shows a plan of up to three days, each with an optional morning and afternoon task, read from a
 * JSON string passed in the launching intent under threeDayPlan, and stores each task's done flag
 * in a private preferences file. loadPlan rebuilds the whole list from that JSON on every change:
 * it parses the JSON again, adds a dated title for each day present and a card for each task, then
 * passes the counts to updateProgress. Tapping a card flips its flag and triggers that rebuild;
 * reset clears the flags for the slots present and rebuilds too. Each card carries resource chips
 * derived from its task text. Tapping a chip checks login, shows a blocking dialog and asks the
 * server for a course, material or question bank, then opens the matching screen with the returned
 * id.
 */
package pub.rh.rhai.ui.plan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.databinding.ActivityThreeDayPlanBinding;
import pub.rh.rhai.model.LearningMaterial;
import pub.rh.rhai.model.MicroCourse;
import pub.rh.rhai.model.QuestionBank;
import pub.rh.rhai.model.StudyTask.ResourceItem;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.ui.learningresource.LearningMaterialDetailActivity;
import pub.rh.rhai.ui.learningresource.MicroCourseDetailActivity;
import pub.rh.rhai.ui.learningresource.QuestionBankActivity;
import pub.rh.rhai.ui.learningresource.QuestionPracticeActivity;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 3日体验计划页面
 */
public class ThreeDayPlanActivity extends AppCompatActivity {

    /**
     * Separate preferences file with one boolean per task slot. Keys depend only on the day and
     * the half-day slot, not on the task text, so any plan passed in later with the same slots
     * reads the same flags.
     */
    private static final String PREFS_NAME = "three_day_plan_progress";
    /**
     * The full key is PREFIX_TASK + dayKey + _morning or _afternoon, e.g. task_day2_afternoon.
     * loadPlan, createTaskCard, resetProgress and sharePlan each build it the same way and must
     * stay in step.
     */
    private static final String PREFIX_TASK = "task_";

    private ActivityThreeDayPlanBinding binding;
    /**
     * Raw plan JSON from the intent, not kept in parsed form: loadPlan, resetProgress and
     * sharePlan each parse it again, so it must stay a JSON object whose day1 to day3 members are
     * objects.
     */
    private String threeDayPlanJson;
    private SharedPreferences prefs;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    /**
     * Authorization header value with the Bearer prefix already added. It is null when no user was
     * logged in at creation, and ensureLoginState fills it in later if needed.
     */
    private String authToken;
    /**
     * The last dialog shown by openResource, kept so onDestroy can close it.
     */
    private ProgressDialog resourceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityThreeDayPlanBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 获取传递的计划数据
        threeDayPlanJson = getIntent().getStringExtra("threeDayPlan");
        // A blank or missing plan ends the screen before prefs and the UI are set up. The return
        // is needed because every later step reads threeDayPlanJson and prefs.
        if (threeDayPlanJson == null || threeDayPlanJson.trim().isEmpty()) {
            Toast.makeText(this, "未获取到3日体验计划数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 初始化数据
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        calendar = Calendar.getInstance();

        // 获取token
        if (SharedPreferencesUtil.isLoggedIn(this)) {
            authToken = SharedPreferencesUtil.getToken(this);
            // The stored token may or may not already carry the scheme, so the prefix is added
            // only once: abc becomes Bearer abc, while Bearer abc is kept as it is.
            if (authToken != null && !authToken.startsWith("Bearer ")) {
                authToken = "Bearer " + authToken;
            }
        }

        // 设置Toolbar
        setupToolbar();
        
        // 设置UI
        setupUI();
        
        // 加载计划
        loadPlan();
    }

    /**
     * 设置Toolbar
     */
    private void setupToolbar() {
        binding.toolbar.setTitle("3日体验计划");
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The up arrow goes through the back dispatcher, so it behaves like system back, including
        // any registered callbacks.
        binding.toolbar.setNavigationOnClickListener(v -> 
            getOnBackPressedDispatcher().onBackPressed());
    }

    /**
     * 设置UI
     */
    private void setupUI() {
        // Order matters: the flags are cleared first, so the rebuild in loadPlan reads them as
        // false and the bar drops to 0%.
        binding.btnReset.setOnClickListener(v -> {
            resetProgress();
            loadPlan();
            Toast.makeText(this, "已重置进度", Toast.LENGTH_SHORT).show();
        });

        binding.btnShare.setOnClickListener(v -> sharePlan());

        // Opens the question bank list directly, with no login check, unlike the resource chips.
        binding.btnGoQuestionBank.setOnClickListener(v -> {
            startActivity(new Intent(this, QuestionBankActivity.class));
        });
    }

    /**
     * 加载计划
     */
    private void loadPlan() {
        // Clears the old day titles and cards first. loadPlan runs again after each toggle and
        // reset, and without this the list would be duplicated.
        binding.layoutPlanContainer.removeAllViews();

        try {
            JsonObject plan = JsonParser.parseString(threeDayPlanJson).getAsJsonObject();
            // dayIndex counts only the days actually present, so titles stay consecutive. With
            // only day1 and day3 in the JSON, day3 is titled 第二天 with tomorrow's date, while its
            // flags still use the day3 key.
            int dayIndex = 1;
            int totalTasks = 0;
            int completedTasks = 0;

            // 遍历3天计划
            for (int i = 1; i <= 3; i++) {
                String dayKey = "day" + i;
                if (!plan.has(dayKey)) continue;

                // getAsJsonObject throws if the member is not an object, and getAsString below
                // throws for a non-primitive task. The catch then shows a toast, leaving the cards
                // already added on screen and the progress bar as it was.
                JsonObject dayPlan = plan.getAsJsonObject(dayKey);

                // 添加日标题（按实际存在的天数编号）
                TextView dayTitle = new TextView(this);
                dayTitle.setText(getDayTitle(dayIndex));
                dayTitle.setTextSize(20);
                dayTitle.setTypeface(null, android.graphics.Typeface.BOLD);
                dayTitle.setTextColor(ContextCompat.getColor(this, R.color.purple_700));
                dayTitle.setPadding(dp(16), dp(16), dp(16), dp(8));
                binding.layoutPlanContainer.addView(dayTitle);

                // 添加上午任务
                if (dayPlan.has("morning")) {
                    String morningTask = dayPlan.get("morning").getAsString();
                    // A taskKey such as day1_morning ties this card's toggle to the same
                    // preference key that is counted just below.
                    MaterialCardView taskCard = createTaskCard(dayKey + "_morning", 
                            "上午", morningTask, "09:00", "10:30");
                    binding.layoutPlanContainer.addView(taskCard);
                    totalTasks++;
                    
                    String key = PREFIX_TASK + dayKey + "_morning";
                    // The count uses the same stored flag the card reads, so after each rebuild
                    // the bar matches the struck-through cards.
                    if (prefs.getBoolean(key, false)) {
                        completedTasks++;
                    }
                }

                // 添加下午任务
                if (dayPlan.has("afternoon")) {
                    String afternoonTask = dayPlan.get("afternoon").getAsString();
                    MaterialCardView taskCard = createTaskCard(dayKey + "_afternoon", 
                            "下午", afternoonTask, "14:00", "15:30");
                    binding.layoutPlanContainer.addView(taskCard);
                    totalTasks++;
                    
                    String key = PREFIX_TASK + dayKey + "_afternoon";
                    if (prefs.getBoolean(key, false)) {
                        completedTasks++;
                    }
                }

                dayIndex++;
            }

            // 更新总体进度
            updateProgress(completedTasks, totalTasks);
            
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "解析3日计划数据失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建任务卡片
     */
    private MaterialCardView createTaskCard(String taskKey, String timeOfDay, String taskContent, 
                                           String startTime, String endTime) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The card is inflated without a parent, so layout params on the card's XML root are not
        // applied; addView in loadPlan gives it the container's defaults.
        MaterialCardView cardView = (MaterialCardView) inflater.inflate(R.layout.item_study_task_card, null);
        
        TextView typeTv = cardView.findViewById(R.id.text_task_type);
        TextView timeRangeTv = cardView.findViewById(R.id.text_time_range);
        TextView titleTv = cardView.findViewById(R.id.text_task_title);
        TextView descriptionTv = cardView.findViewById(R.id.text_task_description);
        TextView difficultyTv = cardView.findViewById(R.id.text_difficulty);
        TextView durationTv = cardView.findViewById(R.id.text_duration);
        TextView questionCountTv = cardView.findViewById(R.id.text_question_count);
        LinearLayout resourcesLayout = cardView.findViewById(R.id.layout_resource_links);
        
        // 推断任务类型
        String taskType = inferTaskType(taskContent);
        // taskType is one of STUDY, PRACTICE, REVIEW or EXAM and is not null, which the switch in
        // mapTaskTypeLabel relies on.
        typeTv.setText(mapTaskTypeLabel(taskType));
        tintTaskType(typeTv, taskType);
        
        timeRangeTv.setText(startTime + " - " + endTime);
        titleTv.setText(taskContent);
        
        String taskDescription = "根据3日体验计划安排，完成" + taskContent + "的学习任务。";
        descriptionTv.setText(taskDescription);
        
        // 设置难度和时长
        difficultyTv.setVisibility(View.VISIBLE);
        // Difficulty, duration and question count are fixed texts, not read from the plan JSON.
        // The 90 minutes matches the fixed 09:00-10:30 and 14:00-15:30 slots.
        difficultyTv.setText("难度：Lv3");
        durationTv.setVisibility(View.VISIBLE);
        durationTv.setText("时长：90分钟");
        
        // 设置题量（仅练习任务）
        if ("PRACTICE".equals(taskType)) {
            // The question count is shown only for PRACTICE tasks; 15 matches setQuestionCount(15)
            // in generateResourcesFromTask.
            questionCountTv.setVisibility(View.VISIBLE);
            questionCountTv.setText("题量：15题");
        } else {
            questionCountTv.setVisibility(View.GONE);
        }
        
        // 生成并显示资源链接
        List<ResourceItem> resources = generateResourcesFromTask(taskContent, taskType);
        populateResourceLinks(resourcesLayout, resources, taskContent, taskType);
        
        // 检查完成状态
        String key = PREFIX_TASK + taskKey;
        // Completed cards are dimmed to 60% opacity and struck through. Each load creates fresh
        // cards in the plain style, so nothing has to undo these styles.
        if (prefs.getBoolean(key, false)) {
            cardView.setAlpha(0.6f);
            titleTv.setPaintFlags(titleTv.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        }
        
        // 点击切换完成状态
        cardView.setOnClickListener(v -> {
            // The flag is read at click time rather than captured earlier, then flipped. apply
            // updates the in-memory preferences at once, so loadPlan right after sees the new
            // value before the disk write finishes.
            boolean isCompleted = prefs.getBoolean(key, false);
            prefs.edit().putBoolean(key, !isCompleted).apply();
            // This rebuild replaces the tapped card itself, along with every other card and the
            // progress bar.
            loadPlan(); // 重新加载更新UI
            
            if (!isCompleted) {
                Toast.makeText(this, "任务已完成！", Toast.LENGTH_SHORT).show();
            }
        });
        
        return cardView;
    }

    /**
     * 推断任务类型
     */
    private String inferTaskType(String taskContent) {
        // Null text falls back to STUDY, the default type.
        if (taskContent == null) {
            return "STUDY";
        }
        String lower = taskContent.toLowerCase(Locale.ROOT);
        // The checks run in this order, so text that matches more than one group takes the first:
        // 错题练习 contains both 练习 and 错题 and becomes PRACTICE, not REVIEW.
        if (lower.contains("练习") || lower.contains("刷题") || lower.contains("做题")) {
            return "PRACTICE";
        } else if (lower.contains("复习") || lower.contains("复盘") || lower.contains("错题")) {
            return "REVIEW";
        } else if (lower.contains("模拟") || lower.contains("考试")) {
            return "EXAM";
        } else {
            return "STUDY";
        }
    }

    /**
     * 从任务生成资源列表
     */
    private List<ResourceItem> generateResourcesFromTask(String taskContent, String taskType) {
        List<ResourceItem> resources = new ArrayList<>();
        
        // Blank text returns the empty list, so the card shows no links.
        if (taskContent == null || taskContent.trim().isEmpty()) {
            return resources;
        }
        
        // Each list holds at most two items: STUDY gets a video and an article, PRACTICE one
        // practice set, REVIEW one article and EXAM none.
        if ("STUDY".equals(taskType)) {
            // 学习类：推荐视频课程 + 学习文章
            ResourceItem videoResource = new ResourceItem();
            String videoTitle = extractResourceTitle(taskContent, "video");
            videoResource.setTitle(videoTitle);
            videoResource.setType("video");
            videoResource.setUrl("");
            resources.add(videoResource);
            
            ResourceItem articleResource = new ResourceItem();
            String articleTitle = extractResourceTitle(taskContent, "article");
            articleResource.setTitle(articleTitle);
            articleResource.setType("article");
            articleResource.setUrl("");
            resources.add(articleResource);
        } else if ("PRACTICE".equals(taskType)) {
            // 练习类：推荐题库练习
            ResourceItem practiceResource = new ResourceItem();
            String practiceTitle = extractResourceTitle(taskContent, "practice");
            practiceResource.setTitle(practiceTitle);
            practiceResource.setType("practice");
            practiceResource.setUrl("");
            // This 15 feeds both the chip's count suffix and the questionCount sent in the
            // resource request.
            practiceResource.setQuestionCount(15);
            resources.add(practiceResource);
        } else if ("REVIEW".equals(taskType)) {
            // 复习类：推荐学习文章/笔记
            ResourceItem articleResource = new ResourceItem();
            String articleTitle = extractResourceTitle(taskContent, "article");
            articleResource.setTitle(articleTitle);
            articleResource.setType("article");
            articleResource.setUrl("");
            resources.add(articleResource);
        }
        
        return resources;
    }

    /**
     * 从任务内容中提取资源标题
     */
    private String extractResourceTitle(String taskContent, String resourceType) {
        if (taskContent == null || taskContent.trim().isEmpty()) {
            return "未命名资源";
        }
        
        // Strips notes in ASCII parentheses first. Full-width parentheses are not matched by this
        // pattern and stay in the title.
        String processed = taskContent.replaceAll("\\([^)]*\\)", "").trim();
        // 行测 is the subject used when the text names none, e.g. 资料分析 gives titles starting with
        // 行测资料分析.
        String subject = "行测";
        String knowledgePoint = processed;
        
        // Text before the first hyphen is the subject and the rest is the knowledge point. The
        // split limit of 2 keeps any later hyphens, so 行测-资料分析(基础) becomes 行测 and 资料分析, giving
        // 行测资料分析核心技巧速学课 for a video.
        if (processed.contains("-")) {
            String[] parts = processed.split("-", 2);
            subject = parts.length >= 1 ? parts[0].trim() : "";
            knowledgePoint = parts.length >= 2 ? parts[1].trim() : "";
        } else {
            // Without a hyphen, a leading subject word is cut off by its two characters, e.g.
            // 申论大作文 gives 申论 and 大作文. Elsewhere in the text, every occurrence is removed, e.g.
            // 数量关系行测 gives 行测 and 数量关系.
            if (processed.contains("行测") || processed.contains("申论")) {
                if (processed.startsWith("行测")) {
                    subject = "行测";
                    knowledgePoint = processed.substring(2).trim();
                } else if (processed.startsWith("申论")) {
                    subject = "申论";
                    knowledgePoint = processed.substring(2).trim();
                } else if (processed.contains("行测")) {
                    subject = "行测";
                    knowledgePoint = processed.replace("行测", "").trim();
                } else if (processed.contains("申论")) {
                    subject = "申论";
                    knowledgePoint = processed.replace("申论", "").trim();
                }
            }
        }
        
        if (!knowledgePoint.isEmpty()) {
            knowledgePoint = knowledgePoint.replaceAll("\\([^)]*\\)", "").trim();
        }
        
        // If nothing but the subject is left, as with 行测- or a text made only of a parenthesised
        // note, the title is the subject plus a generic suffix, e.g. 行测真题练习 for practice.
        if (knowledgePoint.isEmpty()) {
            if ("video".equals(resourceType)) {
                return subject + "核心技巧速学课";
            } else if ("article".equals(resourceType)) {
                return subject + "高分答题模板";
            } else if ("practice".equals(resourceType)) {
                return subject + "真题练习";
            }
            return subject;
        }
        
        if ("video".equals(resourceType)) {
            return subject + knowledgePoint + "核心技巧速学课";
        } else if ("article".equals(resourceType)) {
            return subject + knowledgePoint + "高分答题模板";
        } else if ("practice".equals(resourceType)) {
            return subject + knowledgePoint + "真题练习";
        }
        // Any other resourceType returns the bare name; callers in this class pass only video,
        // article or practice.
        return subject + knowledgePoint;
    }

    /**
     * 将资源填充到UI
     */
    private void populateResourceLinks(LinearLayout container, List<ResourceItem> resources, 
                                      String taskTitle, String taskType) {
        // Clearing first means a repeated call on the same container does not stack chips.
        container.removeAllViews();
        if (resources == null || resources.isEmpty()) {
            // With no resources, the row is hidden so the card shows no empty space for links.
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        for (ResourceItem resource : resources) {
            TextView chip = buildResourceChip(resource, taskTitle, taskType);
            container.addView(chip);
        }
    }

    /**
     * 构建资源Chip
     */
    private TextView buildResourceChip(ResourceItem resource, String taskTitle, String taskType) {
        TextView chip = new TextView(this);
        chip.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_resource_chip));
        int textColor = ContextCompat.getColor(this, R.color.purple_700);
        chip.setTextColor(textColor);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        chip.setPadding(dp(12), dp(8), dp(12), dp(8));
        String prefix = mapResourcePrefix(resource.getType());
        StringBuilder textBuilder = new StringBuilder();
        // Chip text is prefix plus title plus an optional count, e.g. [练习] 行测资料分析真题练习 · 15题. A
        // null or zero count adds no suffix.
        textBuilder.append(prefix).append(resource.getTitle() != null ? resource.getTitle() : "相关资源");
        if (resource.getQuestionCount() != null && resource.getQuestionCount() > 0) {
            textBuilder.append(" · ").append(resource.getQuestionCount()).append("题");
        }
        chip.setText(textBuilder.toString());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(8);
        chip.setLayoutParams(params);
        // The chip carries its own resource and task details to openResource. Its own click
        // listener takes the tap, so tapping a chip does not toggle the card.
        chip.setOnClickListener(v -> openResource(resource, taskTitle, taskType, ""));
        return chip;
    }

    /**
     * 打开资源
     */
    private void openResource(ResourceItem resource, String taskTitle, String taskType, String taskDescription) {
        if (resource == null) {
            Toast.makeText(this, "资源信息不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // Login is checked before the dialog appears, so a logged-out tap shows only a toast and
        // starts no request.
        if (!ensureLoginState()) {
            return;
        }
        String resourceTitle = resource.getTitle() != null ? resource.getTitle() : "未命名资源";
        // A null type matches none of the branches below and ends in the unsupported-type toast.
        String resourceType = resource.getType() != null ? resource.getType() : "";
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载资源内容，请稍候...");
        // The dialog cannot be cancelled, so every branch below, including each success, error and
        // failure callback, must dismiss it; onDestroy closes it if the screen goes first.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // Stored before the request, so onDestroy can dismiss a dialog whose callback has not run
        // yet.
        resourceDialog = progressDialog;
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        // Null for video and article chips and 15 for practice chips, as set in
        // generateResourcesFromTask.
        Integer questionCount = resource.getQuestionCount();
        ApiService.ResourceRequest request = new ApiService.ResourceRequest(
                resourceTitle,
                resourceType,
                taskTitle,
                taskType,
                taskDescription,
                questionCount);
        
        // Type matching ignores case. note shares the article endpoint and exercise shares the
        // practice one, matching the prefixes in mapResourcePrefix.
        String normalizedType = resourceType.toLowerCase(Locale.ROOT);
        if ("video".equals(normalizedType)) {
            // enqueue runs the call off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread, so they can touch the dialog and start activities
            // directly.
            apiService.getOrGenerateVideoResource(authToken, request).enqueue(new Callback<ApiResponse<MicroCourse>>() {
                @Override
                public void onResponse(Call<ApiResponse<MicroCourse>> call, Response<ApiResponse<MicroCourse>> response) {
                    // The isShowing guard skips dismissing a dialog that is already closed, for
                    // example by onDestroy.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Failure has two layers: a non-2xx status or an empty body gives the generic
                    // toast, while a 2xx body with success false or no data shows the server's own
                    // message.
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<MicroCourse> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            Intent intent = new Intent(ThreeDayPlanActivity.this, MicroCourseDetailActivity.class);
                            // Only the course id is passed, under the key courseId.
                            intent.putExtra("courseId", apiResponse.getData().getId());
                            startActivity(intent);
                        } else {
                            Toast.makeText(ThreeDayPlanActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ThreeDayPlanActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<ApiResponse<MicroCourse>> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Log.e("ThreeDayPlanActivity", "网络连接失败: " + t.getMessage(), t);
                    Toast.makeText(ThreeDayPlanActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("article".equals(normalizedType) || "note".equals(normalizedType)) {
            apiService.getOrGenerateArticleResource(authToken, request).enqueue(new Callback<ApiResponse<LearningMaterial>>() {
                @Override
                public void onResponse(Call<ApiResponse<LearningMaterial>> call, Response<ApiResponse<LearningMaterial>> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<LearningMaterial> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            Intent intent = new Intent(ThreeDayPlanActivity.this, LearningMaterialDetailActivity.class);
                            // Only the material id is passed, under the key materialId.
                            intent.putExtra("materialId", apiResponse.getData().getId());
                            startActivity(intent);
                        } else {
                            Toast.makeText(ThreeDayPlanActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ThreeDayPlanActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<ApiResponse<LearningMaterial>> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Log.e("ThreeDayPlanActivity", "网络连接失败: " + t.getMessage(), t);
                    Toast.makeText(ThreeDayPlanActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("exercise".equals(normalizedType) || "practice".equals(normalizedType)) {
            apiService.getOrGeneratePracticeResource(authToken, request).enqueue(new Callback<ApiResponse<QuestionBank>>() {
                @Override
                public void onResponse(Call<ApiResponse<QuestionBank>> call, Response<ApiResponse<QuestionBank>> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<QuestionBank> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            QuestionBank bank = apiResponse.getData();
                            Intent intent = new Intent(ThreeDayPlanActivity.this, QuestionPracticeActivity.class);
                            // Practice opens straight into QuestionPracticeActivity with the
                            // bank's id and name, not into the bank list screen.
                            intent.putExtra("bankId", bank.getId());
                            intent.putExtra("bankName", bank.getBankName());
                            startActivity(intent);
                        } else {
                            Toast.makeText(ThreeDayPlanActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ThreeDayPlanActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<ApiResponse<QuestionBank>> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Log.e("ThreeDayPlanActivity", "网络连接失败: " + t.getMessage(), t);
                    Toast.makeText(ThreeDayPlanActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // No request was made on this path, so the dialog is closed at once before the toast.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "暂不支持该类型资源", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 确保登录状态
     */
    private boolean ensureLoginState() {
        // Login is checked on each tap rather than only in onCreate, so a login that happens after
        // this screen opened still works.
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The token is fetched again only when the cached one is empty, using the same Bearer rule
        // as onCreate. If the user is logged in but no token is stored, the method returns false
        // without a toast.
        if (authToken == null || authToken.isEmpty()) {
            authToken = SharedPreferencesUtil.getToken(this);
            if (authToken != null && !authToken.startsWith("Bearer ")) {
                authToken = "Bearer " + authToken;
            }
        }
        return authToken != null && !authToken.isEmpty();
    }

    /**
     * 着色任务类型
     */
    private void tintTaskType(TextView typeTv, String taskType) {
        int baseColor = ContextCompat.getColor(this, getTaskTypeColorRes(taskType));
        // Alpha 48 of 255 is about 19% opacity, so the label background is a faint wash of the
        // same color as the text.
        int backgroundColor = ColorUtils.setAlphaComponent(baseColor, 48);
        if (typeTv.getBackground() != null) {
            // mutate gives this view its own drawable state, so tinting one card's label does not
            // recolor labels on other cards that share the same background resource.
            Drawable background = typeTv.getBackground().mutate();
            Drawable wrapped = DrawableCompat.wrap(background);
            DrawableCompat.setTint(wrapped, backgroundColor);
        }
        // The text color is set even when the label has no background to tint.
        typeTv.setTextColor(baseColor);
    }

    private String mapTaskTypeLabel(String taskType) {
        switch (taskType) {
            case "PRACTICE":
                return "练习";
            case "REVIEW":
                return "复盘";
            case "EXAM":
                return "模拟";
            default:
                return "学习";
        }
    }

    /**
     * Lowercases before matching, so Video and VIDEO also get [视频]; null and unknown types get
     * [资源].
     */
    private String mapResourcePrefix(String type) {
        if (type == null) {
            return "[资源] ";
        }
        String normalized = type.toLowerCase(Locale.ROOT);
        switch (normalized) {
            case "video":
                return "[视频] ";
            case "article":
                return "[文章] ";
            case "note":
                return "[笔记] ";
            case "practice":
            case "exercise":
                return "[练习] ";
            default:
                return "[资源] ";
        }
    }

    private int getTaskTypeColorRes(String taskType) {
        // The match ignores case; STUDY and any other value fall through to purple_500.
        if ("PRACTICE".equalsIgnoreCase(taskType)) {
            return R.color.teal_700;
        } else if ("REVIEW".equalsIgnoreCase(taskType)) {
            return R.color.task_review;
        } else if ("EXAM".equalsIgnoreCase(taskType)) {
            return R.color.task_exam;
        }
        return R.color.purple_500;
    }

    /**
     * 获取日标题
     */
    private String getDayTitle(int day) {
        // 以今天为起点，往后推 day-1 天
        Calendar dayCalendar = Calendar.getInstance();
        // Day 1 is today and day N is N-1 days later, e.g. day 3 gives 第三天 with the date two days
        // from now. The date is computed on each call, so titles move forward when the screen is
        // rebuilt on a later day.
        dayCalendar.add(Calendar.DAY_OF_YEAR, day - 1);
        String dateStr = dateFormat.format(dayCalendar.getTime());
        
        String dayName;
        // loadPlan passes at most 3, since dayIndex starts at 1 and rises once for each day
        // present among day1 to day3.
        switch (day) {
            case 1:
                dayName = "第一天";
                break;
            case 2:
                dayName = "第二天";
                break;
            case 3:
                dayName = "第三天";
                break;
            default:
                dayName = "第" + day + "天";
        }
        
        return dayName + " (" + dateStr + ")";
    }

    /**
     * 更新总体进度
     */
    private void updateOverallProgress() {
        try {
            JsonObject plan = JsonParser.parseString(threeDayPlanJson).getAsJsonObject();
            int totalTasks = 0;
            int completedTasks = 0;

            for (int i = 1; i <= 3; i++) {
                String dayKey = "day" + i;
                if (!plan.has(dayKey)) continue;

                JsonObject dayPlan = plan.getAsJsonObject(dayKey);
                
                if (dayPlan.has("morning")) {
                    totalTasks++;
                    String key = PREFIX_TASK + dayKey + "_morning";
                    if (prefs.getBoolean(key, false)) {
                        completedTasks++;
                    }
                }
                
                if (dayPlan.has("afternoon")) {
                    totalTasks++;
                    String key = PREFIX_TASK + dayKey + "_afternoon";
                    if (prefs.getBoolean(key, false)) {
                        completedTasks++;
                    }
                }
            }

            updateProgress(completedTasks, totalTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新进度显示
     */
    private void updateProgress(int completedTasks, int totalTasks) {
        // Zero tasks, as in a plan with no day keys, shows 0/0 (0%) and returns before the
        // division below.
        if (totalTasks == 0) {
            binding.progressBar.setProgress(0);
            binding.textProgress.setText("0/0 (0%)");
            return;
        }

        // The percentage is truncated, not rounded: 1 of 3 is 33.33 and shows 33%, and 3 of 5
        // shows 60%.
        int progress = (int) ((completedTasks * 100.0) / totalTasks);
        binding.progressBar.setProgress(progress);
        binding.textProgress.setText(completedTasks + "/" + totalTasks + " (" + progress + "%)");

        // When all tasks are done, the count text is replaced by the congratulation in green;
        // otherwise the text is blue.
        if (completedTasks == totalTasks && totalTasks > 0) {
            binding.textProgress.setTextColor(0xFF4CAF50);
            binding.textProgress.setText("恭喜！已完成全部任务！");
        } else {
            binding.textProgress.setTextColor(0xFF1976D2);
        }
    }

    /**
     * 重置进度
     */
    private void resetProgress() {
        // Only the keys for slots present in this plan are removed; any other keys in the file
        // stay.
        try {
            JsonObject plan = JsonParser.parseString(threeDayPlanJson).getAsJsonObject();
            SharedPreferences.Editor editor = prefs.edit();
            
            for (int i = 1; i <= 3; i++) {
                String dayKey = "day" + i;
                if (!plan.has(dayKey)) continue;

                JsonObject dayPlan = plan.getAsJsonObject(dayKey);
                
                if (dayPlan.has("morning")) {
                    editor.remove(PREFIX_TASK + dayKey + "_morning");
                }
                if (dayPlan.has("afternoon")) {
                    editor.remove(PREFIX_TASK + dayKey + "_afternoon");
                }
            }
            
            // apply writes in the background but updates the in-memory values at once, so the
            // loadPlan that follows in the reset listener sees the cleared flags.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享计划
     */
    private void sharePlan() {
        try {
            StringBuilder shareText = new StringBuilder();
            shareText.append("我的3日体验计划进度\n\n");
            
            JsonObject plan = JsonParser.parseString(threeDayPlanJson).getAsJsonObject();
            int totalTasks = 0;
            int completedTasks = 0;

            for (int i = 1; i <= 3; i++) {
                String dayKey = "day" + i;
                if (!plan.has(dayKey)) continue;

                JsonObject dayPlan = plan.getAsJsonObject(dayKey);
                // The heading uses the JSON day number i, e.g. day3 gives 第3天, even when earlier
                // days are absent.
                shareText.append("第").append(i).append("天：\n");
                
                if (dayPlan.has("morning")) {
                    totalTasks++;
                    String key = PREFIX_TASK + dayKey + "_morning";
                    boolean completed = prefs.getBoolean(key, false);
                    // Each line reads like 上午：followed by the task, then ✓ if done or ○ if still
                    // open.
                    shareText.append("  上午：").append(dayPlan.get("morning").getAsString())
                             .append(completed ? " ✓\n" : " ○\n");
                    if (completed) completedTasks++;
                }
                
                if (dayPlan.has("afternoon")) {
                    totalTasks++;
                    String key = PREFIX_TASK + dayKey + "_afternoon";
                    boolean completed = prefs.getBoolean(key, false);
                    shareText.append("  下午：").append(dayPlan.get("afternoon").getAsString())
                             .append(completed ? " ✓\n" : " ○\n");
                    if (completed) completedTasks++;
                }
                
                shareText.append("\n");
            }
            
            // Ends with the raw count, e.g. 完成进度：3/5, with no percentage.
            shareText.append("完成进度：").append(completedTasks).append("/").append(totalTasks);
            
            android.content.Intent shareIntent = new android.content.Intent(
                android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "3日体验计划进度");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText.toString());
            // createChooser makes the user pick the target app each time rather than using a
            // default app.
            startActivity(android.content.Intent.createChooser(shareIntent, "分享3日体验计划"));
            
        } catch (Exception e) {
            // Parse errors, or getAsString on a task that is not text, end here with the message
            // in a toast, and nothing is shared.
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private int dp(int value) {
        // Converts density-independent pixels to rounded device pixels, e.g. 16 at density 2.0
        // gives 32.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDestroy() {
        // A resource still loading leaves its dialog open; it closes with the screen.
        if (resourceDialog != null && resourceDialog.isShowing()) {
            resourceDialog.dismiss();
        }
        super.onDestroy();
        // Released after super so this activity no longer holds the view tree once destroyed.
        binding = null;
    }
}
