/*
 * A RecyclerView adapter that renders each weekly report as a card with formatted metrics and a
 * button that reports which item was chosen. The activity pushes data through updateReports, which
 * replaces the backing list and redraws every row. Each view holder captures the click listener
 * when it is created, so the listener must be set before the list first lays out. bind fills every
 * field on each reuse, substituting placeholders for missing values, and date strings pass through
 * formatWeekRange and formatDate.
 */
package pub.rh.rhai.ui.weeklyreport;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.model.WeeklyReport;

public class WeeklyReportAdapter extends RecyclerView.Adapter<WeeklyReportAdapter.ReportViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before the first update.
     */
    private List<WeeklyReport> reports = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(WeeklyReport report);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is treated as empty. Copying the input keeps later changes to the caller's list
     * from altering rows without a matching notify call.
     */
    public void updateReports(List<WeeklyReport> newReports) {
        if (newReports == null) {
            this.reports = new ArrayList<>();
        } else {
            // 复制一份传入的列表
            this.reports = new ArrayList<>(newReports);
        }
        // Redraws every row without per-item change animations.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_weekly_report, parent, false);
        // The listener is passed by value at creation time, so a listener set later never reaches
        // holders that already exist.
        return new ReportViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        WeeklyReport report = reports.get(position);
        holder.bind(report);
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        private TextView textWeekRange, textCompletionRate, textStudyMinutes;
        private TextView textTasksCompleted, textAccuracyRate;
        private TextView textProgressSummary, textImprovementSuggestions;
        private MaterialButton btnViewDetail;

        private OnItemClickListener listener;

        ReportViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            textWeekRange = itemView.findViewById(R.id.text_week_range);
            textCompletionRate = itemView.findViewById(R.id.text_completion_rate);
            textStudyMinutes = itemView.findViewById(R.id.text_study_minutes);
            textTasksCompleted = itemView.findViewById(R.id.text_tasks_completed);
            textAccuracyRate = itemView.findViewById(R.id.text_accuracy_rate);
            textProgressSummary = itemView.findViewById(R.id.text_progress_summary);
            textImprovementSuggestions = itemView.findViewById(R.id.text_improvement_suggestions);
            btnViewDetail = itemView.findViewById(R.id.btn_view_detail);
        }

        /**
         * Called on every reuse of a holder; it overwrites every view and the click handler, so no
         * data from a previously bound report remains.
         */
        void bind(WeeklyReport report) {
            // 格式化周范围
            String weekRange = formatWeekRange(report.getWeekStartDate(), report.getWeekEndDate());
            textWeekRange.setText(weekRange);

            // 完成率
            Double completionRate = report.getCompletionRate();
            if (completionRate != null) {
                // The rate is printed as given with no scaling and rounded to whole numbers, so
                // 87.6 shows as "完成率 88%"; "%%" produces the literal percent sign.
                textCompletionRate.setText(String.format(Locale.getDefault(), "完成率 %.0f%%", completionRate));
            } else {
                textCompletionRate.setText("完成率 --");
            }

            // 学习时长
            Integer studyMinutes = report.getTotalStudyMinutes();
            textStudyMinutes.setText(studyMinutes != null ? String.valueOf(studyMinutes) : "0");

            // 完成任务数
            Integer completed = report.getCompletedTasksCount();
            Integer total = report.getTotalTasksCount();
            // Missing counts fall back to 0 independently, so 3 completed with no total shows
            // "3/0".
            textTasksCompleted.setText(String.format(Locale.getDefault(), "%d/%d",
                    completed != null ? completed : 0,
                    total != null ? total : 0));

            // 准确率
            Double accuracy = report.getAccuracyRate();
            if (accuracy != null) {
                textAccuracyRate.setText(String.format(Locale.getDefault(), "%.0f%%", accuracy));
            } else {
                textAccuracyRate.setText("--");
            }

            // 进度摘要
            textProgressSummary.setText(TextUtils.isEmpty(report.getProgressSummary()) ?
                    "暂无进度摘要" : report.getProgressSummary());

            // 改进建议
            textImprovementSuggestions.setText(TextUtils.isEmpty(report.getImprovementSuggestions()) ?
                    "继续保持当前学习节奏" : report.getImprovementSuggestions());

            // 点击事件
            btnViewDetail.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(report);
                }
            });
        }

        /**
         * 格式化周范围
         */
        private String formatWeekRange(String startDate, String endDate) {
            // Both dates present give "start 至 end"; if only one is present it is shown alone, and
            // if neither is present the text is "日期未知".
            String formattedStart = formatDate(startDate);
            String formattedEnd = formatDate(endDate);

            if (!TextUtils.isEmpty(formattedStart) && !TextUtils.isEmpty(formattedEnd)) {
                return formattedStart + " 至 " + formattedEnd;
            } else if (!TextUtils.isEmpty(formattedStart)) {
                return formattedStart;
            } else if (!TextUtils.isEmpty(formattedEnd)) {
                return formattedEnd;
            } else {
                return "日期未知";
            }
        }

        /**
         * 格式化日期
         */
        private String formatDate(String dateStr) {
            // Null and empty both return "", which formatWeekRange treats as a missing date.
            if (TextUtils.isEmpty(dateStr)) {
                return "";
            }

            try {
                // 尝试按 yyyy-MM-dd 解析
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                Date date = inputFormat.parse(dateStr);
                if (date != null) {
                    return outputFormat.format(date);
                }
            } catch (ParseException e) {
                // 解析失败，尝试截取
            }

            // 处理可能带有时间的日期字符串
            if (dateStr.length() >= 10) {
                return dateStr.substring(0, 10);
            }

            return dateStr;
        }
    }
}
