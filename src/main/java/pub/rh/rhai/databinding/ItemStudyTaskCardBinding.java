/*
 * Binds the item_study_task_card layout to a MaterialCardView root, one LinearLayout and seven
 * TextViews. The inflate overloads delegate to bind, which resolves the eight children by ID in a
 * fixed order. It returns an immutable binding only when all of them are present, and otherwise
 * throws, naming the first ID it could not find.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pub.rh.rhai.R;

/**
 * 学习任务卡片项布局绑定
 */
public final class ItemStudyTaskCardBinding implements ViewBinding {
    /**
     * Private; exposed through getRoot with the MaterialCardView type.
     */
    @NonNull
    private final MaterialCardView rootView;

    /**
     * The only container among the bound children; callers receive it as a LinearLayout and can
     * manage its children directly.
     */
    @NonNull
    public final LinearLayout layoutResourceLinks;

    @NonNull
    public final TextView textDifficulty;

    @NonNull
    public final TextView textDuration;

    @NonNull
    public final TextView textQuestionCount;

    @NonNull
    public final TextView textTaskDescription;

    @NonNull
    public final TextView textTaskTitle;

    @NonNull
    public final TextView textTaskType;

    @NonNull
    public final TextView textTimeRange;

    /**
     * Private: bind is the only caller, and it passes only non-null views.
     */
    private ItemStudyTaskCardBinding(@NonNull MaterialCardView rootView,
            @NonNull LinearLayout layoutResourceLinks, @NonNull TextView textDifficulty,
            @NonNull TextView textDuration, @NonNull TextView textQuestionCount,
            @NonNull TextView textTaskDescription, @NonNull TextView textTaskTitle,
            @NonNull TextView textTaskType, @NonNull TextView textTimeRange) {
        this.rootView = rootView;
        this.layoutResourceLinks = layoutResourceLinks;
        this.textDifficulty = textDifficulty;
        this.textDuration = textDuration;
        this.textQuestionCount = textQuestionCount;
        this.textTaskDescription = textTaskDescription;
        this.textTaskTitle = textTaskTitle;
        this.textTaskType = textTaskType;
        this.textTimeRange = textTimeRange;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root gets no container layout params and stays unattached.
     */
    @NonNull
    public static ItemStudyTaskCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach false so the call returns the new root rather than parent, then
     * attaches it via addView only on request. A null parent with attachToParent true throws
     * NullPointerException.
     */
    @NonNull
    public static ItemStudyTaskCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_study_task_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup searches below rootView, and a miss ends the block. Example: if
     * layout_resource_links, text_difficulty and text_duration are found but text_question_count
     * is not, viewId holds R.id.text_question_count when the throw runs.
     */
    @NonNull
    public static ItemStudyTaskCardBinding bind(@NonNull View rootView) {
        int viewId;
        // Labeled block; a break jumps past the return to the throw.
        missingId: {
            viewId = R.id.layout_resource_links;
            LinearLayout layoutResourceLinks = ViewBindings.findChildViewById(rootView, viewId);
            if (layoutResourceLinks == null) {
                break missingId;
            }

            viewId = R.id.text_difficulty;
            TextView textDifficulty = ViewBindings.findChildViewById(rootView, viewId);
            if (textDifficulty == null) {
                break missingId;
            }

            viewId = R.id.text_duration;
            TextView textDuration = ViewBindings.findChildViewById(rootView, viewId);
            if (textDuration == null) {
                break missingId;
            }

            viewId = R.id.text_question_count;
            TextView textQuestionCount = ViewBindings.findChildViewById(rootView, viewId);
            if (textQuestionCount == null) {
                break missingId;
            }

            viewId = R.id.text_task_description;
            TextView textTaskDescription = ViewBindings.findChildViewById(rootView, viewId);
            if (textTaskDescription == null) {
                break missingId;
            }

            viewId = R.id.text_task_title;
            TextView textTaskTitle = ViewBindings.findChildViewById(rootView, viewId);
            if (textTaskTitle == null) {
                break missingId;
            }

            viewId = R.id.text_task_type;
            TextView textTaskType = ViewBindings.findChildViewById(rootView, viewId);
            if (textTaskType == null) {
                break missingId;
            }

            viewId = R.id.text_time_range;
            TextView textTimeRange = ViewBindings.findChildViewById(rootView, viewId);
            if (textTimeRange == null) {
                break missingId;
            }

            // All eight lookups succeeded; the cast throws ClassCastException if rootView is not a
            // MaterialCardView.
            return new ItemStudyTaskCardBinding((MaterialCardView) rootView, layoutResourceLinks,
                    textDifficulty, textDuration, textQuestionCount, textTaskDescription, textTaskTitle,
                    textTaskType, textTimeRange);
        }
        // getResourceName gives the package:id/entry name of the missing view for the message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(viewId)));
    }
}
