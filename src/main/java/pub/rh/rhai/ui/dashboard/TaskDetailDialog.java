/*
 * Shows a modal-style popup with the full details of one study task and an optional completion
 * callback. The task passed to the constructor is only read in onCreate, when the dialog is first
 * shown, where the layout is inflated, the window is sized to 90% of the screen width, and every
 * view is filled. Pressing the complete button notifies the listener and then dismisses the
 * dialog. After layout, a posted runnable limits the scrolling content to 60% of the screen
 * height.
 */
package pub.rh.rhai.ui.dashboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import pub.rh.rhai.R;
import pub.rh.rhai.model.StudyTask;

public class TaskDetailDialog extends Dialog {
    
    private StudyTask task;
    private OnCompleteListener completeListener;
    
    public interface OnCompleteListener {
        void onComplete();
    }
    
    public TaskDetailDialog(@NonNull Context context, StudyTask task) {
        super(context);
        this.task = task;
    }
    
    /**
     * Must be set before the complete button is tapped; the listener is read at click time, so it
     * can also be set after show().
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_task_detail);
        
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 90% of the screen, so a 1080px-wide display gives a dialog 972px wide;
            // height wraps the content.
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // With FLAG_NOT_TOUCH_MODAL, touches outside the dialog's window are passed to the
            // windows behind it instead of being consumed by the dialog.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
                          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        
        setupViews();
    }
    
    private void setupViews() {
        TextView textTitle = findViewById(R.id.text_task_title);
        TextView textDescription = findViewById(R.id.text_task_description);
        TextView textTypeStatus = findViewById(R.id.text_task_type);
        TextView textEstimatedTime = findViewById(R.id.text_estimated_time);
        TextView textDifficulty = findViewById(R.id.text_difficulty);
        TextView textContent = findViewById(R.id.text_task_content);
        TextView textAdjustmentSummary = findViewById(R.id.text_adjustment_summary);
        Button btnComplete = findViewById(R.id.btn_complete_task);
        Button btnClose = findViewById(R.id.btn_close);
        
        textTitle.setText(TextUtils.isEmpty(task.getTaskTitle()) ? "学习任务" : task.getTaskTitle());
        textDescription.setText(
                TextUtils.isEmpty(task.getTaskDescription()) ? "请根据安排完成当日学习任务。" : task.getTaskDescription());
        StringBuilder typeLine = new StringBuilder()
                .append("任务类型: ")
                .append(getTaskTypeText(task.getTaskType()));
        String feedbackLabel = getFeedbackText(task.getLastFeedbackType());
        if (!TextUtils.isEmpty(feedbackLabel)) {
            typeLine.append(" ｜ 最近反馈: ").append(feedbackLabel);
        }
        textTypeStatus.setText(typeLine.toString());

        // Held as Object so the concatenation prints either the number or "--"; for example, 30
        // gives the number followed by the minutes suffix.
        Object estimatedMinutes = task.getEstimatedMinutes();
        textEstimatedTime.setText("预计时间: " + (estimatedMinutes == null ? "--" : estimatedMinutes) + "分钟");
        textDifficulty.setText("难度: " + getDifficultyText(task.getDifficultyLevel()));

        textContent.setText(
                TextUtils.isEmpty(task.getTaskContent()) ? "敬请按照任务指引学习。" : task.getTaskContent());

        // Tolerates the layout not containing the summary view by skipping that section.
        if (textAdjustmentSummary != null) {
            if (!TextUtils.isEmpty(task.getAdjustmentSummary())) {
                textAdjustmentSummary.setVisibility(View.VISIBLE);
                textAdjustmentSummary.setText("AI调参：" + task.getAdjustmentSummary());
            } else {
                textAdjustmentSummary.setVisibility(View.GONE);
            }
        }

        // Matches only the exact uppercase COMPLETED, so a completed task can still be completed
        // again here if its status uses different casing.
        boolean completed = "COMPLETED".equals(task.getStatus());
        btnComplete.setEnabled(!completed);
        btnComplete.setText(completed ? "已完成" : "完成任务");
        // The callback runs before dismiss(), so the listener still sees the dialog as showing.
        btnComplete.setOnClickListener(v -> {
            if (completeListener != null) {
                completeListener.onComplete();
            }
            dismiss();
        });
        
        btnClose.setOnClickListener(v -> dismiss());
        
        NestedScrollView scrollView = findViewById(R.id.scroll_view_content);
        if (scrollView != null) {
            // Posted so it runs after layout, when getWidth() is known. The view is measured at
            // that width with an unbounded height to get the full content height, and the height
            // is capped only when it is larger. For example, on a 2000px-tall screen the limit is
            // 1200px.
            scrollView.post(() -> {
                int maxHeight = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.6);
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                if (params != null) {
                    scrollView.measure(
                        View.MeasureSpec.makeMeasureSpec(scrollView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );
                    if (scrollView.getMeasuredHeight() > maxHeight) {
                        params.height = maxHeight;
                        scrollView.setLayoutParams(params);
                    }
                }
            });
        }
    }
    
    private String getTaskTypeText(String type) {
        // A missing type is treated as a plain study task
        if (type == null) {
            return "学习";
        }
        switch (type) {
            case "STUDY": return "学习";
            case "PRACTICE": return "练习";
            case "EXAM": return "考试";
            case "REVIEW": return "复习";
            default: return type;
        }
    }

    /**
     * Levels 1 to 5 map to labels from easy to hard; null or any other value shows the unknown
     * label.
     */
    private String getDifficultyText(Integer level) {
        if (level == null) {
            return "未知";
        }
        switch (level) {
            case 5: return "困难";
            case 4: return "较难";
            case 3: return "中等";
            case 2: return "较易";
            case 1: return "简单";
            default: return "未知";
        }
    }

    /**
     * Returns an empty string for null so the caller leaves out the feedback segment; unknown
     * codes pass through unchanged, and matching is case-sensitive.
     */
    private String getFeedbackText(String feedback) {
        if (feedback == null) {
            return "";
        }
        switch (feedback) {
            case "TOO_HARD": return "太难";
            case "TOO_EASY": return "太简单";
            case "JUST_RIGHT": return "刚好";
            default: return feedback;
        }
    }
}
