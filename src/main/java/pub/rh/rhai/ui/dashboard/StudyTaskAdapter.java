/*
 * Renders a list of study tasks as dashboard cards inside a RecyclerView and forwards taps to one
 * TaskActionListener. The adapter holds a private copy of the task list, and each TaskViewHolder
 * receives the listener when it is created. bind fills the title, description, time range, type
 * and status badges, and the optional metric labels. It then rebuilds the resource chips and
 * rewires every click handler against the current task. Resource links come from the task's parsed
 * object or, failing that, from its raw JSON string, which is decoded with one shared Gson
 * instance.
 */
package pub.rh.rhai.ui.dashboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.model.StudyTask;

public class StudyTaskAdapter extends RecyclerView.Adapter<StudyTaskAdapter.TaskViewHolder> {

    /**
     * One Gson instance serves every holder for decoding the raw resources JSON; Gson keeps no
     * per-call state, so sharing it avoids creating a new one on each bind.
     */
    private static final Gson gson = new Gson();

    /**
     * Callbacks fired by the card views, each receiving the task bound at the time of the tap;
     * holders check for a null listener before every call, so leaving it unset just makes taps do
     * nothing.
     */
    public interface TaskActionListener {
        void onTaskSelected(StudyTask task);

        void onPrimaryAction(StudyTask task);

        void onCompleteTask(StudyTask task);

        void onFeedback(StudyTask task);

        void onResourceClicked(StudyTask task, StudyTask.ResourceItem item);
    }

    private List<StudyTask> tasks = new ArrayList<>();
    private TaskActionListener actionListener;

