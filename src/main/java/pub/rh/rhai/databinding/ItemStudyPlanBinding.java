/*
 * Binds the item_study_plan layout to a CardView root and five TextViews. The inflate overloads
 * end in bind, which resolves each child by ID and either returns a complete, immutable binding or
 * throws, naming the first ID it could not find.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

/**
 * 学习计划条目数据绑定类
 */
public final class ItemStudyPlanBinding implements ViewBinding {
    /**
     * Private and exposed only through getRoot, typed as CardView.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView textDateRange;

    @NonNull
    public final TextView textPlanName;

    @NonNull
    public final TextView textPlanType;

    @NonNull
    public final TextView textProgress;

    @NonNull
    public final TextView textStatus;

    private ItemStudyPlanBinding(@NonNull CardView rootView,
            @NonNull TextView textDateRange, @NonNull TextView textPlanName,
            @NonNull TextView textPlanType, @NonNull TextView textProgress,
            @NonNull TextView textStatus) {
        this.rootView = rootView;
        this.textDateRange = textDateRange;
        this.textPlanName = textPlanName;
        this.textPlanType = textPlanType;
        this.textProgress = textProgress;
        this.textStatus = textStatus;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    /**
     * Null parent: the root gets no layout params from a container and is not attached.
     */
    @NonNull
    public static ItemStudyPlanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is forced to false so inflate returns the new root, not parent; addView attaches it
     * afterwards when requested. Passing attachToParent true with a null parent throws
     * NullPointerException.
     */
    @NonNull
    public static ItemStudyPlanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_study_plan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order and stop at the first miss. Example: if text_date_range is
     * found but text_plan_name is not, viewId still holds R.id.text_plan_name when the throw runs.
     */
    @NonNull
    public static ItemStudyPlanBinding bind(@NonNull View rootView) {
        int viewId;
        // Breaking out of this labeled block skips the return and lands on the throw.
        missingId: {
            viewId = R.id.text_date_range;
            TextView textDateRange = ViewBindings.findChildViewById(rootView, viewId);
            if (textDateRange == null) {
                break missingId;
            }

            viewId = R.id.text_plan_name;
            TextView textPlanName = ViewBindings.findChildViewById(rootView, viewId);
            if (textPlanName == null) {
                break missingId;
            }

            viewId = R.id.text_plan_type;
            TextView textPlanType = ViewBindings.findChildViewById(rootView, viewId);
            if (textPlanType == null) {
                break missingId;
            }

            viewId = R.id.text_progress;
            TextView textProgress = ViewBindings.findChildViewById(rootView, viewId);
            if (textProgress == null) {
                break missingId;
            }

            viewId = R.id.text_status;
            TextView textStatus = ViewBindings.findChildViewById(rootView, viewId);
            if (textStatus == null) {
                break missingId;
            }

            // The cast requires the root passed in to be a CardView; otherwise it throws
            // ClassCastException.
            return new ItemStudyPlanBinding((CardView) rootView, textDateRange, textPlanName,
                    textPlanType, textProgress, textStatus);
        }
        // The message uses the full resource name rather than the raw integer ID.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(viewId)));
    }
}
