/*
 * Binds the item_study_task_dashboard layout to a MaterialCardView root and fourteen children:
 * three MaterialButtons, two LinearLayouts and nine TextViews. The inflate overloads end in bind,
 * which resolves the children one by one in a fixed order. It either returns an instance with
 * every field set or throws, naming the first ID it failed to find. Fields are final and assigned
 * once, so a binding never changes which views it points to.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pub.rh.rhai.R;

/**
 * Every public field is non-null once bind returns, so callers may use them without checks.
 */
public final class ItemStudyTaskDashboardBinding implements ViewBinding {
    /**
     * Private; reached through getRoot, typed as MaterialCardView.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialButton btnComplete;

    @NonNull
    public final MaterialButton btnFeedback;

    @NonNull
    public final MaterialButton btnPrimaryAction;

    @NonNull
    public final LinearLayout layoutActionButtons;

    @NonNull
    public final LinearLayout layoutResourceLinks;

    @NonNull
    public final TextView textAdjustmentFlag;

    @NonNull
    public final TextView textDifficulty;

    @NonNull
    public final TextView textDuration;

    @NonNull
    public final TextView textQuestionCount;

    @NonNull
    public final TextView textTaskDescription;

    @NonNull
    public final TextView textTaskStatus;

    @NonNull
    public final TextView textTaskTitle;

    @NonNull
    public final TextView textTaskType;

    @NonNull
    public final TextView textTimeRange;

    /**
     * Private: bind is the only caller, and it passes views it has already checked for null.
     */
    private ItemStudyTaskDashboardBinding(@NonNull MaterialCardView rootView,
            @NonNull MaterialButton btnComplete, @NonNull MaterialButton btnFeedback,
            @NonNull MaterialButton btnPrimaryAction, @NonNull LinearLayout layoutActionButtons,
            @NonNull LinearLayout layoutResourceLinks, @NonNull TextView textAdjustmentFlag,
            @NonNull TextView textDifficulty, @NonNull TextView textDuration,
            @NonNull TextView textQuestionCount, @NonNull TextView textTaskDescription,
            @NonNull TextView textTaskStatus, @NonNull TextView textTaskTitle,
            @NonNull TextView textTaskType, @NonNull TextView textTimeRange) {
        this.rootView = rootView;
        this.btnComplete = btnComplete;
        this.btnFeedback = btnFeedback;
        this.btnPrimaryAction = btnPrimaryAction;
        this.layoutActionButtons = layoutActionButtons;
        this.layoutResourceLinks = layoutResourceLinks;
        this.textAdjustmentFlag = textAdjustmentFlag;
        this.textDifficulty = textDifficulty;
        this.textDuration = textDuration;
        this.textQuestionCount = textQuestionCount;
        this.textTaskDescription = textTaskDescription;
        this.textTaskStatus = textTaskStatus;
        this.textTaskTitle = textTaskTitle;
        this.textTaskType = textTaskType;
        this.textTimeRange = textTimeRange;
    }

    /**
     * Covariant override, so callers get the card type without casting.
     */
    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * No parent: the root receives no container layout params and is not attached anywhere.
     */
    @NonNull
    public static ItemStudyTaskDashboardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is passed to inflate as false, so the call returns the newly inflated root rather
     * than parent; addView then attaches it when attachToParent is true. That case needs a
     * non-null parent, or addView throws NullPointerException. A non-null parent still supplies
     * layout params when not attaching.
     */
    @NonNull
    public static ItemStudyTaskDashboardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_study_task_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs the same way whether or not the root was attached, so attaching has no effect
        // on the lookups.
        return bind(root);
    }

    /**
     * Lookups run buttons first, then the two layouts, then the text views, and the first miss
     * ends them; findChildViewById searches the root's descendants but not the root. Example: with
     * all three buttons found and layout_action_buttons absent, the fourth step breaks and viewId
     * is R.id.layout_action_buttons.
     */
    @NonNull
    public static ItemStudyTaskDashboardBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup, so at the throw it names the view that was not found.
        int viewId;
        // Labeled block acting as a forward jump out of fourteen checks.
        missingId: {
            viewId = R.id.btn_complete;
            MaterialButton btnComplete = ViewBindings.findChildViewById(rootView, viewId);
            if (btnComplete == null) {
                break missingId;
            }

            viewId = R.id.btn_feedback;
            MaterialButton btnFeedback = ViewBindings.findChildViewById(rootView, viewId);
            if (btnFeedback == null) {
                break missingId;
            }

            viewId = R.id.btn_primary_action;
            MaterialButton btnPrimaryAction = ViewBindings.findChildViewById(rootView, viewId);
            if (btnPrimaryAction == null) {
                break missingId;
            }

            viewId = R.id.layout_action_buttons;
            LinearLayout layoutActionButtons = ViewBindings.findChildViewById(rootView, viewId);
            if (layoutActionButtons == null) {
                break missingId;
            }

            viewId = R.id.layout_resource_links;
            LinearLayout layoutResourceLinks = ViewBindings.findChildViewById(rootView, viewId);
            if (layoutResourceLinks == null) {
                break missingId;
            }

            viewId = R.id.text_adjustment_flag;
            TextView textAdjustmentFlag = ViewBindings.findChildViewById(rootView, viewId);
            if (textAdjustmentFlag == null) {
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

            viewId = R.id.text_task_status;
            TextView textTaskStatus = ViewBindings.findChildViewById(rootView, viewId);
            if (textTaskStatus == null) {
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

            // Reached only after all fourteen lookups succeed; the cast throws ClassCastException
            // if the root passed in is not a MaterialCardView.
            return new ItemStudyTaskDashboardBinding((MaterialCardView) rootView, btnComplete,
                    btnFeedback, btnPrimaryAction, layoutActionButtons, layoutResourceLinks,
                    textAdjustmentFlag, textDifficulty, textDuration, textQuestionCount,
                    textTaskDescription, textTaskStatus, textTaskTitle, textTaskType, textTimeRange);
        }
        // The numeric ID is turned into its full resource name so the message says which view the
        // layout lacks.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(viewId)));
    }
}
