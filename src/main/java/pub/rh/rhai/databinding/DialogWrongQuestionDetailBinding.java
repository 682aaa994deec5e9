/*
 * Gives typed access to the five TextViews of R.layout.dialog_wrong_question_detail, whose root is
 * a ScrollView rather than a LinearLayout. Inflation goes through bind, which finds each TextView
 * by id and constructs the binding only when all five exist. Otherwise bind throws a
 * NullPointerException carrying the first missing id.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

public final class DialogWrongQuestionDetailBinding implements ViewBinding {
  /**
   * Typed as ScrollView, so getRoot returns a ScrollView. bind fails with ClassCastException if
   * the root it is handed is any other type, even when all five children are found.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView textCorrectAnswer;

  @NonNull
  public final TextView textErrorReason;

  @NonNull
  public final TextView textExplanation;

  @NonNull
  public final TextView textQuestionContent;

  @NonNull
  public final TextView textUserAnswer;

  private DialogWrongQuestionDetailBinding(@NonNull ScrollView rootView,
      @NonNull TextView textCorrectAnswer, @NonNull TextView textErrorReason,
      @NonNull TextView textExplanation, @NonNull TextView textQuestionContent,
      @NonNull TextView textUserAnswer) {
    this.rootView = rootView;
    this.textCorrectAnswer = textCorrectAnswer;
    this.textErrorReason = textErrorReason;
    this.textExplanation = textExplanation;
    this.textQuestionContent = textQuestionContent;
    this.textUserAnswer = textUserAnswer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWrongQuestionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWrongQuestionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching yields the layout's own root with parent-derived
    // layout params. When attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.dialog_wrong_question_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWrongQuestionDetailBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // Breaking out here skips the constructor, and id still holds the lookup that came back null.
    // So with text_explanation missing, the message ends in id/text_explanation even if later ids
    // are missing too.
    missingId: {
      id = R.id.text_correct_answer;
      TextView textCorrectAnswer = ViewBindings.findChildViewById(rootView, id);
      if (textCorrectAnswer == null) {
        break missingId;
      }

      id = R.id.text_error_reason;
      TextView textErrorReason = ViewBindings.findChildViewById(rootView, id);
      if (textErrorReason == null) {
        break missingId;
      }

      id = R.id.text_explanation;
      TextView textExplanation = ViewBindings.findChildViewById(rootView, id);
      if (textExplanation == null) {
        break missingId;
      }

      id = R.id.text_question_content;
      TextView textQuestionContent = ViewBindings.findChildViewById(rootView, id);
      if (textQuestionContent == null) {
        break missingId;
      }

      id = R.id.text_user_answer;
      TextView textUserAnswer = ViewBindings.findChildViewById(rootView, id);
      if (textUserAnswer == null) {
        break missingId;
      }

      // Every view passed here was checked non-null above, matching the @NonNull annotations on
      // the constructor.
      return new DialogWrongQuestionDetailBinding((ScrollView) rootView, textCorrectAnswer,
          textErrorReason, textExplanation, textQuestionContent, textUserAnswer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
