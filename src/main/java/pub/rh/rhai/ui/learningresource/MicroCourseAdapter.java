/*
 * Binds micro course records to list rows that show title, subject, duration and a thumbnail, and
 * passes row taps to a single listener. updateCourses replaces the list as a whole. Each holder
 * receives the listener when it is created and, on a click, reports the course it was last bound
 * to. Glide loads the thumbnails and the load is cleared when a row is recycled, so a reused row
 * never keeps a load started for an earlier course.
 */
package pub.rh.rhai.ui.learningresource;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.model.MicroCourse;

public class MicroCourseAdapter extends RecyclerView.Adapter<MicroCourseAdapter.CourseViewHolder> {

    /**
     * Never null: it starts empty and updateCourses swaps in a fresh copy, so later changes to the
     * caller's list do not change what is shown.
     */
    private List<MicroCourse> courses = new ArrayList<>();
    /**
     * Read in onCreateViewHolder, so it must be set before rows are created; holders made earlier
     * keep the old value.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(MicroCourse course);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateCourses(List<MicroCourse> newCourses) {
        if (newCourses == null) {
            this.courses = new ArrayList<>();
        } else {
            this.courses = new ArrayList<>(newCourses);
        }
        // Every row is rebound after the swap, with no change animation for single items.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_course, parent, false);
        return new CourseViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        MicroCourse course = courses.get(position);
        holder.bind(course);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onViewRecycled(@NonNull CourseViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any thumbnail load for this row so that its image cannot land in a row that now
        // shows another course.
        holder.clearThumbnail();
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageThumbnail;
        private final TextView textCourseTitle;
        private final TextView textTopic;
        private final TextView textDuration;
        private final OnItemClickListener listener;

        CourseViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            imageThumbnail = itemView.findViewById(R.id.image_thumbnail);
            textCourseTitle = itemView.findViewById(R.id.text_course_title);
            textTopic = itemView.findViewById(R.id.text_topic);
            textDuration = itemView.findViewById(R.id.text_duration);
        }

        void bind(MicroCourse course) {
            // 设置微课标题
            textCourseTitle.setText(TextUtils.isEmpty(course.getCourseTitle()) ? "微课" : course.getCourseTitle());
            
            // 设置专题标签（使用subject作为专题标签）
            textTopic.setText(TextUtils.isEmpty(course.getSubject()) ? "未分类" : course.getSubject());
            
            // 设置时长
            Integer durationSeconds = course.getDurationSeconds();
            // A null, zero or negative duration shows the unknown label. For example, 125 seconds
            // gives 2 minutes and 5 seconds, shown as "2分5秒", while 45 seconds gives 0 minutes, so
            // only "45秒" is shown.
            if (durationSeconds != null && durationSeconds > 0) {
                int minutes = durationSeconds / 60;
                int seconds = durationSeconds % 60;
                if (minutes > 0) {
                    textDuration.setText(String.format(Locale.getDefault(), "%d分%d秒", minutes, seconds));
                } else {
                    textDuration.setText(String.format(Locale.getDefault(), "%d秒", seconds));
                }
            } else {
                textDuration.setText("未知时长");
            }
            
            // 设置缩略图（如果有）
            bindThumbnail(course.getThumbnailUrl());
            
            // 设置点击事件
            itemView.setOnClickListener(v -> {
                // The lambda captures this binding's course, and each bind installs a new lambda,
                // so a recycled row reports the course it shows now.
                if (listener != null) {
                    listener.onItemClick(course);
                }
            });
        }

        private void bindThumbnail(String thumbnailUrl) {
            // The same drawable serves as placeholder and error image, so a failed load looks the
            // same as a missing thumbnail.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.bg_image_placeholder)
                    .error(R.drawable.bg_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            
            // An empty URL, or any URL that contains "placeholder", counts as no image. In that
            // case the pending request is cleared first so that a load started for an earlier
            // binding cannot overwrite the drawable set here.
            if (!TextUtils.isEmpty(thumbnailUrl) && !thumbnailUrl.contains("placeholder")) {
                Glide.with(imageThumbnail.getContext())
                        .load(thumbnailUrl)
                        .apply(options)
                        .into(imageThumbnail);
            } else {
                Glide.with(imageThumbnail.getContext()).clear(imageThumbnail);
                imageThumbnail.setImageResource(R.drawable.bg_image_placeholder);
            }
        }

        void clearThumbnail() {
            Glide.with(imageThumbnail.getContext()).clear(imageThumbnail);
        }
    }
}
