/*
 * Gives typed access to the ten child views of R.layout.dialog_task_detail, under a LinearLayout
 * root. Both inflate overloads expand the layout and pass its root to bind. bind finds every child
 * by id in a fixed order and builds the binding only once all ten are present. A missing child
 * ends bind with a NullPointerException naming the first id not found, so callers never get a
 * binding with a null field. Callers then read the views through the public final fields and the
 * whole tree through getRoot.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

public final class DialogTaskDetailBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot. bind casts it to LinearLayout, so a
   * root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnCompleteTask;

  @NonNull
  public final NestedScrollView scrollViewContent;

  @NonNull
  public final TextView textAdjustmentSummary;

  @NonNull
  public final TextView textDifficulty;

  @NonNull
  public final TextView textEstimatedTime;

  @NonNull
  public final TextView textTaskContent;

  @NonNull
  public final TextView textTaskDescription;

  @NonNull
  public final TextView textTaskTitle;

  @NonNull
  public final TextView textTaskType;

  private DialogTaskDetailBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button btnCompleteTask, @NonNull NestedScrollView scrollViewContent,
      @NonNull TextView textAdjustmentSummary, @NonNull TextView textDifficulty,
      @NonNull TextView textEstimatedTime, @NonNull TextView textTaskContent,
      @NonNull TextView textTaskDescription, @NonNull TextView textTaskTitle,
      @NonNull TextView textTaskType) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCompleteTask = btnCompleteTask;
    this.scrollViewContent = scrollViewContent;
    this.textAdjustmentSummary = textAdjustmentSummary;
    this.textDifficulty = textDifficulty;
    this.textEstimatedTime = textEstimatedTime;
    this.textTaskContent = textTaskContent;
    this.textTaskDescription = textTaskDescription;
    this.textTaskTitle = textTaskTitle;
    this.textTaskType = textTaskType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTaskDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and nothing is
    // attached; the caller must add the returned root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTaskDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent shape the root's layout params. It
    // also keeps the return value the layout's own root rather than parent, which is what bind
    // must cast.
    View root = inflater.inflate(R.layout.dialog_task_detail, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    // The root is attached before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTaskDetailBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block, skipping the constructor call and landing at the
    // throw with id still set to the lookup that came back null. For example, if both
    // text_difficulty and text_task_type are absent, the message names text_difficulty because it
    // is checked first.
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_complete_task;
      Button btnCompleteTask = ViewBindings.findChildViewById(rootView, id);
      if (btnCompleteTask == null) {
        break missingId;
      }

      id = R.id.scroll_view_content;
      NestedScrollView scrollViewContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewContent == null) {
        break missingId;
      }

      id = R.id.text_adjustment_summary;
      TextView textAdjustmentSummary = ViewBindings.findChildViewById(rootView, id);
      if (textAdjustmentSummary == null) {
        break missingId;
      }

      id = R.id.text_difficulty;
      TextView textDifficulty = ViewBindings.findChildViewById(rootView, id);
      if (textDifficulty == null) {
        break missingId;
      }

      id = R.id.text_estimated_time;
      TextView textEstimatedTime = ViewBindings.findChildViewById(rootView, id);
      if (textEstimatedTime == null) {
        break missingId;
      }

      id = R.id.text_task_content;
      TextView textTaskContent = ViewBindings.findChildViewById(rootView, id);
      if (textTaskContent == null) {
        break missingId;
      }

      id = R.id.text_task_description;
      TextView textTaskDescription = ViewBindings.findChildViewById(rootView, id);
      if (textTaskDescription == null) {
        break missingId;
      }

      id = R.id.text_task_title;
      TextView textTaskTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTaskTitle == null) {
        break missingId;
      }

      id = R.id.text_task_type;
      TextView textTaskType = ViewBindings.findChildViewById(rootView, id);
      if (textTaskType == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null, which is what lets every field be
      // declared @NonNull.
      return new DialogTaskDetailBinding((LinearLayout) rootView, btnClose, btnCompleteTask,
          scrollViewContent, textAdjustmentSummary, textDifficulty, textEstimatedTime,
          textTaskContent, textTaskDescription, textTaskTitle, textTaskType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