    /**
     * Holders take the listener when they are created, so set it before the list first lays out;
     * holders that already exist keep whatever listener they were given.
     */
    public void setTaskActionListener(TaskActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * A null list becomes an empty list, and otherwise the references are copied into a new
     * ArrayList so later changes to the caller's list do not shift positions under the adapter;
     * every row is then rebound.
     */
    public void updateTasks(List<StudyTask> newTasks) {
        if (newTasks == null) {
            this.tasks = new ArrayList<>();
        } else {
            this.tasks = new ArrayList<>(newTasks);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_study_task_dashboard, parent, false);
        // Passes the listener current at creation time into the holder; see setTaskActionListener.
        return new TaskViewHolder(view, actionListener);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
        holder.bind(tasks.get(position));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {

        private final TaskActionListener listener;
        private final TextView textTaskType;
        private final TextView textTimeRange;
        private final TextView textTaskStatus;
        private final TextView textAdjustmentFlag;
        private final TextView textTaskTitle;
        private final TextView textTaskDescription;
        private final TextView textDifficulty;
        private final TextView textDuration;
        private final TextView textQuestionCount;
        private final LinearLayout layoutResourceLinks;
        private final MaterialButton btnPrimaryAction;
        private final MaterialButton btnComplete;
        private final MaterialButton btnFeedback;

        TaskViewHolder(@NonNull View itemView, TaskActionListener listener) {
            super(itemView);
            this.listener = listener;
            textTaskType = itemView.findViewById(R.id.text_task_type);
            textTimeRange = itemView.findViewById(R.id.text_time_range);
            textTaskStatus = itemView.findViewById(R.id.text_task_status);
            textAdjustmentFlag = itemView.findViewById(R.id.text_adjustment_flag);
            textTaskTitle = itemView.findViewById(R.id.text_task_title);
            textTaskDescription = itemView.findViewById(R.id.text_task_description);
            textDifficulty = itemView.findViewById(R.id.text_difficulty);
            textDuration = itemView.findViewById(R.id.text_duration);
            textQuestionCount = itemView.findViewById(R.id.text_question_count);
            layoutResourceLinks = itemView.findViewById(R.id.layout_resource_links);
            btnPrimaryAction = itemView.findViewById(R.id.btn_primary_action);
            btnComplete = itemView.findViewById(R.id.btn_complete);
            btnFeedback = itemView.findViewById(R.id.btn_feedback);
        }

        /**
         * Every field is written on each bind, either set or hidden, because holders are recycled
         * and would otherwise show values left over from a previous task.
         */
        void bind(StudyTask task) {
            Context context = itemView.getContext();

            textTaskTitle.setText(
                    TextUtils.isEmpty(task.getTaskTitle()) ? "学习任务" : task.getTaskTitle());

            String description = !TextUtils.isEmpty(task.getTaskDescription())
                    ? task.getTaskDescription()
                    : "请根据安排完成当日学习任务。";

            // The adjustment summary goes on a new line below the description, which may itself be
            // the fallback text.
            if (!TextUtils.isEmpty(task.getAdjustmentSummary())) {
                description += "\n调整提示：" + task.getAdjustmentSummary();
            }
            textTaskDescription.setText(description);

            String timeRange = buildTimeRange(task);
            textTimeRange.setText(timeRange);

            // A null type becomes STUDY because the string switches in mapTaskTypeText and
            // configurePrimaryAction would throw a NullPointerException on null.
            String taskType = task.getTaskType() != null ? task.getTaskType() : "STUDY";
            textTaskType.setText(mapTaskTypeText(taskType));
            tintTaskType(context, textTaskType, taskType);

            updateStatusBadge(context, task);
            updateAdjustmentFlag(context, task);

            if (task.getDifficultyLevel() != null) {
                textDifficulty.setVisibility(View.VISIBLE);
                textDifficulty.setText(String.format(Locale.getDefault(), "难度：Lv%d", task.getDifficultyLevel()));
            } else {
                textDifficulty.setVisibility(View.GONE);
            }

            if (task.getEstimatedMinutes() != null) {
                textDuration.setVisibility(View.VISIBLE);
                textDuration.setText(String.format(Locale.getDefault(), "时长：%d分钟", task.getEstimatedMinutes()));
            } else {
                textDuration.setVisibility(View.GONE);
            }

            // Zero and negative counts are hidden along with null, while difficulty and duration
            // are shown for any non-null value.
            if (task.getQuestionCount() != null && task.getQuestionCount() > 0) {
                textQuestionCount.setVisibility(View.VISIBLE);
                textQuestionCount.setText(String.format(Locale.getDefault(), "题量：%d题", task.getQuestionCount()));
            } else {
                textQuestionCount.setVisibility(View.GONE);
            }

            populateResourceLinks(context, task);
            configurePrimaryAction(taskType);
            // Runs last so the click listeners capture this task rather than the task bound
            // earlier to this recycled view.
            configureButtons(task);
        }

        private void configureButtons(StudyTask task) {
            // Compares ignoring case, so "completed" also disables the button.
            boolean completed = "COMPLETED".equalsIgnoreCase(task.getStatus());
            btnComplete.setEnabled(!completed);
            btnComplete.setText(completed ? "已完成" : "完成任务");

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTaskSelected(task);
                }
            });

            btnPrimaryAction.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPrimaryAction(task);
                }
            });

            btnComplete.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCompleteTask(task);
                }
            });

            btnFeedback.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFeedback(task);
                }
            });
        }

        /**
         * The switch is case-sensitive, so any value other than the three exact uppercase codes
         * gets the default study label.
         */
        private void configurePrimaryAction(String taskType) {
            switch (taskType) {
                case "PRACTICE":
                    btnPrimaryAction.setText("去练习");
                    break;
                case "REVIEW":
                    btnPrimaryAction.setText("去复盘");
                    break;
                case "EXAM":
                    btnPrimaryAction.setText("开始模拟");
                    break;
                default:
                    btnPrimaryAction.setText("开始学习");
                    break;
            }
        }

        private void populateResourceLinks(Context context, StudyTask task) {
            // Clears the chips from the previous bind first; without this, recycled cards would
            // pile up chips from earlier tasks.
            layoutResourceLinks.removeAllViews();
            List<StudyTask.ResourceItem> items = collectResourceItems(task);
            if (items.isEmpty()) {
                layoutResourceLinks.setVisibility(View.GONE);
                return;
            }

            layoutResourceLinks.setVisibility(View.VISIBLE);
            for (StudyTask.ResourceItem item : items) {
                TextView chip = buildResourceChip(context, item);
                // Each chip's lambda captures its own item together with the task, so the listener
                // learns exactly which resource was tapped.
                chip.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onResourceClicked(task, item);
                    }
                });
                layoutResourceLinks.addView(chip);
            }
        }

        /**
         * Chip text is the type prefix, then the title or a fallback, then a question count when
         * it is positive. For example, type "Video", title "Intro" and count 3 give "[视频] Intro ·
         * 3题". Padding and margin are converted from dp, so at density 2.0 the 12dp horizontal
         * padding becomes 24px.
         */
        private TextView buildResourceChip(Context context, StudyTask.ResourceItem item) {
            TextView chip = new TextView(context);
            chip.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_resource_chip));
            chip.setTextColor(ContextCompat.getColor(context, R.color.purple_700));
            chip.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12f);
            int paddingHorizontal = dp(context, 12);
            int paddingVertical = dp(context, 8);
            chip.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

            StringBuilder text = new StringBuilder();
            text.append(mapResourcePrefix(item.getType()));
            if (!TextUtils.isEmpty(item.getTitle())) {
                text.append(item.getTitle());
            } else {
                text.append("相关资源");
            }
            if (item.getQuestionCount() != null && item.getQuestionCount() > 0) {
                text.append(" · ").append(item.getQuestionCount()).append("题");
            }
            chip.setText(text.toString());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = dp(context, 8);
            chip.setLayoutParams(params);
            return chip;
        }

        /**
         * Prefers the already parsed ResourceLinks and decodes the raw resources string only when
         * that is null. Any parse exception is treated the same as having no links. Items are
         * returned in the order videos, articles, practice, and a null group is simply skipped.
         */
        private List<StudyTask.ResourceItem> collectResourceItems(StudyTask task) {
            StudyTask.ResourceLinks parsed = task.getResourceLinks();
            if (parsed == null && task.getResources() != null) {
                try {
                    parsed = gson.fromJson(task.getResources(), StudyTask.ResourceLinks.class);
                } catch (Exception ignored) {
                    parsed = null;
                }
            }
            if (parsed == null) {
                // The empty list returned here is immutable, which is acceptable because callers
                // only read it.
                return Collections.emptyList();
            }
            List<StudyTask.ResourceItem> items = new ArrayList<>();
            if (parsed.getVideos() != null) {
                items.addAll(parsed.getVideos());
            }
            if (parsed.getArticles() != null) {
                items.addAll(parsed.getArticles());
            }
            if (parsed.getPractice() != null) {
                items.addAll(parsed.getPractice());
            }
            return items;
        }

        private void updateStatusBadge(Context context, StudyTask task) {
            String status = task.getStatus();
            // A null or empty status hides the badge entirely; any other unrecognised value is
            // shown with the pending text and colour.
            if (TextUtils.isEmpty(status)) {
                textTaskStatus.setVisibility(View.GONE);
                return;
            }
            textTaskStatus.setVisibility(View.VISIBLE);
            textTaskStatus.setText(mapStatusText(status));

            int color = mapStatusColor(context, status);
            // Alpha 48 out of 255 (about 19%) gives a faint tinted background behind text drawn in
            // the full colour.
            int translucent = ColorUtils.setAlphaComponent(color, 48);
            if (textTaskStatus.getBackground() != null) {
                // mutate() gives this view its own drawable state, so tinting one badge does not
                // recolour other views that share the same background resource.
                DrawableCompat.setTint(DrawableCompat.wrap(textTaskStatus.getBackground().mutate()), translucent);
            }
            textTaskStatus.setTextColor(color);
        }

        private void updateAdjustmentFlag(Context context, StudyTask task) {
            Boolean adjusted = task.getAdjusted();
            // Treats null the same as false, and clears the click listener so a recycled view
            // cannot show the toast of an earlier task.
            if (adjusted == null || !adjusted) {
                textAdjustmentFlag.setVisibility(View.GONE);
                textAdjustmentFlag.setOnClickListener(null);
                return;
            }
            textAdjustmentFlag.setVisibility(View.VISIBLE);
            // The feedback label is appended after a separator only when a last feedback type
            // exists; for example, TOO_HARD adds the "too hard" label.
            StringBuilder text = new StringBuilder("已调参");
            if (!TextUtils.isEmpty(task.getLastFeedbackType())) {
                text.append("·").append(mapFeedbackLabel(task.getLastFeedbackType()));
            }
            textAdjustmentFlag.setText(text.toString());

            String adjustmentSummary = task.getAdjustmentSummary();
            if (!TextUtils.isEmpty(adjustmentSummary)) {
                textAdjustmentFlag.setOnClickListener(v ->
                        Toast.makeText(context, adjustmentSummary, Toast.LENGTH_SHORT).show());
            } else {
                textAdjustmentFlag.setOnClickListener(null);
            }
        }

        /**
         * Falls back in order: start and end, start only, estimated minutes, and finally a fixed
         * hint. For example, "08:30:00" and "09:15:00" give "08:30 - 09:15". An end time without a
         * start time is ignored.
         */
        private String buildTimeRange(StudyTask task) {
            String start = formatTime(task.getStartTime());
            String end = formatTime(task.getEndTime());
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                return start + " - " + end;
            }
            if (!TextUtils.isEmpty(start)) {
                return start;
            }
            if (task.getEstimatedMinutes() != null) {
                return String.format(Locale.getDefault(), "预计 %d 分钟", task.getEstimatedMinutes());
            }
            return "请按计划时间完成";
        }

        /**
         * Trims the value and keeps at most the first five characters, which yields HH:mm from
         * HH:mm:ss; shorter strings are returned unchanged, and empty or null input returns null.
         */
        private String formatTime(String raw) {
            if (TextUtils.isEmpty(raw)) {
                return null;
            }
            String trimmed = raw.trim();
            return trimmed.length() >= 5 ? trimmed.substring(0, 5) : trimmed;
        }

        private String mapTaskTypeText(String type) {
            switch (type) {
                case "PRACTICE":
                    return "练习";
                case "REVIEW":
                    return "复盘";
                case "EXAM":
                    return "模拟";
                case "STUDY":
                default:
                    return "学习";
            }
        }

        private void tintTaskType(Context context, TextView view, String type) {
            int colorRes;
            // Unlike the label switch, this comparison ignores case, and any unmatched type falls
            // through to the study colour.
            if ("PRACTICE".equalsIgnoreCase(type)) {
                colorRes = R.color.teal_700;
            } else if ("REVIEW".equalsIgnoreCase(type)) {
                colorRes = R.color.task_review;
            } else if ("EXAM".equalsIgnoreCase(type)) {
                colorRes = R.color.task_exam;
            } else {
                colorRes = R.color.purple_500;
            }
            int color = ContextCompat.getColor(context, colorRes);
            int translucent = ColorUtils.setAlphaComponent(color, 48);
            if (view.getBackground() != null) {
                DrawableCompat.setTint(DrawableCompat.wrap(view.getBackground().mutate()), translucent);
            }
            view.setTextColor(color);
        }

        private String mapStatusText(String status) {
            switch (status) {
                case "COMPLETED":
                    return "已完成";
                case "IN_PROGRESS":
                    return "进行中";
                case "SKIPPED":
                    return "已跳过";
                default:
                    return "待开始";
            }
        }

        /**
         * SKIPPED shares the pending colour with every unrecognised status.
         */
        private int mapStatusColor(Context context, String status) {
            int colorRes;
            switch (status) {
                case "COMPLETED":
                    colorRes = R.color.task_status_completed;
                    break;
                case "IN_PROGRESS":
                    colorRes = R.color.task_status_in_progress;
                    break;
                case "SKIPPED":
                default:
                    colorRes = R.color.task_status_pending;
                    break;
            }
            return ContextCompat.getColor(context, colorRes);
        }

        private String mapResourcePrefix(String type) {
            if (type == null) {
                return "[资源] ";
            }
            // Lowercasing with Locale.ROOT keeps the match independent of the device locale;
            // "practice" and "exercise" share one prefix, and a null or unknown type gets the
            // generic resource prefix.
            switch (type.toLowerCase(Locale.ROOT)) {
                case "video":
                    return "[视频] ";
                case "article":
                    return "[文章] ";
                case "practice":
                case "exercise":
                    return "[练习] ";
                case "note":
                    return "[笔记] ";
                default:
                    return "[资源] ";
            }
        }

        private String mapFeedbackLabel(String feedback) {
            if (feedback == null) {
                return "";
            }
            // Matching ignores case, and an unrecognised feedback code is shown as the raw value
            // instead of being dropped.
            switch (feedback.toUpperCase(Locale.ROOT)) {
                case "TOO_HARD":
                    return "太难";
                case "TOO_EASY":
                    return "太简单";
                case "JUST_RIGHT":
                    return "刚好";
                default:
                    return feedback;
            }
        }

        /**
         * Converts dp to pixels with the display density and rounds to the nearest pixel.
         */
        private int dp(Context context, int value) {
            return Math.round(android.util.TypedValue.applyDimension(
                    android.util.TypedValue.COMPLEX_UNIT_DIP,
                    value,
                    context.getResources().getDisplayMetrics()));
        }
    }
}
