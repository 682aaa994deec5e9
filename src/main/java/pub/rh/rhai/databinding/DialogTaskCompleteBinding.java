/*
 * Inflates or wraps the dialog_task_complete layout, a LinearLayout root with one
 * TextInputEditText that bind looks up and requires, so the binding exists only when that input is
 * present.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import pub.rh.rhai.R;

public final class DialogTaskCompleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText inputActualMinutes;

  private DialogTaskCompleteBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText inputActualMinutes) {
    this.rootView = rootView;
    this.inputActualMinutes = inputActualMinutes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTaskCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTaskCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the LinearLayout itself is returned. addView attaches
    // it on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_task_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTaskCompleteBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that is reported.
    int id;
    missingId: {
      id = R.id.input_actual_minutes;
      // Only one view is checked, so a failure names input_actual_minutes. A view under that id
      // that is not a TextInputEditText throws ClassCastException instead.
      TextInputEditText inputActualMinutes = ViewBindings.findChildViewById(rootView, id);
      if (inputActualMinutes == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new DialogTaskCompleteBinding((LinearLayout) rootView, inputActualMinutes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
