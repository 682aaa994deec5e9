/*
 * Shows one study plan as a calendar, with the day's task cards and resource chips that open
 * learning content. The plan id comes from the launching Intent, and loadPlanDetail fetches the
 * plan before loadPlanTasks fetches its tasks, so tasks load only after the plan succeeds. The
 * tasks are grouped into tasksByDate under yyyy-MM-dd keys, which also serve as the calendar's
 * selection key, and only the selected day's cards are inflated. Tapping a chip opens a bound
 * screen or deeplink directly when it can; otherwise it asks the server to find or generate a
 * course, material or question bank and shows a blocking dialog while waiting. The
 * isResourceLoading and progressDialog fields tie that dialog to the lifecycle callbacks, which
 * dismiss it on pause, stop and destroy.
 */
package pub.rh.rhai.ui.plan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.rh.rhai.R;
import pub.rh.rhai.databinding.ActivityStudyPlanDetailBinding;
import pub.rh.rhai.model.LearningMaterial;
import pub.rh.rhai.model.MicroCourse;
import pub.rh.rhai.model.QuestionBank;
import pub.rh.rhai.model.StudyPlan;
import pub.rh.rhai.model.StudyTask;
import pub.rh.rhai.model.TodayFocusResponse;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.ui.learningresource.LearningMaterialDetailActivity;
import pub.rh.rhai.ui.learningresource.MicroCourseDetailActivity;
import pub.rh.rhai.ui.learningresource.QuestionBankActivity;
import pub.rh.rhai.ui.learningresource.QuestionPracticeActivity;
import pub.rh.rhai.ui.wrongquestion.WrongQuestionActivity;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 学习计划详情页（日历版）
 */
public class StudyPlanDetailActivity extends AppCompatActivity {

