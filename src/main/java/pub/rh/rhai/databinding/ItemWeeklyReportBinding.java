/*
 * Binds the item_weekly_report layout to a MaterialCardView root, one MaterialButton and seven
 * TextViews. Both inflate overloads end in bind, which resolves the eight children by ID in a
 * fixed order. It returns an immutable, fully populated binding, or throws, naming the first ID it
 * could not find.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pub.rh.rhai.R;

/**
 * 周报告条目数据绑定类
 */
public final class ItemWeeklyReportBinding implements ViewBinding {
    /**
     * Private; exposed only through getRoot, typed as MaterialCardView.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialButton btnViewDetail;

    @NonNull
    public final TextView textAccuracyRate;

    @NonNull
    public final TextView textCompletionRate;

    @NonNull
    public final TextView textImprovementSuggestions;

    @NonNull
    public final TextView textProgressSummary;

    @NonNull
    public final TextView textStudyMinutes;

    @NonNull
    public final TextView textTasksCompleted;

    @NonNull
    public final TextView textWeekRange;

    /**
     * Private so instances come only from bind, after every view is confirmed non-null.
     */
    private ItemWeeklyReportBinding(@NonNull MaterialCardView rootView,
            @NonNull MaterialButton btnViewDetail, @NonNull TextView textAccuracyRate,
            @NonNull TextView textCompletionRate, @NonNull TextView textImprovementSuggestions,
            @NonNull TextView textProgressSummary, @NonNull TextView textStudyMinutes,
            @NonNull TextView textTasksCompleted, @NonNull TextView textWeekRange) {
        this.rootView = rootView;
        this.btnViewDetail = btnViewDetail;
        this.textAccuracyRate = textAccuracyRate;
        this.textCompletionRate = textCompletionRate;
        this.textImprovementSuggestions = textImprovementSuggestions;
        this.textProgressSummary = textProgressSummary;
        this.textStudyMinutes = textStudyMinutes;
        this.textTasksCompleted = textTasksCompleted;
        this.textWeekRange = textWeekRange;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so no layout params come from a container and the root is not
     * attached.
     */
    @NonNull
    public static ItemWeeklyReportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach false so the call returns the new root rather than parent. When
     * attachToParent is true the root is added with addView, which needs a non-null parent or
     * throws NullPointerException.
     */
    @NonNull
    public static ItemWeeklyReportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_weekly_report, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The same bind path is used whether or not the root was attached.
        return bind(root);
    }

    /**
     * findChildViewById searches below rootView, not rootView itself, and the first miss stops the
     * checks. Example: if btn_view_detail and text_accuracy_rate are found but
     * text_completion_rate is not, viewId holds R.id.text_completion_rate and the exception names
     * it.
     */
    @NonNull
    public static ItemWeeklyReportBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that after a break it identifies the missing view.
        int viewId;
        // Labeled block: a break skips the return and falls through to the throw.
        missingId: {
            viewId = R.id.btn_view_detail;
            MaterialButton btnViewDetail = ViewBindings.findChildViewById(rootView, viewId);
            if (btnViewDetail == null) {
                break missingId;
            }

            viewId = R.id.text_accuracy_rate;
            TextView textAccuracyRate = ViewBindings.findChildViewById(rootView, viewId);
            if (textAccuracyRate == null) {
                break missingId;
            }

            viewId = R.id.text_completion_rate;
            TextView textCompletionRate = ViewBindings.findChildViewById(rootView, viewId);
            if (textCompletionRate == null) {
                break missingId;
            }

            viewId = R.id.text_improvement_suggestions;
            TextView textImprovementSuggestions = ViewBindings.findChildViewById(rootView, viewId);
            if (textImprovementSuggestions == null) {
                break missingId;
            }

            viewId = R.id.text_progress_summary;
            TextView textProgressSummary = ViewBindings.findChildViewById(rootView, viewId);
            if (textProgressSummary == null) {
                break missingId;
            }

            viewId = R.id.text_study_minutes;
            TextView textStudyMinutes = ViewBindings.findChildViewById(rootView, viewId);
            if (textStudyMinutes == null) {
                break missingId;
            }

            viewId = R.id.text_tasks_completed;
            TextView textTasksCompleted = ViewBindings.findChildViewById(rootView, viewId);
            if (textTasksCompleted == null) {
                break missingId;
            }

            viewId = R.id.text_week_range;
            TextView textWeekRange = ViewBindings.findChildViewById(rootView, viewId);
            if (textWeekRange == null) {
                break missingId;
            }

            // All eight lookups succeeded here; the cast throws ClassCastException if rootView is
            // not a MaterialCardView.
            return new ItemWeeklyReportBinding((MaterialCardView) rootView, btnViewDetail,
                    textAccuracyRate, textCompletionRate, textImprovementSuggestions,
                    textProgressSummary, textStudyMinutes, textTasksCompleted, textWeekRange);
        }
        // getResourceName turns the ID into its package:id/entry name for a readable message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(viewId)));
    }
}
