/*
 * Gives typed access to a TextInputEditText, three RadioButtons and a RadioGroup in
 * R.layout.dialog_task_feedback, whose root is a LinearLayout. Either inflate overload expands the
 * layout and hands its root to bind. bind looks up all five children by id and constructs the
 * binding only when each is found. Otherwise it throws a NullPointerException naming the first
 * missing id, checking in the order input_feedback_comment, the three radio buttons, then the
 * group.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import pub.rh.rhai.R;

public final class DialogTaskFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText inputFeedbackComment;

  @NonNull
  public final RadioButton radioFeedbackEasy;

  @NonNull
  public final RadioButton radioFeedbackHard;

  @NonNull
  public final RadioButton radioFeedbackJust;

  @NonNull
  public final RadioGroup radioFeedbackType;

  private DialogTaskFeedbackBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText inputFeedbackComment, @NonNull RadioButton radioFeedbackEasy,
      @NonNull RadioButton radioFeedbackHard, @NonNull RadioButton radioFeedbackJust,
      @NonNull RadioGroup radioFeedbackType) {
    this.rootView = rootView;
    this.inputFeedbackComment = inputFeedbackComment;
    this.radioFeedbackEasy = radioFeedbackEasy;
    this.radioFeedbackHard = radioFeedbackHard;
    this.radioFeedbackJust = radioFeedbackJust;
    this.radioFeedbackType = radioFeedbackType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTaskFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and attachToParent false, so the returned
    // root is detached and has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTaskFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root, not parent. Attaching, if
    // asked, happens on the next line, and then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_task_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTaskFeedbackBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // Any null lookup breaks here to the throw below, with id left at the failing resource id. The
    // buttons are checked before the group, so a layout missing both radio_feedback_easy and
    // radio_feedback_type reports radio_feedback_easy.
    missingId: {
      id = R.id.input_feedback_comment;
      TextInputEditText inputFeedbackComment = ViewBindings.findChildViewById(rootView, id);
      if (inputFeedbackComment == null) {
        break missingId;
      }

      id = R.id.radio_feedback_easy;
      RadioButton radioFeedbackEasy = ViewBindings.findChildViewById(rootView, id);
      if (radioFeedbackEasy == null) {
        break missingId;
      }

      id = R.id.radio_feedback_hard;
      RadioButton radioFeedbackHard = ViewBindings.findChildViewById(rootView, id);
      if (radioFeedbackHard == null) {
        break missingId;
      }

      id = R.id.radio_feedback_just;
      RadioButton radioFeedbackJust = ViewBindings.findChildViewById(rootView, id);
      if (radioFeedbackJust == null) {
        break missingId;
      }

      id = R.id.radio_feedback_type;
      RadioGroup radioFeedbackType = ViewBindings.findChildViewById(rootView, id);
      if (radioFeedbackType == null) {
        break missingId;
      }

      return new DialogTaskFeedbackBinding((LinearLayout) rootView, inputFeedbackComment,
          radioFeedbackEasy, radioFeedbackHard, radioFeedbackJust, radioFeedbackType);
    }
    // getResourceName turns the int id into package:type/entry text, such as
    // pub.rh.rhai:id/radio_feedback_hard, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