    /**
     * View binding for the layout; onDestroy sets it to null, and the plan, task and focus
     * callbacks return early when it is null so a late response does not touch views.
     */
    private ActivityStudyPlanDetailBinding binding;
    /**
     * Plan id read from the launching Intent; -1 means the extra was missing, and onCreate
     * finishes before any request is made.
     */
    private Long planId;
    /**
     * Last plan received from the server; showTaskError and groupTasksByDate read its start date
     * to pick a default day, so it is null until the first plan response.
     */
    private StudyPlan currentPlan;
    /**
     * Tasks keyed by day in yyyy-MM-dd form, matching the keys the calendar listener produces;
     * each list is sorted by groupTasksByDate and rebuilt from allTasks on every task load.
     */
    private final Map<String, List<StudyTask>> tasksByDate = new HashMap<>();
    /**
     * Raw task list from the latest successful task response, cleared and refilled before
     * regrouping.
     */
    private final List<StudyTask> allTasks = new ArrayList<>();
    /**
     * Server timestamp with a literal T separator; this and the other parse formats are made
     * non-lenient in onCreate, so out-of-range fields such as month 13 fail instead of rolling
     * over.
     */
    private final SimpleDateFormat serverDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
            Locale.getDefault());
    /**
     * Server timestamp with a space instead of T, used by parseServerDate when a value has no T
     * and is not exactly 10 characters long.
     */
    private final SimpleDateFormat serverDateTimeFormatWithSpace = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    /**
     * Date-only format that both parses 10-character server dates and formats every day key used
     * in tasksByDate and selectedDateKey.
     */
    private final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Label format for the selected day; the fixed Simplified Chinese locale makes EEEE render the
     * weekday in Chinese regardless of the device locale.
     */
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 EEEE",
            Locale.SIMPLIFIED_CHINESE);
    /**
     * Hour and minute format, used both to parse 5-character start and end times and to print the
     * time range on task cards.
     */
    private final SimpleDateFormat timeDisplayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Format for times carrying seconds; parseTime uses it for every non-empty time whose length
     * is not 5.
     */
    private final SimpleDateFormat timeWithSecondsFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Parses the raw resources JSON string into ResourceLinks when a task arrives without parsed
     * resource links.
     */
    private final Gson gson = new Gson();

    /**
     * Day key currently shown; selectDate compares against it to skip redundant renders, and
     * loadPlanDetail does not reset it, so a reload keeps showing this day once tasks arrive.
     */
    private String selectedDateKey;
    /**
     * Set only around the programmatic setDate call so the calendar listener ignores the change
     * that call may trigger.
     */
    private boolean suppressCalendarEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding must be inflated and set as content before any method below touches binding.
        super.onCreate(savedInstanceState);
        binding = ActivityStudyPlanDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Non-lenient parsing makes malformed server dates return null from the parse helpers
        // rather than yield a shifted date.
        serverDateTimeFormat.setLenient(false);
        serverDateFormat.setLenient(false);
        serverDateTimeFormatWithSpace.setLenient(false);
        timeDisplayFormat.setLenient(false);
        timeWithSecondsFormat.setLenient(false);

        // getLongExtra returns the -1 default when no planId extra was supplied.
        planId = getIntent().getLongExtra("planId", -1L);

        if (planId == -1L) {
            Toast.makeText(this, "\u8ba1\u5212ID\u65e0\u6548", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps the toolbar, calendar and network setup from running on an
            // activity that is already finishing.
            return;
        }

        setupToolbar();
        // Starts the chain plan, then tasks, then optionally today's focus. The calendar listener
        // is attached next, before any response is delivered, so the selection made when the plan
        // arrives goes through the suppressed path.
        loadPlanDetail();
        setupCalendarInteraction();

        // 模块优先级卡片
        setupModulePriorityCard();
    }

    private void setupModulePriorityCard() {
        // Opens the priority screen for this plan; the request code 2101 is the one
        // onActivityResult checks before reloading.
        binding.btnAdjustPriority.setOnClickListener(v -> {
            android.content.Intent intent = new android.content.Intent(this, ModulePriorityActivity.class);
            intent.putExtra("planId", planId);
            startActivityForResult(intent, 2101);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the priority screen reloads. The plan, its tasks and
        // today's focus are fetched again, and loadTodayFocus is also called here directly, on top
        // of any call loadPlanDetail makes for an active full plan.
        if (requestCode == 2101 && resultCode == RESULT_OK) {
            loadPlanDetail();
            loadTodayFocus();
        }
    }

    private void loadTodayFocus() {
        // Prefixes the stored token with Bearer only when it is missing. A null token is passed
        // through as is, and every request in this class repeats the same step.
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }

        RetrofitClient.getInstance().getApiService()
                .getTodayFocus(token, planId)
                .enqueue(new Callback<ApiResponse<TodayFocusResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<TodayFocusResponse>> call,
                            Response<ApiResponse<TodayFocusResponse>> response) {
                        // The activity may have been destroyed while the request was in flight.
                        if (binding == null) return;
                        // The card and its texts change only on a successful body with data; any
                        // other outcome leaves whatever was shown before.
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            TodayFocusResponse data = response.body().getData();
                            if (data != null) {
                                binding.cardModulePriority.setVisibility(android.view.View.VISIBLE);

                                String focus = data.getTodayFocus();
                                // An empty or null focus shows the label with a dash instead of a
                                // blank value.
                                binding.textTodayFocus.setText(
                                        (focus == null || focus.isEmpty()) ? "\u4eca\u65e5\u4e3b\u653b\uff1a\u2014"
                                                : ("\u4eca\u65e5\u4e3b\u653b\uff1a" + focus));

                                if (data.getTopModules() == null || data.getTopModules().isEmpty()) {
                                    binding.textTopModules.setText(
                                            "\u4f18\u5148\u6a21\u5757\uff1a\u6309\u8bca\u65ad\u5efa\u8bae");
                                } else {
                                    // Joins module names with a spaced middle dot, so a list of
                                    // three names yields a single line like A · B · C after the
                                    // label.
                                    binding.textTopModules.setText(
                                            "\u4f18\u5148\u6a21\u5757\uff1a"
                                                    + android.text.TextUtils.join(" \u00b7 ", data.getTopModules()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<TodayFocusResponse>> call, Throwable t) {
                        // 静默失败：不影响计划主流程
                    }
                });
    }

    private void setupToolbar() {
        // Up navigation simply finishes this activity, returning to whatever screen started it.
        binding.toolbar.setTitle("\u8ba1\u5212\u8be6\u60c5");
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void loadPlanDetail() {
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }

        // Clears old task cards and the empty hint before the request, so nothing stale stays on
        // screen while loading.
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.textEmptyTasks.setVisibility(View.GONE);
        binding.layoutTaskContainer.removeAllViews();

        RetrofitClient.getInstance().getApiService().getStudyPlan(token, planId)
                .enqueue(new Callback<ApiResponse<StudyPlan>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<StudyPlan>> call, Response<ApiResponse<StudyPlan>> response) {
                        if (binding == null) return;
                        // Hidden here because the plan step is done, though loadPlanTasks shows
                        // the same progress bar again right after.
                        binding.progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<StudyPlan> apiResponse = response.body();
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                // displayPlanDetail runs first so currentPlan and the calendar
                                // range are set before the tasks, which depend on the plan start
                                // date for the default day, are requested.
                                displayPlanDetail(apiResponse.getData());
                                loadPlanTasks();

                                // 模块优先级卡片：仅全方位计划 + active 展示
                                if ("FULL_PLAN".equals(apiResponse.getData().getType())
                                        && "ACTIVE".equals(apiResponse.getData().getStatus())) {
                                    // The card is shown only for a FULL_PLAN in ACTIVE status, and
                                    // today's focus is fetched only in that case.
                                    binding.cardModulePriority.setVisibility(android.view.View.VISIBLE);
                                    loadTodayFocus();
                                }

                            } else {
                                // A server-side failure only shows its message; tasks are not
                                // requested, so the task area stays empty.
                                Toast.makeText(StudyPlanDetailActivity.this,
                                        apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<StudyPlan>> call, Throwable t) {
                        if (binding == null) return;
                        // On a network failure nothing further is loaded and the progress bar is
                        // hidden.
                        binding.progressBar.setVisibility(View.GONE);
                        Toast.makeText(StudyPlanDetailActivity.this,
                                "\u52a0\u8f7d\u5931\u8d25: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void displayPlanDetail(StudyPlan plan) {
        // Stored so later task handling can fall back to the plan's start date.
        currentPlan = plan;
        binding.textPlanName.setText(plan.getPlanName());
        String desc = plan.getPlanDescription();
        // Two fixed substrings in the description are replaced before it is shown; a null
        // description is shown as is.
        if (desc != null) {
            // 修复显示：替换错误的数字
            desc = desc.replace("\u7533\u8bba5\u4e2a\u80fd\u529b\u6a21\u5757", "\u7533\u8bba7\u4e2a\u80fd\u529b\u6a21\u5757");
            desc = desc.replace("\uff08\u9605\u8bfb\u7406\u89e3\u80fd\u529b\u3001\u7efc\u5408\u5206\u6790\u80fd\u529b\u3001\u63d0\u51fa\u548c\u89e3\u51b3\u95ee\u9898\u80fd\u529b\u3001\u6587\u5b57\u8868\u8fbe\u80fd\u529b\u3001\u8d2f\u5f7b\u6267\u884c\u80fd\u529b\uff09",
                    "\uff08\u9605\u8bfb\u7406\u89e3\u80fd\u529b\u3001\u7efc\u5408\u5206\u6790\u80fd\u529b\u3001\u63d0\u51fa\u548c\u89e3\u51b3\u95ee\u9898\u80fd\u529b\u3001\u6587\u5b57\u8868\u8fbe\u80fd\u529b\u3001\u8d2f\u5f7b\u6267\u884c\u80fd\u529b\u3001\u4f9d\u6cd5\u529e\u4e8b\u80fd\u529b\u3001\u516c\u5171\u670d\u52a1\u80fd\u529b\uff09");
        }
        binding.textDescription.setText(desc);
        if (plan.getCompletionRate() != null) {
            // The bar takes the integer part while the text keeps one decimal, so a rate of 66.7
            // sets progress 66 and shows 66.7%.
            binding.progressBarPlan.setProgress(plan.getCompletionRate().intValue());
            binding.textProgress.setText(String.format("%.1f%%", plan.getCompletionRate()));
        }
        // Day counts are shown only when both values are present; otherwise the previous text
        // stays.
        if (plan.getTotalDays() != null && plan.getCompletedDays() != null) {
            binding.textDays.setText(
                    String.format("%d / %d \u5929", plan.getCompletedDays(), plan.getTotalDays()));
        }
        setupCalendarRange(plan);
    }

    /**
     * Restricts the calendar to the plan's start and end dates and selects the start day as the
     * first view.
     */
    private void setupCalendarRange(StudyPlan plan) {
        Date startDate = parseServerDate(plan.getStartDate());
        Date endDate = parseServerDate(plan.getEndDate());

        if (startDate != null) {
            // Dates are parsed in the device's default time zone, so the limit is local midnight
            // of the start day when the server sends a date only.
            binding.calendarView.setMinDate(startDate.getTime());
        }
        if (endDate != null) {
            binding.calendarView.setMaxDate(endDate.getTime());
        }

        // The initial key is the start date reformatted, which normalizes a full timestamp down to
        // its day.
        String initialSelection = null;
        if (startDate != null) {
            initialSelection = serverDateFormat.format(startDate);
        }

        // Without a parsable start date, no day is selected here and the label shows the prompt
        // text.
        if (!android.text.TextUtils.isEmpty(initialSelection)) {
            setCalendarSelection(initialSelection);
        } else {
            updateSelectedDateLabel(null);
        }
    }

    private void setupCalendarInteraction() {
        // Turns the calendar's year, month and day into a day key; CalendarView months are
        // zero-based, as Calendar.MONTH is, so they are set without adjustment.
        binding.calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            // Ignores changes caused by setCalendarSelection, which calls selectDate itself.
            if (suppressCalendarEvent) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The time fields are zeroed so only the calendar day matters; the formatter keeps
            // just year, month and day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String dateKey = serverDateFormat.format(calendar.getTime());
            selectDate(dateKey);
        });
    }

    /**
     * Moves the calendar to the given day key and selects it; an unparsable key leaves both the
     * calendar and the selection untouched.
     */
    private void setCalendarSelection(String dateKey) {
        Date date = parseServerDate(dateKey);
        if (date == null) {
            return;
        }
        // The flag brackets setDate so the change listener, if it fires synchronously, does not
        // select the same day a second time.
        suppressCalendarEvent = true;
        binding.calendarView.setDate(date.getTime(), true, true);
        suppressCalendarEvent = false;
        // Selecting directly makes the update independent of whether setDate triggers the listener
        // at all.
        selectDate(dateKey);
    }

    /**
     * Updates the label and task cards for a day key, doing nothing when the key equals the
     * current one. Because of that check, groupTasksByDate re-renders the current day by calling
     * renderTasksForDate directly.
     */
    private void selectDate(String dateKey) {
        if (android.text.TextUtils.equals(selectedDateKey, dateKey)) {
            return;
        }
        selectedDateKey = dateKey;
        updateSelectedDateLabel(dateKey);
        renderTasksForDate(dateKey);
    }

    private void updateSelectedDateLabel(@Nullable String dateKey) {
        // A null or empty key shows the prompt text instead of a date.
        if (android.text.TextUtils.isEmpty(dateKey)) {
            binding.textSelectedDate.setText("\u9009\u62e9\u65e5\u671f\u67e5\u770b\u4efb\u52a1");
            return;
        }
        Date date = parseServerDate(dateKey);
        if (date != null) {
            binding.textSelectedDate.setText(displayDateFormat.format(date));
        } else {
            // A key that cannot be parsed is shown as raw text rather than dropped.
            binding.textSelectedDate.setText(dateKey);
        }
    }

    /**
     * Fetches every task of the plan, replaces allTasks and regroups them; it is only called after
     * a plan response succeeds.
     */
    private void loadPlanTasks() {
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        Call<ApiResponse<List<StudyTask>>> call = RetrofitClient.getInstance().getApiService()
                .getStudyTasksByPlan(token, planId);
        binding.progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<ApiResponse<List<StudyTask>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<StudyTask>>> call,
                    Response<ApiResponse<List<StudyTask>>> response) {
                if (binding == null) return;
                binding.progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<StudyTask>> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        // Clearing before adding keeps tasks from a previous load from being
                        // counted twice after a reload.
                        allTasks.clear();
                        allTasks.addAll(apiResponse.getData());
                        groupTasksByDate();
                    } else {
                        // A failure leaves allTasks and tasksByDate as they were, so earlier tasks
                        // can still be rendered.
                        showTaskError(apiResponse.getMessage());
                    }
                } else {
                    showTaskError("\u52a0\u8f7d\u4efb\u52a1\u5931\u8d25");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<StudyTask>>> call, Throwable t) {
                if (binding == null) return;
                binding.progressBar.setVisibility(View.GONE);
                Log.e("StudyPlanDetailActivity", "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25: " + t.getMessage(), t);
                showTaskError("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
            }
        });
    }

    /**
     * Shows the error and, if no day has been chosen yet, selects the plan start day so the label
     * and empty state appear instead of a blank area.
     */
    private void showTaskError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (TextUtils.isEmpty(selectedDateKey) && currentPlan != null) {
            Date start = parseServerDate(currentPlan.getStartDate());
            if (start != null) {
                selectDate(serverDateFormat.format(start));
            }
        }
    }

    /**
     * 1) 先按 taskDate 归档
     * 2) 同一天按 taskOrder 排序
     * 3) taskOrder 相同时按 startTime 排序
     */
    private void groupTasksByDate() {
        // Regrouping starts from an empty map. Each task date is parsed and reformatted, so a task
        // sent as a full timestamp lands under the same day key the calendar produces, and a task
        // whose date cannot be parsed is skipped and never shown.
        tasksByDate.clear();
        for (StudyTask task : allTasks) {
            Date date = parseServerDate(task.getTaskDate());
            if (date == null) {
                continue;
            }
            String dateKey = serverDateFormat.format(date);
            tasksByDate.computeIfAbsent(dateKey, key -> new ArrayList<>()).add(task);
        }

        for (List<StudyTask> tasks : tasksByDate.values()) {
            // Tasks without an order count as Integer.MAX_VALUE and sort last: orders 2, null and
            // 1 come out as 1, 2, null.
            Collections.sort(tasks, (o1, o2) -> {
                int orderCompare = Integer.compare(
                        o1.getTaskOrder() != null ? o1.getTaskOrder() : Integer.MAX_VALUE,
                        o2.getTaskOrder() != null ? o2.getTaskOrder() : Integer.MAX_VALUE);
                if (orderCompare != 0) {
                    return orderCompare;
                }

                Date t1 = parseTime(o1.getStartTime());
                Date t2 = parseTime(o2.getStartTime());
                // Start times are compared only when both parse; otherwise the pair counts as
                // equal, and because Collections.sort is stable the server's order is kept for
                // them.
                if (t1 != null && t2 != null) {
                    return t1.compareTo(t2);
                }
                return 0;
            });
        }

        // With no day chosen yet, the plan start day is preferred even when no tasks fall on it.
        if (TextUtils.isEmpty(selectedDateKey)) {
            if (currentPlan != null) {
                Date start = parseServerDate(currentPlan.getStartDate());
                if (start != null) {
                    String startKey = serverDateFormat.format(start);
                    setCalendarSelection(startKey);
                    return;
                }
            }
            // Fallback when the start date is missing: yyyy-MM-dd keys sort as text in date order,
            // so the first key after sorting is the earliest day that has tasks.
            if (!tasksByDate.isEmpty()) {
                List<String> keys = new ArrayList<>(tasksByDate.keySet());
                Collections.sort(keys);
                setCalendarSelection(keys.get(0));
            }
        } else {
            // A day is already selected, so selectDate would skip it as unchanged; rendering
            // directly shows the freshly loaded tasks for that day.
            renderTasksForDate(selectedDateKey);
        }
    }

    /**
     * Rebuilds the card list for one day from tasksByDate. A missing or empty list shows the
     * empty-state text instead, which also happens before tasks have loaded.
     */
    private void renderTasksForDate(String dateKey) {
        binding.layoutTaskContainer.removeAllViews();
        List<StudyTask> tasksForDay = tasksByDate.get(dateKey);
        if (tasksForDay == null || tasksForDay.isEmpty()) {
            binding.textEmptyTasks.setVisibility(View.VISIBLE);
            return;
        }

        binding.textEmptyTasks.setVisibility(View.GONE);

        for (StudyTask task : tasksForDay) {
            // Inflating with the container as parent but without attaching lets the card keep the
            // layout params from its XML before addView adds it.
            View cardView = getLayoutInflater()
                    .inflate(R.layout.item_study_task_card, binding.layoutTaskContainer, false);
            // Only a MaterialCardView root is filled in; any other root is still added to the
            // container, just without task data.
            if (cardView instanceof MaterialCardView) {
                populateTaskCard((MaterialCardView) cardView, task);
            }
            binding.layoutTaskContainer.addView(cardView);
        }
    }

    private void populateTaskCard(MaterialCardView card, StudyTask task) {
        TextView titleType = card.findViewById(R.id.text_task_type);
        TextView timeRange = card.findViewById(R.id.text_time_range);
        TextView title = card.findViewById(R.id.text_task_title);
        TextView description = card.findViewById(R.id.text_task_description);
        TextView difficulty = card.findViewById(R.id.text_difficulty);
        TextView duration = card.findViewById(R.id.text_duration);
        TextView questionCount = card.findViewById(R.id.text_question_count);
        LinearLayout resourceLinks = card.findViewById(R.id.layout_resource_links);

        // A null task type is treated as STUDY, which is what lets mapTaskTypeLabel switch on it
        // without a null check.
        String taskType = task.getTaskType() != null ? task.getTaskType() : "STUDY";
        titleType.setText(mapTaskTypeLabel(taskType));
        tintTaskType(titleType, taskType);

        timeRange.setText(buildTimeRange(task));
        // Empty titles and descriptions fall back to fixed default texts so no card is blank.
        title.setText(!TextUtils.isEmpty(task.getTaskTitle()) ? task.getTaskTitle() : "\u5b66\u4e60\u4efb\u52a1");
        description.setText(
                !TextUtils.isEmpty(task.getTaskDescription()) ? task.getTaskDescription()
                        : "\u8bf7\u6839\u636e\u5b89\u6392\u5b8c\u6210\u5f53\u65e5\u5b66\u4e60\u4efb\u52a1\u3002");

        if (task.getDifficultyLevel() != null) {
            difficulty.setVisibility(View.VISIBLE);
            difficulty.setText(String.format(Locale.getDefault(), "\u96be\u5ea6\uff1aLv%d", task.getDifficultyLevel()));
        } else {
            difficulty.setVisibility(View.GONE);
        }

        if (task.getEstimatedMinutes() != null) {
            duration.setVisibility(View.VISIBLE);
            duration.setText(String.format(Locale.getDefault(), "\u65f6\u957f\uff1a%d\u5206\u949f",
                    task.getEstimatedMinutes()));
        } else {
            duration.setVisibility(View.GONE);
        }

        // A question count of zero or less hides the field, the same as a missing count.
        if (task.getQuestionCount() != null && task.getQuestionCount() > 0) {
            questionCount.setVisibility(View.VISIBLE);
            questionCount.setText(
                    String.format(Locale.getDefault(), "\u9898\u91cf\uff1a%d\u9898", task.getQuestionCount()));
        } else {
            questionCount.setVisibility(View.GONE);
        }

        populateResourceLinks(resourceLinks, task);
    }

    /**
     * Collects a task's resources into clickable chips, in the order videos, articles, practice,
     * and hides the container when there are none.
     */
    private void populateResourceLinks(LinearLayout container, StudyTask task) {
        container.removeAllViews();
        List<StudyTask.ResourceItem> resources = new ArrayList<>();

        // resourceLinks 为空时，从原始 resources 数据解析
        StudyTask.ResourceLinks links = task.getResourceLinks();
        // Parsed links take priority; the raw resources JSON is parsed only when they are absent.
        // A parse exception is ignored, leaving links null so the container is hidden.
        if (links == null && task.getResources() != null) {
            try {
                links = gson.fromJson(task.getResources(), StudyTask.ResourceLinks.class);
            } catch (Exception ignored) {
            }
        }
        if (links != null) {
            if (links.getVideos() != null) resources.addAll(links.getVideos());
            if (links.getArticles() != null) resources.addAll(links.getArticles());
            if (links.getPractice() != null) resources.addAll(links.getPractice());
        }

        if (resources.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }

        container.setVisibility(View.VISIBLE);
        for (StudyTask.ResourceItem item : resources) {
            container.addView(buildResourceChip(item, task));
        }
    }

    /**
     * Builds one chip whose click passes both the task and the item to openResource, since the
     * generation request also needs the task's title, type, description and question count.
     */
    private TextView buildResourceChip(StudyTask.ResourceItem item, StudyTask task) {
        TextView chip = new TextView(this);
        chip.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_resource_chip));
        chip.setTextColor(ContextCompat.getColor(this, R.color.purple_700));
        chip.setTextSize(12f);
        int paddingH = dp(12);
        int paddingV = dp(8);
        chip.setPadding(paddingH, paddingV, paddingH, paddingV);
        String prefix = mapResourcePrefix(item.getType());
        StringBuilder label = new StringBuilder();
        // The label is the type prefix plus the title, or a default text when the title is null; a
        // positive question count is appended after a middle dot.
        label.append(prefix).append(item.getTitle() != null ? item.getTitle() : "\u76f8\u5173\u8d44\u6e90");
        if (item.getQuestionCount() != null && item.getQuestionCount() > 0) {
            label.append(" \u00b7 ").append(item.getQuestionCount()).append("\u9898");
        }
        chip.setText(label.toString());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(8);
        chip.setLayoutParams(params);
        chip.setOnClickListener(v -> openResource(task, item));
        return chip;
    }

    /**
     * Colours a task-type chip: the text uses the full type colour and the background is tinted
     * with the same colour at alpha 0x30, which is 48 of 255, about 19 percent opacity.
     */
    private void tintTaskType(TextView chip, String taskType) {
        int colorRes = getTaskTypeColorRes(taskType);
        int strokeColor = ContextCompat.getColor(this, colorRes);
        int fillColor = ColorUtils.setAlphaComponent(strokeColor, 0x30);
        if (chip.getBackground() != null) {
            // mutate gives this chip its own drawable state, so tinting one card's chip does not
            // recolour the others inflated from the same background resource.
            Drawable background = chip.getBackground().mutate();
            Drawable wrapped = DrawableCompat.wrap(background);
            DrawableCompat.setTint(wrapped, fillColor);
        }
        chip.setTextColor(strokeColor);
    }

    /**
     * Maps a task type to its display label. The match is case-sensitive and any unknown type gets
     * the study label, whereas getTaskTypeColorRes ignores case.
     */
    private String mapTaskTypeLabel(String taskType) {
        switch (taskType) {
            case "PRACTICE":
                return "\u7ec3\u4e60";
            case "REVIEW":
                return "\u590d\u76d8";
            case "EXAM":
                return "\u6a21\u62df";
            default:
                return "\u5b66\u4e60";
        }
    }

    /**
     * Picks the bracketed chip prefix from the resource type, ignoring case through Locale.ROOT;
     * practice and exercise share one prefix, and null or unknown types get the generic one.
     */
    private String mapResourcePrefix(String type) {
        if (type == null) {
            return "[\u8d44\u6e90] ";
        }
        switch (type.toLowerCase(Locale.ROOT)) {
            case "video":
                return "[\u89c6\u9891] ";
            case "article":
                return "[\u6587\u7ae0] ";
            case "practice":
            case "exercise":
                return "[\u7ec3\u4e60] ";
            case "note":
                return "[\u7b14\u8bb0] ";
            default:
                return "[\u8d44\u6e90] ";
        }
    }

    /**
     * Chooses the colour resource for a task type, ignoring case, with purple_500 as the default
     * for STUDY and anything unrecognized.
     */
    private int getTaskTypeColorRes(String taskType) {
        if ("PRACTICE".equalsIgnoreCase(taskType)) {
            return R.color.teal_700;
        }
        if ("REVIEW".equalsIgnoreCase(taskType)) {
            return R.color.task_review;
        }
        if ("EXAM".equalsIgnoreCase(taskType)) {
            return R.color.task_exam;
        }
        return R.color.purple_500;
    }

    /**
     * Builds the time text on a card, falling back from start and end times to the start time
     * alone, then to the estimated minutes, then to a fixed hint.
     */
    private String buildTimeRange(StudyTask task) {
        Date start = parseTime(task.getStartTime());
        Date end = parseTime(task.getEndTime());

        // Both times are reparsed and reformatted, so 08:30:00 and 09:15:00 show as 08:30 - 09:15.
        if (start != null && end != null) {
            return timeDisplayFormat.format(start) + " - " + timeDisplayFormat.format(end);
        }
        if (start != null) {
            return timeDisplayFormat.format(start);
        }
        if (task.getEstimatedMinutes() != null) {
            return String.format(Locale.getDefault(), "\u9884\u8ba1 %d \u5206\u949f", task.getEstimatedMinutes());
        }
        return "\u8bf7\u6309\u8ba1\u5212\u65f6\u95f4\u5b8c\u6210";
    }

    @Nullable
    private Date parseServerDate(String dateString) {
        // Parses a server date or timestamp by length and separator, returning null on empty input
        // or any parse failure.
        if (android.text.TextUtils.isEmpty(dateString))
            return null;
        try {
            String normalized = dateString.trim();
            // Anything past 19 characters, such as fractional seconds or a zone suffix, is cut off
            // so the value fits the yyyy-MM-ddTHH:mm:ss pattern.
            if (normalized.length() > 19) {
                normalized = normalized.substring(0, 19);
            }
            // Exactly 10 characters is taken as a bare date. Any other length without a T goes to
            // the space format, so a 16-character value with hours and minutes only fails and
            // returns null.
            if (normalized.length() == 10) {
                return serverDateFormat.parse(normalized);
            }
            if (normalized.contains("T")) {
                return serverDateTimeFormat.parse(normalized);
            }
            return serverDateTimeFormatWithSpace.parse(normalized);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses a time of day: exactly 5 characters as HH:mm, anything else as HH:mm:ss. The
     * resulting Date lies on the formatter's base day, so it is only meaningful for comparing or
     * reformatting times.
     */
    @Nullable
    private Date parseTime(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            return null;
        }
        try {
            if (timeString.length() == 5) {
                return timeDisplayFormat.parse(timeString);
            }
            return timeWithSecondsFormat.parse(timeString);
        } catch (ParseException e) {
            return null;
        }
    }

    // ========== 节点化资源：优先按 (resourceType, resourceId) 直接打开 ==========
    private boolean tryOpenBoundResource(StudyTask.ResourceItem item) {
        // Tries to open a resource without a server round trip and returns true if a screen was
        // started. Returning false makes openResource fall back to asking the server to find or
        // generate the content.
        String rt = item.getResourceType();
        Long rid = item.getResourceId();
        String link = item.getDeeplink();

        // A positive id with a known resource type wins first; an unknown type with an id falls
        // through to the deeplink checks below.
        if (rid != null && rid > 0 && rt != null) {
            switch (rt) {
                case "QUESTION_BANK":
                    Intent practiceIntent = new Intent(this, QuestionPracticeActivity.class);
                    practiceIntent.putExtra("bankId", rid);
                    practiceIntent.putExtra("bankName", item.getTitle());
                    startActivity(practiceIntent);
                    return true;

                case "MICRO_COURSE":
                    Intent courseIntent = new Intent(this, MicroCourseDetailActivity.class);
                    courseIntent.putExtra("courseId", rid);
                    startActivity(courseIntent);
                    return true;

                case "LEARNING_MATERIAL":
                    Intent materialIntent = new Intent(this, LearningMaterialDetailActivity.class);
                    materialIntent.putExtra("materialId", rid);
                    startActivity(materialIntent);
                    return true;
            }
        }

        // These two deeplinks open list screens and carry no id, so only the prefix is checked.
        if (link != null && link.startsWith("rhai://wrong-questions")) {
            startActivity(new Intent(this, WrongQuestionActivity.class));
            return true;
        }

        if (link != null && link.startsWith("rhai://question-practice")) {
            startActivity(new Intent(this, QuestionBankActivity.class));
            return true;
        }

        // The id is the text after the prefix up to any query, so a suffix of 42?from=plan gives
        // course id 42. A non-numeric id throws, the exception is ignored and the remaining checks
        // run.
        if (link != null && link.startsWith("rhai://micro-course/")) {
            try {
                String idStr = link.substring("rhai://micro-course/".length());
                idStr = idStr.split("[?]")[0];
                long courseId = Long.parseLong(idStr);
                Intent intent = new Intent(this, MicroCourseDetailActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }

        // 学习材料
        if (link != null && link.startsWith("rhai://learning-material/")) {
            try {
                String idStr = link.substring("rhai://learning-material/".length());
                idStr = idStr.split("[?]")[0];
                long materialId = Long.parseLong(idStr);
                Intent intent = new Intent(this, LearningMaterialDetailActivity.class);
                intent.putExtra("materialId", materialId);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }

        // Same parsing as the course link; the bank name passed on is the resource item's title.
        if (link != null && link.startsWith("rhai://question-bank/")) {
            try {
                String idStr = link.substring("rhai://question-bank/".length());
                idStr = idStr.split("[?]")[0];
                long bankId = Long.parseLong(idStr);
                Intent intent = new Intent(this, QuestionPracticeActivity.class);
                intent.putExtra("bankId", bankId);
                intent.putExtra("bankName", item.getTitle());
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }

        // Nothing matched or every id failed to parse.
        return false;
    }

    /**
     * Opens a resource chip's target: a direct open first, otherwise a find-or-generate request
     * chosen by resource type, with a blocking dialog while the request runs.
     */
    private void openResource(StudyTask task, StudyTask.ResourceItem resource) {
        if (resource == null) {
            Toast.makeText(this, "\u8d44\u6e90\u4fe1\u606f\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
            return;
        }

        // isResourceLoading stays true while a dialog is up, so repeated taps are ignored until
        // the dialog is dismissed. A logged-out user only sees a toast.
        if (isResourceLoading || !ensureLoginState() || isFinishing() || isDestroyed()) {
            return;
        }

        if (tryOpenBoundResource(resource)) {
            return;
        }

        // Null fields become defaults here so the request body is built without nulls; only the
        // question count is passed through unchanged.
        String title = resource.getTitle() != null ? resource.getTitle() : "\u672a\u547d\u540d\u8d44\u6e90";
        String type = resource.getType() != null ? resource.getType() : "";
        String taskTitle = task.getTaskTitle() != null ? task.getTaskTitle() : "";
        String taskType = task.getTaskType() != null ? task.getTaskType() : "";
        String taskDescription = task.getTaskDescription() != null ? task.getTaskDescription() : "";

        // Clears any leftover dialog and resets the loading state before a new dialog is created.
        dismissProgressDialog();
        isResourceLoading = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u8d44\u6e90\u5185\u5bb9\uff0c\u8bf7\u7a0d\u5019...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        // The dismiss listener resets the loading state even when the dialog goes away through a
        // path other than dismissProgressDialog.
        progressDialog.setOnDismissListener(dialog -> {
            isResourceLoading = false;
            progressDialog = null;
        });

        if (!isFinishing() && !isDestroyed()) {
            // If the dialog cannot be shown, the loading state is reset and no request is sent, so
            // the user can tap again.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                isResourceLoading = false;
                progressDialog = null;
                return;
            }
        } else {
            isResourceLoading = false;
            progressDialog = null;
            return;
        }

        ApiService apiService = RetrofitClient.getInstance().getApiService();
        ApiService.ResourceRequest request = new ApiService.ResourceRequest(
                title,
                type,
                taskTitle,
                taskType,
                taskDescription,
                task.getQuestionCount()
        );
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }

        // The type is compared in lower case, so VIDEO and video are routed the same way; the
        // branches cover video, article or note, and exercise or practice.
        String normalizedType = type.toLowerCase(Locale.ROOT);
        if ("video".equals(normalizedType)) {
            apiService.getOrGenerateVideoResource(token, request).enqueue(new Callback<ApiResponse<MicroCourse>>() {
                @Override
                public void onResponse(Call<ApiResponse<MicroCourse>> call, Response<ApiResponse<MicroCourse>> response) {
                    // The dialog is dismissed before the finishing check so the loading state is
                    // always reset, even when the result is no longer used.
                    dismissProgressDialog();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<MicroCourse> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            MicroCourse course = apiResponse.getData();
                            Intent intent = new Intent(StudyPlanDetailActivity.this, MicroCourseDetailActivity.class);
                            // Opens the course the server found or generated, using the id from
                            // the response.
                            intent.putExtra("courseId", course.getId());
                            startActivity(intent);
                        } else {
                            Toast.makeText(StudyPlanDetailActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(StudyPlanDetailActivity.this, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<MicroCourse>> call, Throwable t) {
                    dismissProgressDialog();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Log.e("StudyPlanDetailActivity", "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25: " + t.getMessage(), t);
                    Toast.makeText(StudyPlanDetailActivity.this,
                            "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("article".equals(normalizedType) || "note".equals(normalizedType)) {
            // Article and note resources both resolve to a learning material opened by its id.
            apiService.getOrGenerateArticleResource(token, request).enqueue(new Callback<ApiResponse<LearningMaterial>>() {
                @Override
                public void onResponse(Call<ApiResponse<LearningMaterial>> call,
                        Response<ApiResponse<LearningMaterial>> response) {
                    dismissProgressDialog();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<LearningMaterial> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            LearningMaterial material = apiResponse.getData();
                            Intent intent = new Intent(StudyPlanDetailActivity.this,
                                    LearningMaterialDetailActivity.class);
                            intent.putExtra("materialId", material.getId());
                            startActivity(intent);
                        } else {
                            Toast.makeText(StudyPlanDetailActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(StudyPlanDetailActivity.this, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<LearningMaterial>> call, Throwable t) {
                    dismissProgressDialog();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Log.e("StudyPlanDetailActivity", "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25: " + t.getMessage(), t);
                    Toast.makeText(StudyPlanDetailActivity.this,
                            "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("exercise".equals(normalizedType) || "practice".equals(normalizedType)) {
            // Practice resources resolve to a question bank; the bank's own name, not the chip
            // title, is passed to the practice screen.
            apiService.getOrGeneratePracticeResource(token, request).enqueue(new Callback<ApiResponse<QuestionBank>>() {
                @Override
                public void onResponse(Call<ApiResponse<QuestionBank>> call, Response<ApiResponse<QuestionBank>> response) {
                    dismissProgressDialog();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<QuestionBank> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            QuestionBank bank = apiResponse.getData();
                            Intent intent = new Intent(StudyPlanDetailActivity.this, QuestionPracticeActivity.class);
                            intent.putExtra("bankId", bank.getId());
                            intent.putExtra("bankName", bank.getBankName());
                            startActivity(intent);
                        } else {
                            Toast.makeText(StudyPlanDetailActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(StudyPlanDetailActivity.this, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<QuestionBank>> call, Throwable t) {
                    dismissProgressDialog();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Log.e("StudyPlanDetailActivity", "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25: " + t.getMessage(), t);
                    Toast.makeText(StudyPlanDetailActivity.this,
                            "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Unsupported types get no request; the dialog just shown is dismissed at once and a
            // toast explains why.
            dismissProgressDialog();
            if (isFinishing() || isDestroyed()) {
                return;
            }
            Toast.makeText(this, "\u6682\u4e0d\u652f\u6301\u8be5\u7c7b\u578b\u8d44\u6e90", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns whether the stored login state is set, showing a toast when it is not.
     */
    private boolean ensureLoginState() {
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Dismisses the dialog if it is showing and the activity is still alive, then always clears
     * the reference and the loading flag, even if dismiss throws. When the activity is finishing,
     * the dialog is not dismissed here but the reference is still dropped.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                if (!isFinishing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressDialog = null;
                isResourceLoading = false;
            }
        } else {
            isResourceLoading = false;
            progressDialog = null;
        }
    }

    /**
     * Converts dp to pixels with the current display density and rounds; at a density of 2.0,
     * dp(12) returns 24.
     */
    private int dp(int value) {
        return Math.round(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * True while a resource request dialog is active; it blocks further chip taps in openResource.
     */
    private boolean isResourceLoading = false;
    /**
     * The dialog for the in-flight resource request, or null when none is showing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause unblocks chip taps when the user returns; a response that arrives
        // later can still start the target screen if the activity is not finishing.
        dismissProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is released before binding is set to null, which is the signal the plan, task
        // and focus callbacks check to stop touching views.
        dismissProgressDialog();
        binding = null;
    }
}
