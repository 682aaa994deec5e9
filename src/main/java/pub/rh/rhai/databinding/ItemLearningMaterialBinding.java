/*
 * Gives typed access to the three TextViews of the item_learning_material layout, whose root is a
 * MaterialCardView. Both inflate overloads build the tree and pass it to bind. bind finds each
 * child by id and, only if all three exist, stores them through the private constructor; otherwise
 * it throws a NullPointerException naming the first missing id.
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

import com.google.android.material.card.MaterialCardView;

import pub.rh.rhai.R;

public final class ItemLearningMaterialBinding implements ViewBinding {
  /**
   * The card returned by getRoot; bind casts its argument to MaterialCardView, so a root of any
   * other type fails with ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView textCategory;

  @NonNull
  public final TextView textMaterialDescription;

  @NonNull
  public final TextView textMaterialTitle;

  /**
   * Reached only from bind, so all four references are already known to be non-null here.
   */
  private ItemLearningMaterialBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView textCategory, @NonNull TextView textMaterialDescription,
      @NonNull TextView textMaterialTitle) {
    this.rootView = rootView;
    this.textCategory = textCategory;
    this.textMaterialDescription = textMaterialDescription;
    this.textMaterialTitle = textMaterialTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLearningMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the card comes back detached and the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLearningMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent, if any, only shapes the root's layout parameters,
    // and the root passed to bind is the card itself.
    View root = inflater.inflate(R.layout.item_learning_material, parent, false);
    // parent is dereferenced when attachToParent is true, so it must be non-null in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLearningMaterialBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error below.
    int id;
    missingId: {
      // Checked in this order, so if text_category and text_material_title are both absent, the
      // error names text_category.
      id = R.id.text_category;
      TextView textCategory = ViewBindings.findChildViewById(rootView, id);
      if (textCategory == null) {
        break missingId;
      }

      id = R.id.text_material_description;
      TextView textMaterialDescription = ViewBindings.findChildViewById(rootView, id);
      if (textMaterialDescription == null) {
        break missingId;
      }

      id = R.id.text_material_title;
      TextView textMaterialTitle = ViewBindings.findChildViewById(rootView, id);
      if (textMaterialTitle == null) {
        break missingId;
      }

      return new ItemLearningMaterialBinding((MaterialCardView) rootView, textCategory,
          textMaterialDescription, textMaterialTitle);
    }
    // Converts the failing integer id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
