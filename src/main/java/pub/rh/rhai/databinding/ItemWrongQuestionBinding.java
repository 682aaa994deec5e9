/*
 * Binds the views of the item_wrong_question layout to typed fields, so a caller reaches its two
 * buttons and seven text views without repeated lookups. A caller either inflates the layout
 * through one of the inflate overloads, which hand the inflated root to bind, or calls bind on a
 * view that was already inflated. bind resolves each child by ID and builds the binding only when
 * all nine children are found. getRoot returns the card that was passed to bind.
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
 * Holds one reference per view; every field is final and set once in the private constructor, so
 * instances come only from bind.
 */
public final class ItemWrongQuestionBinding implements ViewBinding {
  /**
   * The card at the top of the layout; getRoot returns it typed as MaterialCardView rather than
   * plain View.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnDetail;

  @NonNull
  public final MaterialButton btnReview;

  @NonNull
  public final TextView textCorrectAnswer;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textMasteryLevel;

  @NonNull
  public final TextView textQuestionContent;

  @NonNull
  public final TextView textReviewCount;

  @NonNull
  public final TextView textSubject;

  @NonNull
  public final TextView textUserAnswer;

  /**
   * Private so that every instance has passed the null checks in bind; it stores the references
   * without checking them again.
   */
  private ItemWrongQuestionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnDetail, @NonNull MaterialButton btnReview,
      @NonNull TextView textCorrectAnswer, @NonNull TextView textDate,
      @NonNull TextView textMasteryLevel, @NonNull TextView textQuestionContent,
      @NonNull TextView textReviewCount, @NonNull TextView textSubject,
      @NonNull TextView textUserAnswer) {
    this.rootView = rootView;
    this.btnDetail = btnDetail;
    this.btnReview = btnReview;
    this.textCorrectAnswer = textCorrectAnswer;
    this.textDate = textDate;
    this.textMasteryLevel = textMasteryLevel;
    this.textQuestionContent = textQuestionContent;
    this.textReviewCount = textReviewCount;
    this.textSubject = textSubject;
    this.textUserAnswer = textUserAnswer;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not resolved against any
   * container, and nothing is attached.
   */
  @NonNull
  public static ItemWrongQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because parent.addView is then called on it
   * directly.
   */
  @NonNull
  public static ItemWrongQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards keeps root as the inflated card;
    // asking LayoutInflater to attach would return the parent instead, and bind would receive the
    // parent.
    View root = inflater.inflate(R.layout.item_wrong_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent child, checking in field order with
   * btn_detail first; rootView must itself be the MaterialCardView, or the cast at the end throws
   * ClassCastException.
   */
  @NonNull
  public static ItemWrongQuestionBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the return and falling through to
    // the throw with id still holding the ID that failed.
    missingId: {
      id = R.id.btn_detail;
      MaterialButton btnDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnDetail == null) {
        break missingId;
      }

      id = R.id.btn_review;
      MaterialButton btnReview = ViewBindings.findChildViewById(rootView, id);
      if (btnReview == null) {
        break missingId;
      }

      id = R.id.text_correct_answer;
      TextView textCorrectAnswer = ViewBindings.findChildViewById(rootView, id);
      if (textCorrectAnswer == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_mastery_level;
      TextView textMasteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (textMasteryLevel == null) {
        break missingId;
      }

      id = R.id.text_question_content;
      TextView textQuestionContent = ViewBindings.findChildViewById(rootView, id);
      if (textQuestionContent == null) {
        break missingId;
      }

      id = R.id.text_review_count;
      TextView textReviewCount = ViewBindings.findChildViewById(rootView, id);
      if (textReviewCount == null) {
        break missingId;
      }

      id = R.id.text_subject;
      TextView textSubject = ViewBindings.findChildViewById(rootView, id);
      if (textSubject == null) {
        break missingId;
      }

      id = R.id.text_user_answer;
      TextView textUserAnswer = ViewBindings.findChildViewById(rootView, id);
      if (textUserAnswer == null) {
        break missingId;
      }

      return new ItemWrongQuestionBinding((MaterialCardView) rootView, btnDetail, btnReview,
          textCorrectAnswer, textDate, textMasteryLevel, textQuestionContent, textReviewCount,
          textSubject, textUserAnswer);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the view, for example one ending in id/text_date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
