/*
 * Shows study plans as rows with name, type, completion, date range and status. When a row is
 * tapped, its plan is passed to the listener given at construction. The adapter reads the list it
 * was given directly, so changes to that list appear only after the caller notifies the adapter.
 */
package pub.rh.rhai.ui.plan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.model.StudyPlan;

public class StudyPlanAdapter extends RecyclerView.Adapter<StudyPlanAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied. A null list shows as empty.
     */
    private List<StudyPlan> planList;
    private OnPlanClickListener listener;
    private SimpleDateFormat dateFormat;

    public interface OnPlanClickListener {
        void onPlanClick(StudyPlan plan);
    }

    public StudyPlanAdapter(List<StudyPlan> planList, OnPlanClickListener listener) {
        this.planList = planList;
        this.listener = listener;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_study_plan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StudyPlan plan = planList.get(position);
        holder.bind(plan, listener);
    }

    @Override
    public int getItemCount() {
        return planList != null ? planList.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textPlanName;
        TextView textPlanType;
        TextView textProgress;
        TextView textDateRange;
        TextView textStatus;

        ViewHolder(View itemView) {
            super(itemView);
            textPlanName = itemView.findViewById(R.id.text_plan_name);
            textPlanType = itemView.findViewById(R.id.text_plan_type);
            textProgress = itemView.findViewById(R.id.text_progress);
            textDateRange = itemView.findViewById(R.id.text_date_range);
            textStatus = itemView.findViewById(R.id.text_status);
        }

        /**
         * Each field has a fallback. A null name shows a default title, and any type other than
         * the two known codes, null included, shows the free-trial label. Any status other than
         * the three known codes shows as in progress.
         */
        void bind(StudyPlan plan, OnPlanClickListener listener) {
            textPlanName.setText(plan.getPlanName() != null ? plan.getPlanName() : "学习计划");
            
            // 设置计划类型
            String typeText = "FULL_PLAN".equals(plan.getType()) ? "完整计划" : 
                             ("CUSTOM".equals(plan.getType()) ? "自定义" : "免费体验");
            textPlanType.setText(typeText);

            // 设置进度
            if (plan.getCompletionRate() != null) {
                // The rate is printed with one decimal and a percent sign, so 87.46 shows as
                // 87.5%. A value of 0.5 would show 0.5%, so the value is treated as already being
                // a percent.
                textProgress.setText(String.format(Locale.getDefault(), "完成度: %.1f%%", plan.getCompletionRate()));
            } else {
                textProgress.setText("完成度: 0%");
            }

            // 设置日期范围
            if (plan.getStartDate() != null && plan.getEndDate() != null) {
                // Dates are joined using their string form. If either date is missing, the text is
                // cleared so that a recycled row does not keep another plan's dates.
                textDateRange.setText(plan.getStartDate() + " 至 " + plan.getEndDate());
            } else {
                textDateRange.setText("");
            }

            // 设置状态
            String statusText = "COMPLETED".equals(plan.getStatus()) ? "已完成" : 
                               ("PAUSED".equals(plan.getStatus()) ? "已暂停" : 
                               ("CANCELLED".equals(plan.getStatus()) ? "已取消" : "进行中"));
            textStatus.setText(statusText);

            // 点击事件
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPlanClick(plan);
                }
            });
        }
    }
}
