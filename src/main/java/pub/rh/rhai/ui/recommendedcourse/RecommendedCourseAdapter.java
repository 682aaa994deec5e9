/*
 * Turns each recommended course into a card and supplies fallback text when a field is missing. It
 * passes the two button taps to a listener that the activity registers. updateCourses replaces the
 * whole backing list and redraws every row. Each view holder keeps the listener it was given when
 * it was created. So setOnItemClickListener has to be called before any holders exist, as the
 * activity does before setAdapter.
 */
package pub.rh.rhai.ui.recommendedcourse;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.model.RecommendedCourse;

public class RecommendedCourseAdapter extends RecyclerView.Adapter<RecommendedCourseAdapter.CourseViewHolder> {

    /**
     * Never null: updateCourses swaps in a fresh list and never changes it in place.
     */
    private List<RecommendedCourse> courses = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onStartClick(RecommendedCourse course);
        void onCompleteClick(RecommendedCourse course);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null input gives an empty list, so getItemCount returns 0 rather than failing.
     */
    public void updateCourses(List<RecommendedCourse> newCourses) {
        if (newCourses == null) {
            this.courses = new ArrayList<>();
        } else {
            // A copy is kept, so later changes to the caller's list do not change what the adapter
            // shows.
            this.courses = new ArrayList<>(newCourses);
        }
        // Redraws every row without item animations, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recommended_course, parent, false);
        // The listener is handed over here, so a later setOnItemClickListener call does not reach
        // holders that already exist.
        return new CourseViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        RecommendedCourse course = courses.get(position);
        holder.bind(course);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder {
        private final TextView textCourseTitle;
        private final TextView textCourseType;
        private final TextView textRecommendationScore;
        private final TextView textCourseDescription;
        private final TextView textSubject;
        private final TextView textDuration;
        private final TextView textRecommendationReason;
        private final MaterialButton btnComplete;
        private final MaterialButton btnStart;
        private final OnItemClickListener listener;

        CourseViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            
            textCourseTitle = itemView.findViewById(R.id.text_course_title);
            textCourseType = itemView.findViewById(R.id.text_course_type);
            textRecommendationScore = itemView.findViewById(R.id.text_recommendation_score);
            textCourseDescription = itemView.findViewById(R.id.text_course_description);
            textSubject = itemView.findViewById(R.id.text_subject);
            textDuration = itemView.findViewById(R.id.text_duration);
            textRecommendationReason = itemView.findViewById(R.id.text_recommendation_reason);
            btnComplete = itemView.findViewById(R.id.btn_complete);
            btnStart = itemView.findViewById(R.id.btn_start);
        }

        /**
         * Holders are recycled, so each branch sets every view's text, and the buttons' visibility
         * and enabled state, to keep an earlier row's state from showing on this one.
         */
        void bind(RecommendedCourse course) {
            textCourseTitle.setText(TextUtils.isEmpty(course.getCourseTitle()) 
                    ? "推荐课程" : course.getCourseTitle());
            
            // 课程类型显示
            String courseType = course.getCourseType();
            // Calling equals on the literal makes a null type fall through to the generic label.
            if ("VIDEO".equals(courseType)) {
                textCourseType.setText("视频课程");
            } else if ("ARTICLE".equals(courseType)) {
                textCourseType.setText("文章课程");
            } else if ("PRACTICE".equals(courseType)) {
                textCourseType.setText("练习课程");
            } else {
                textCourseType.setText("综合课程");
            }
            
            // 推荐分数
            Double score = course.getRecommendationScore();
            if (score != null) {
                // %.0f rounds to a whole number: 87.6 shows as "推荐 88分".
                textRecommendationScore.setText(String.format(Locale.getDefault(), "推荐 %.0f分", score));
            } else {
                textRecommendationScore.setText("推荐");
            }
            
            textCourseDescription.setText(TextUtils.isEmpty(course.getCourseDescription()) 
                    ? "课程描述" : course.getCourseDescription());
            
            textSubject.setText("科目：" + (TextUtils.isEmpty(course.getSubject()) ? "未分类" : course.getSubject()));
            
            Integer duration = course.getEstimatedDuration();
            // For example, 45 shows as "时长：45分钟"; null shows as unknown.
            textDuration.setText("时长：" + (duration != null ? duration + "分钟" : "未知"));
            
            textRecommendationReason.setText(TextUtils.isEmpty(course.getRecommendationReason()) 
                    ? "根据您的学习情况推荐" : course.getRecommendationReason());
            
            // 根据完成状态设置按钮
            Boolean isCompleted = course.getIsCompleted();
            // A null completion flag is treated the same as not completed.
            if (isCompleted != null && isCompleted) {
                // 已完成课程
                btnComplete.setVisibility(View.GONE);
                btnStart.setText("已完成");
                btnStart.setEnabled(false);
            } else {
                // 未完成课程
                btnComplete.setVisibility(View.VISIBLE);
                btnStart.setText("开始学习");
                btnStart.setEnabled(true);
            }
            
            // Listeners are set again on every bind so the lambda holds this row's course rather
            // than the one the holder showed before.
            btnStart.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onStartClick(course);
                }
            });
            
            btnComplete.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCompleteClick(course);
                }
            });
        }
    }
}
