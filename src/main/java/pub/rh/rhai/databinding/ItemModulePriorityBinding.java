/*
 * Gives typed access to a Chip, an ImageView and two TextViews of the item_module_priority layout,
 * whose root is a LinearLayout. The inflate overloads inflate that layout, attach it when asked,
 * and pass it to bind. bind finds the four children by id in a fixed order and builds the binding
 * only if every one is present; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;

import pub.rh.rhai.R;

public final class ItemModulePriorityBinding implements ViewBinding {
  /**
   * Root returned by getRoot; since bind casts to LinearLayout, this layout's root must be that
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chip chipWeight;

  @NonNull
  public final ImageView iconDrag;

  @NonNull
  public final TextView textModuleName;

  @NonNull
  public final TextView textPriorityIndex;

  /**
   * Only bind calls this, after confirming each child is non-null; the references are stored once
   * and never replaced.
   */
  private ItemModulePriorityBinding(@NonNull LinearLayout rootView, @NonNull Chip chipWeight,
      @NonNull ImageView iconDrag, @NonNull TextView textModuleName,
      @NonNull TextView textPriorityIndex) {
    this.rootView = rootView;
    this.chipWeight = chipWeight;
    this.iconDrag = iconDrag;
    this.textModuleName = textModuleName;
    this.textPriorityIndex = textPriorityIndex;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemModulePriorityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the row comes back unattached and without container
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemModulePriorityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the view handed to bind is the layout's root; any attaching
    // happens explicitly afterwards.
    View root = inflater.inflate(R.layout.item_module_priority, parent, false);
    // parent is used without a null check here, so passing attachToParent true requires a real
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemModulePriorityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error below.
    int id;
    missingId: {
      // Lookups run in this order, so if chip_weight and text_priority_index are both missing, the
      // error reports chip_weight.
      id = R.id.chip_weight;
      Chip chipWeight = ViewBindings.findChildViewById(rootView, id);
      if (chipWeight == null) {
        break missingId;
      }

      id = R.id.icon_drag;
      ImageView iconDrag = ViewBindings.findChildViewById(rootView, id);
      if (iconDrag == null) {
        break missingId;
      }

      id = R.id.text_module_name;
      TextView textModuleName = ViewBindings.findChildViewById(rootView, id);
      if (textModuleName == null) {
        break missingId;
      }

      id = R.id.text_priority_index;
      TextView textPriorityIndex = ViewBindings.findChildViewById(rootView, id);
      if (textPriorityIndex == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all lookups succeed, so a wrongly typed root
      // surfaces as ClassCastException, not as a missing-view error.
      return new ItemModulePriorityBinding((LinearLayout) rootView, chipWeight, iconDrag,
          textModuleName, textPriorityIndex);
    }
    // Maps the failing numeric id back to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
