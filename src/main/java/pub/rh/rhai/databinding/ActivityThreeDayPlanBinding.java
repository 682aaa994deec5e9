/*
 * Binds the seven views of the three day plan screen to final fields under a LinearLayout root:
 * three buttons, a plan container, a progress bar, a progress text and a toolbar. inflate builds
 * the layout and passes its root to bind. bind looks up each id in turn and constructs the binding
 * only when none is missing; otherwise it throws, naming the first id not found.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

/**
 * Holds the views of activity_three_day_plan. Every field is non-null once bind returns.
 */
public final class ActivityThreeDayPlanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGoQuestionBank;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final Button btnShare;

  /**
   * A LinearLayout inside the root, distinct from rootView; the reference is final, though its
   * children can still be changed through it.
   */
  @NonNull
  public final LinearLayout layoutPlanContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textProgress;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; bind is the only caller, and it passes only non-null views.
   */
  private ActivityThreeDayPlanBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnGoQuestionBank, @NonNull Button btnReset, @NonNull Button btnShare,
      @NonNull LinearLayout layoutPlanContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView textProgress, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnGoQuestionBank = btnGoQuestionBank;
    this.btnReset = btnReset;
    this.btnShare = btnShare;
    this.layoutPlanContainer = layoutPlanContainer;
    this.progressBar = progressBar;
    this.textProgress = textProgress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): a detached root with no parent to supply layout
   * params.
   */
  @NonNull
  public static ActivityThreeDayPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThreeDayPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout root itself, which bind needs.
    View root = inflater.inflate(R.layout.activity_three_day_plan, parent, false);
    // parent must not be null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThreeDayPlanBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that is reported.
    int id;
    // Breaking out of this labeled block skips the return and leaves id at the value that failed.
    missingId: {
      // Checked first, so if every view were missing the error would name btn_go_question_bank.
      id = R.id.btn_go_question_bank;
      Button btnGoQuestionBank = ViewBindings.findChildViewById(rootView, id);
      if (btnGoQuestionBank == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btn_share;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.layout_plan_container;
      LinearLayout layoutPlanContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlanContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_progress;
      TextView textProgress = ViewBindings.findChildViewById(rootView, id);
      if (textProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityThreeDayPlanBinding((LinearLayout) rootView, btnGoQuestionBank, btnReset,
          btnShare, layoutPlanContainer, progressBar, textProgress, toolbar);
    }
    // Looks up the name of whichever id failed; the later checks were never run.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException, so no null binding escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
