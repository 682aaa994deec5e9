/*
 * Gives typed access to the thumbnail ImageView and three TextViews of the item_micro_course
 * layout, which sit under a MaterialCardView root. Each inflate overload inflates that layout,
 * optionally adds it to a parent, and calls bind. bind looks the four children up by id in a fixed
 * order and constructs the binding only when all are found; otherwise it throws a
 * NullPointerException naming the first absent id.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pub.rh.rhai.R;

public final class ItemMicroCourseBinding implements ViewBinding {
  /**
   * Card at the top of the tree, handed out by getRoot; bind requires the view it receives to be a
   * MaterialCardView because it casts it.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView imageThumbnail;

  @NonNull
  public final TextView textCourseTitle;

  @NonNull
  public final TextView textDuration;

  @NonNull
  public final TextView textTopic;

  /**
   * Private, so bind is the one way in, and bind has already ensured that none of the five
   * arguments is null.
   */
  private ItemMicroCourseBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView imageThumbnail, @NonNull TextView textCourseTitle,
      @NonNull TextView textDuration, @NonNull TextView textTopic) {
    this.rootView = rootView;
    this.imageThumbnail = imageThumbnail;
    this.textCourseTitle = textCourseTitle;
    this.textDuration = textDuration;
    this.textTopic = textTopic;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMicroCourseBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the caller to place the returned card.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMicroCourseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; adding to parent is a separate step so the view passed to bind is
    // the inflated card rather than parent.
    View root = inflater.inflate(R.layout.item_micro_course, parent, false);
    // A true attachToParent dereferences parent, so parent cannot be null on this path.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMicroCourseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error below.
    int id;
    missingId: {
      // The order here decides the error message: with image_thumbnail and text_duration both
      // missing, the exception names image_thumbnail.
      id = R.id.image_thumbnail;
      ImageView imageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageThumbnail == null) {
        break missingId;
      }

      id = R.id.text_course_title;
      TextView textCourseTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCourseTitle == null) {
        break missingId;
      }

      id = R.id.text_duration;
      TextView textDuration = ViewBindings.findChildViewById(rootView, id);
      if (textDuration == null) {
        break missingId;
      }

      id = R.id.text_topic;
      TextView textTopic = ViewBindings.findChildViewById(rootView, id);
      if (textTopic == null) {
        break missingId;
      }

      // Cast without a check, so a root that is not a MaterialCardView throws ClassCastException
      // after all four lookups pass.
      return new ItemMicroCourseBinding((MaterialCardView) rootView, imageThumbnail,
          textCourseTitle, textDuration, textTopic);
    }
    // Resolves the integer id left by the failed lookup to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
