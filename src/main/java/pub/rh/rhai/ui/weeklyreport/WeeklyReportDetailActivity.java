/*
 * Shows one weekly report in full, decoded from the JSON string that the list screen puts under
 * the "report" extra. onCreate binds the views and toolbar first, then parses the extra and fills
 * every field through displayReport. Missing counts show as "0" and missing rates as "0%", where
 * the list card shows "--". Dates are shortened to their first 10 characters without being parsed.
 */
package pub.rh.rhai.ui.weeklyreport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.model.WeeklyReport;

public class WeeklyReportDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView textWeekRange, textStudyMinutes, textTasksCompleted;
    private TextView textCompletionRate, textPracticeQuestions, textAccuracyRate;
    private TextView textWrongQuestions, textProgressSummary, textImprovementSuggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_report_detail);

        initViews();
        setupToolbar();

        String reportJson = getIntent().getStringExtra("report");
        // When the extra is absent or empty, nothing is filled and the views keep whatever text
        // the layout defines.
        if (!TextUtils.isEmpty(reportJson)) {
            WeeklyReport report = new Gson().fromJson(reportJson, WeeklyReport.class);
            displayReport(report);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        textWeekRange = findViewById(R.id.text_week_range);
        textStudyMinutes = findViewById(R.id.text_study_minutes);
        textTasksCompleted = findViewById(R.id.text_tasks_completed);
        textCompletionRate = findViewById(R.id.text_completion_rate);
        textPracticeQuestions = findViewById(R.id.text_practice_questions);
        textAccuracyRate = findViewById(R.id.text_accuracy_rate);
        textWrongQuestions = findViewById(R.id.text_wrong_questions);
        textProgressSummary = findViewById(R.id.text_progress_summary);
        textImprovementSuggestions = findViewById(R.id.text_improvement_suggestions);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("周报详情");
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void displayReport(WeeklyReport report) {
        String weekRange = formatWeekRange(report.getWeekStartDate(), report.getWeekEndDate());
        textWeekRange.setText(weekRange);

        Integer studyMinutes = report.getTotalStudyMinutes();
        textStudyMinutes.setText(studyMinutes != null ? String.valueOf(studyMinutes) : "0");

        Integer completed = report.getCompletedTasksCount();
        Integer total = report.getTotalTasksCount();
        // Missing counts default to 0 as in the list card, but this format puts spaces around the
        // slash.
        textTasksCompleted.setText(String.format(Locale.getDefault(), "%d / %d",
                completed != null ? completed : 0,
                total != null ? total : 0));

        Double rate = report.getCompletionRate();
        // One decimal place, so 87.64 shows as "87.6%". The value is printed without scaling, and
        // a missing rate shows "0%".
        textCompletionRate.setText(rate != null ? String.format(Locale.getDefault(), "%.1f%%", rate) : "0%");

        Integer practiceQ = report.getPracticeQuestionsCount();
        textPracticeQuestions.setText(practiceQ != null ? String.valueOf(practiceQ) : "0");

        Double accuracy = report.getAccuracyRate();
        textAccuracyRate.setText(accuracy != null ? String.format(Locale.getDefault(), "%.1f%%", accuracy) : "0%");

        Integer wrongQ = report.getWrongQuestionsCount();
        textWrongQuestions.setText(wrongQ != null ? String.valueOf(wrongQ) : "0");

        textProgressSummary.setText(TextUtils.isEmpty(report.getProgressSummary()) ? "暂无进度摘要" : report.getProgressSummary());
        textImprovementSuggestions.setText(TextUtils.isEmpty(report.getImprovementSuggestions()) ? "继续保持当前学习节奏" : report.getImprovementSuggestions());
    }

    /**
     * Applies the same combining rules as the adapter's formatWeekRange: both dates, one date or
     * "日期未知".
     */
    private String formatWeekRange(String start, String end) {
        String s = formatDate(start);
        String e = formatDate(end);
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(e)) return s + " 至 " + e;
        if (!TextUtils.isEmpty(s)) return s;
        if (!TextUtils.isEmpty(e)) return e;
        return "日期未知";
    }

    /**
     * Unlike the adapter, this does no parsing: any string of at least 10 characters is simply cut
     * to its first 10, and shorter ones are returned as they are.
     */
    private String formatDate(String date) {
        if (TextUtils.isEmpty(date)) return "";
        if (date.length() >= 10) return date.substring(0, 10);
        return date;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Mirrors the toolbar navigation listener, so the up arrow closes the screen through
        // either path.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
