/*
 * Binds the item_recommended_course layout to typed fields: a MaterialCardView root, two
 * MaterialButtons and seven TextViews. Both inflate overloads end in bind, which resolves every
 * child by ID in a fixed order. It either returns a fully populated instance or throws, naming the
 * first ID it could not find. Every reference is final and set once in the private constructor, so
 * a binding never holds a null view.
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
 * 推荐课程条目数据绑定类
 */
public final class ItemRecommendedCourseBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
     * MaterialCardView.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialButton btnComplete;

    @NonNull
    public final MaterialButton btnStart;

    @NonNull
    public final TextView textCourseDescription;

    @NonNull
    public final TextView textCourseTitle;

    @NonNull
    public final TextView textCourseType;

    @NonNull
    public final TextView textDuration;

    @NonNull
    public final TextView textRecommendationReason;

    @NonNull
    public final TextView textRecommendationScore;

    @NonNull
    public final TextView textSubject;

    /**
     * Private so that bind is the only way to build an instance, after every argument has been
     * checked for null.
     */
    private ItemRecommendedCourseBinding(@NonNull MaterialCardView rootView,
            @NonNull MaterialButton btnComplete, @NonNull MaterialButton btnStart,
            @NonNull TextView textCourseDescription, @NonNull TextView textCourseTitle,
            @NonNull TextView textCourseType, @NonNull TextView textDuration,
            @NonNull TextView textRecommendationReason, @NonNull TextView textRecommendationScore,
            @NonNull TextView textSubject) {
        this.rootView = rootView;
        this.btnComplete = btnComplete;
        this.btnStart = btnStart;
        this.textCourseDescription = textCourseDescription;
        this.textCourseTitle = textCourseTitle;
        this.textCourseType = textCourseType;
        this.textDuration = textDuration;
        this.textRecommendationReason = textRecommendationReason;
        this.textRecommendationScore = textRecommendationScore;
        this.textSubject = textSubject;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so no container generates layout params for the root and nothing is
     * attached.
     */
    @NonNull
    public static ItemRecommendedCourseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach forced to false because inflate would otherwise return parent rather
     * than the new root, which bind needs; addView attaches the root afterwards when requested. A
     * non-null parent still supplies layout params. Passing true with a null parent throws
     * NullPointerException at addView.
     */
    @NonNull
    public static ItemRecommendedCourseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_recommended_course, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the nine children in a fixed order and stops at the first one absent;
     * ViewBindings.findChildViewById searches the root's descendants, not the root itself.
     * Example: if btn_complete is found but btn_start is not, the break leaves viewId at
     * R.id.btn_start and the exception names that ID.
     */
    @NonNull
    public static ItemRecommendedCourseBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it holds the ID of the view that was
        // missing.
        int viewId;
        // Labeled block used as a forward jump: each failed lookup breaks straight to the throw
        // below.
        missingId: {
            viewId = R.id.btn_complete;
            MaterialButton btnComplete = ViewBindings.findChildViewById(rootView, viewId);
            if (btnComplete == null) {
                break missingId;
            }

            viewId = R.id.btn_start;
            MaterialButton btnStart = ViewBindings.findChildViewById(rootView, viewId);
            if (btnStart == null) {
                break missingId;
            }

            viewId = R.id.text_course_description;
            TextView textCourseDescription = ViewBindings.findChildViewById(rootView, viewId);
            if (textCourseDescription == null) {
                break missingId;
            }

            viewId = R.id.text_course_title;
            TextView textCourseTitle = ViewBindings.findChildViewById(rootView, viewId);
            if (textCourseTitle == null) {
                break missingId;
            }

            viewId = R.id.text_course_type;
            TextView textCourseType = ViewBindings.findChildViewById(rootView, viewId);
            if (textCourseType == null) {
                break missingId;
            }

            viewId = R.id.text_duration;
            TextView textDuration = ViewBindings.findChildViewById(rootView, viewId);
            if (textDuration == null) {
                break missingId;
            }

            viewId = R.id.text_recommendation_reason;
            TextView textRecommendationReason = ViewBindings.findChildViewById(rootView, viewId);
            if (textRecommendationReason == null) {
                break missingId;
            }

            viewId = R.id.text_recommendation_score;
            TextView textRecommendationScore = ViewBindings.findChildViewById(rootView, viewId);
            if (textRecommendationScore == null) {
                break missingId;
            }

            viewId = R.id.text_subject;
            TextView textSubject = ViewBindings.findChildViewById(rootView, viewId);
            if (textSubject == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeeded; the cast throws ClassCastException if
            // the root passed to bind is not a MaterialCardView.
            return new ItemRecommendedCourseBinding((MaterialCardView) rootView, btnComplete, btnStart,
                    textCourseDescription, textCourseTitle, textCourseType, textDuration,
                    textRecommendationReason, textRecommendationScore, textSubject);
        }
        // getResourceName turns the numeric ID into its full package:id/entry name so the message
        // is readable.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(viewId)));
    }
}
