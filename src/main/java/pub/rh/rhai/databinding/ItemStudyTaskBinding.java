/*
 * Binds the item_study_task layout to a CardView root, two plain Buttons and five TextViews. Both
 * inflate overloads end in bind, which resolves the seven children by ID in a fixed order. It
 * returns a fully populated, immutable binding, or throws, naming the first ID it could not find.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

/**
 * 学习任务列表项数据绑定类
 */
public final class ItemStudyTaskBinding implements ViewBinding {
    /**
     * Private; callers reach it through getRoot, typed as CardView.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final Button btnComplete;

    @NonNull
    public final Button btnFeedback;

    @NonNull
    public final TextView textDifficulty;

    @NonNull
    public final TextView textEstimatedTime;

    @NonNull
    public final TextView textTaskDescription;

    @NonNull
    public final TextView textTaskTitle;

    @NonNull
    public final TextView textTaskType;

    /**
     * Only bind calls this, after confirming every view is non-null.
     */
    private ItemStudyTaskBinding(@NonNull CardView rootView,
            @NonNull Button btnComplete, @NonNull Button btnFeedback,
            @NonNull TextView textDifficulty, @NonNull TextView textEstimatedTime,
            @NonNull TextView textTaskDescription, @NonNull TextView textTaskTitle,
            @NonNull TextView textTaskType) {
        this.rootView = rootView;
        this.btnComplete = btnComplete;
        this.btnFeedback = btnFeedback;
        this.textDifficulty = textDifficulty;
        this.textEstimatedTime = textEstimatedTime;
        this.textTaskDescription = textTaskDescription;
        this.textTaskTitle = textTaskTitle;
        this.textTaskType = textTaskType;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_ attributes produce no layout params and the view is left
     * detached.
     */
    @NonNull
    public static ItemStudyTaskBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is passed as false so inflate returns the inflated root instead of parent. The root
     * is then added manually when attachToParent is true, which requires a non-null parent or
     * addView throws NullPointerException.
     */
    @NonNull
    public static ItemStudyTaskBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_study_task, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findChildViewById searches the root's descendants, so the IDs may sit at any depth below the
     * card but not on the card itself. Example: with btn_complete and btn_feedback present and
     * text_difficulty absent, the third step breaks with viewId equal to R.id.text_difficulty.
     */
    @NonNull
    public static ItemStudyTaskBinding bind(@NonNull View rootView) {
        // Updated before every lookup; its value at the throw is the ID that was missing.
        int viewId;
        missingId: {
            viewId = R.id.btn_complete;
            Button btnComplete = ViewBindings.findChildViewById(rootView, viewId);
            if (btnComplete == null) {
                break missingId;
            }

            viewId = R.id.btn_feedback;
            Button btnFeedback = ViewBindings.findChildViewById(rootView, viewId);
            if (btnFeedback == null) {
                break missingId;
            }

            viewId = R.id.text_difficulty;
            TextView textDifficulty = ViewBindings.findChildViewById(rootView, viewId);
            if (textDifficulty == null) {
                break missingId;
            }

            viewId = R.id.text_estimated_time;
            TextView textEstimatedTime = ViewBindings.findChildViewById(rootView, viewId);
            if (textEstimatedTime == null) {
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

            // Runs only when all seven lookups succeed; the cast fails with ClassCastException if
            // rootView is not a CardView.
            return new ItemStudyTaskBinding((CardView) rootView, btnComplete, btnFeedback,
                    textDifficulty, textEstimatedTime, textTaskDescription, textTaskTitle,
                    textTaskType);
        }
        // Converts the ID to its resource name so the failure is readable.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(viewId)));
    }
}
