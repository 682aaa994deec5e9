/*
 * Gives typed access to the five TextViews of the item_order layout under a MaterialCardView root.
 * Inflating through either overload yields the card and then calls bind. bind resolves each
 * TextView by id in a fixed order and constructs the binding only when all five exist; otherwise
 * it throws a NullPointerException naming the first missing id. Every field is final and non-null
 * once built.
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

public final class ItemOrderBinding implements ViewBinding {
  /**
   * Card exposed through getRoot; bind casts the incoming view to MaterialCardView, so the
   * layout's root must be one.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView textOrderAmount;

  @NonNull
  public final TextView textOrderNo;

  @NonNull
  public final TextView textOrderStatus;

  @NonNull
  public final TextView textOrderTime;

  @NonNull
  public final TextView textProductName;

  /**
   * Private and called only from bind, which guarantees that all six references are non-null
   * before they are stored.
   */
  private ItemOrderBinding(@NonNull MaterialCardView rootView, @NonNull TextView textOrderAmount,
      @NonNull TextView textOrderNo, @NonNull TextView textOrderStatus,
      @NonNull TextView textOrderTime, @NonNull TextView textProductName) {
    this.rootView = rootView;
    this.textOrderAmount = textOrderAmount;
    this.textOrderNo = textOrderNo;
    this.textOrderStatus = textOrderStatus;
    this.textOrderTime = textOrderTime;
    this.textProductName = textProductName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the returned card stands alone until the caller adds it to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the inflated card as the returned view; parent, if
    // given, only contributes layout parameters.
    View root = inflater.inflate(R.layout.item_order, parent, false);
    // parent is dereferenced here, so attachToParent true must come with a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing child throws only after the card has already been added to parent when attaching
    // was requested.
    return bind(root);
  }

  @NonNull
  public static ItemOrderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error below.
    int id;
    missingId: {
      // The order of these checks fixes which id is reported; with text_order_no and
      // text_product_name both missing, the error names text_order_no.
      id = R.id.text_order_amount;
      TextView textOrderAmount = ViewBindings.findChildViewById(rootView, id);
      if (textOrderAmount == null) {
        break missingId;
      }

      id = R.id.text_order_no;
      TextView textOrderNo = ViewBindings.findChildViewById(rootView, id);
      if (textOrderNo == null) {
        break missingId;
      }

      id = R.id.text_order_status;
      TextView textOrderStatus = ViewBindings.findChildViewById(rootView, id);
      if (textOrderStatus == null) {
        break missingId;
      }

      id = R.id.text_order_time;
      TextView textOrderTime = ViewBindings.findChildViewById(rootView, id);
      if (textOrderTime == null) {
        break missingId;
      }

      id = R.id.text_product_name;
      TextView textProductName = ViewBindings.findChildViewById(rootView, id);
      if (textProductName == null) {
        break missingId;
      }

      // The cast runs after every lookup has passed, so a root of the wrong type fails here with
      // ClassCastException.
      return new ItemOrderBinding((MaterialCardView) rootView, textOrderAmount, textOrderNo,
          textOrderStatus, textOrderTime, textProductName);
    }
    // Looks up the resource name of the failed id so the exception shows a name instead of an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
