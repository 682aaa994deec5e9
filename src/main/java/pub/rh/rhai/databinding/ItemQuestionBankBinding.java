/*
 * Gives typed access to two MaterialButtons and four TextViews of the item_question_bank layout,
 * whose root is a MaterialCardView. Callers either inflate the layout through one of the two
 * overloads or hand an existing view to bind directly. bind finds each of the six children by id
 * in a fixed order. Only when all are found does it pass them to the private constructor;
 * otherwise it throws a NullPointerException naming the first absent id. The resulting fields are
 * final and non-null.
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

public final class ItemQuestionBankBinding implements ViewBinding {
  /**
   * Card returned by getRoot; bind casts its argument to MaterialCardView, so any other root type
   * fails with ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * btnAppend and btnStart are typed as MaterialButton, so bind requires those ids to refer to
   * MaterialButton views, not plain buttons.
   */
  @NonNull
  public final MaterialButton btnAppend;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final TextView textBankDescription;

  @NonNull
  public final TextView textBankName;

  @NonNull
  public final TextView textTimeLimit;

  @NonNull
  public final TextView textTotalQuestions;

  /**
   * Private so that bind is the sole source of instances; by the time it runs, every one of the
   * seven arguments has been checked for null.
   */
  private ItemQuestionBankBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnAppend, @NonNull MaterialButton btnStart,
      @NonNull TextView textBankDescription, @NonNull TextView textBankName,
      @NonNull TextView textTimeLimit, @NonNull TextView textTotalQuestions) {
    this.rootView = rootView;
    this.btnAppend = btnAppend;
    this.btnStart = btnStart;
    this.textBankDescription = textBankDescription;
    this.textBankName = textBankName;
    this.textTimeLimit = textTimeLimit;
    this.textTotalQuestions = textTotalQuestions;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuestionBankBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the card is returned detached and without layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuestionBankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is told not to attach, which keeps the card, not parent, as the view passed to
    // bind; parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.item_question_bank, parent, false);
    // When attachToParent is true, parent is dereferenced and must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows the attach, so a missing child raises the exception after the card is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static ItemQuestionBankBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error below.
    int id;
    missingId: {
      // Checks run top to bottom; if btn_start and text_time_limit are both absent, the error
      // names btn_start, the earlier one.
      id = R.id.btn_append;
      MaterialButton btnAppend = ViewBindings.findChildViewById(rootView, id);
      if (btnAppend == null) {
        break missingId;
      }

      id = R.id.btn_start;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.text_bank_description;
      TextView textBankDescription = ViewBindings.findChildViewById(rootView, id);
      if (textBankDescription == null) {
        break missingId;
      }

      id = R.id.text_bank_name;
      TextView textBankName = ViewBindings.findChildViewById(rootView, id);
      if (textBankName == null) {
        break missingId;
      }

      id = R.id.text_time_limit;
      TextView textTimeLimit = ViewBindings.findChildViewById(rootView, id);
      if (textTimeLimit == null) {
        break missingId;
      }

      id = R.id.text_total_questions;
      TextView textTotalQuestions = ViewBindings.findChildViewById(rootView, id);
      if (textTotalQuestions == null) {
        break missingId;
      }

      // The cast is deferred until all six lookups succeed, so a non-card root fails with
      // ClassCastException rather than the missing-view error.
      return new ItemQuestionBankBinding((MaterialCardView) rootView, btnAppend, btnStart,
          textBankDescription, textBankName, textTimeLimit, textTotalQuestions);
    }
    // Turns the numeric id left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
