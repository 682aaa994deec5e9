/*
 * Collects the views of the study plan detail screen into typed final fields, so the screen
 * reaches them without repeated id lookups. Control runs from either inflate overload into bind.
 * bind finds fifteen required children by id in a fixed order and builds the holder only when
 * every lookup succeeds. A missing id ends in an exception naming that id, never a partly filled
 * binding. Nothing changes after construction, and getRoot returns the same root view that bind
 * received.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pub.rh.rhai.R;

/**
 * Holds the views of activity_study_plan_detail. Every field is non-null once bind returns.
 */
public final class ActivityStudyPlanDetailBinding implements ViewBinding {
  /**
   * The whole view passed to bind, cast to LinearLayout; it is the top of the tree, not one of the
   * looked-up children.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAdjustPriority;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final MaterialCardView cardModulePriority;

  @NonNull
  public final LinearLayout layoutTaskContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarPlan;

  @NonNull
  public final TextView textDays;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textEmptyTasks;

  @NonNull
  public final TextView textPlanName;

  @NonNull
  public final TextView textProgress;

  @NonNull
  public final TextView textSelectedDate;

  @NonNull
  public final TextView textTodayFocus;

  @NonNull
  public final TextView textTopModules;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, after all fifteen lookups have returned non-null
   * views.
   */
  private ActivityStudyPlanDetailBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAdjustPriority, @NonNull CalendarView calendarView,
      @NonNull MaterialCardView cardModulePriority, @NonNull LinearLayout layoutTaskContainer,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressBarPlan,
      @NonNull TextView textDays, @NonNull TextView textDescription,
      @NonNull TextView textEmptyTasks, @NonNull TextView textPlanName,
      @NonNull TextView textProgress, @NonNull TextView textSelectedDate,
      @NonNull TextView textTodayFocus, @NonNull TextView textTopModules,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnAdjustPriority = btnAdjustPriority;
    this.calendarView = calendarView;
    this.cardModulePriority = cardModulePriority;
    this.layoutTaskContainer = layoutTaskContainer;
    this.progressBar = progressBar;
    this.progressBarPlan = progressBarPlan;
    this.textDays = textDays;
    this.textDescription = textDescription;
    this.textEmptyTasks = textEmptyTasks;
    this.textPlanName = textPlanName;
    this.textProgress = textProgress;
    this.textSelectedDate = textSelectedDate;
    this.textTodayFocus = textTodayFocus;
    this.textTopModules = textTopModules;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attach, so the returned root is detached and its caller must
   * add it somewhere.
   */
  @NonNull
  public static ActivityStudyPlanDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStudyPlanDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout root itself, which bind needs.
    View root = inflater.inflate(R.layout.activity_study_plan_detail, parent, false);
    // A true attachToParent needs a non-null parent, since addView is then called on it directly.
    if (attachToParent) {
      // Passing parent to inflate above still lets it supply layout params for the root; only the
      // attach step is done here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on an already inflated tree. A child whose id matches but whose class differs fails with
   * ClassCastException at the assignment, not as a missing view.
   */
  @NonNull
  public static ActivityStudyPlanDetailBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that is reported.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; the return inside is
    // reached only when all fifteen views were found.
    missingId: {
      // The lookup order decides which id is reported: if both calendar_view and toolbar are
      // absent, calendar_view is named because it is checked first.
      id = R.id.btn_adjust_priority;
      Button btnAdjustPriority = ViewBindings.findChildViewById(rootView, id);
      if (btnAdjustPriority == null) {
        break missingId;
      }

      id = R.id.calendar_view;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.card_module_priority;
      MaterialCardView cardModulePriority = ViewBindings.findChildViewById(rootView, id);
      if (cardModulePriority == null) {
        break missingId;
      }

      id = R.id.layout_task_container;
      LinearLayout layoutTaskContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaskContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // progress_bar_plan is a separate id from progress_bar, and both must be present even though
      // they share a type.
      id = R.id.progress_bar_plan;
      ProgressBar progressBarPlan = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPlan == null) {
        break missingId;
      }

      id = R.id.text_days;
      TextView textDays = ViewBindings.findChildViewById(rootView, id);
      if (textDays == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_empty_tasks;
      TextView textEmptyTasks = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyTasks == null) {
        break missingId;
      }

      id = R.id.text_plan_name;
      TextView textPlanName = ViewBindings.findChildViewById(rootView, id);
      if (textPlanName == null) {
        break missingId;
      }

      id = R.id.text_progress;
      TextView textProgress = ViewBindings.findChildViewById(rootView, id);
      if (textProgress == null) {
        break missingId;
      }

      id = R.id.text_selected_date;
      TextView textSelectedDate = ViewBindings.findChildViewById(rootView, id);
      if (textSelectedDate == null) {
        break missingId;
      }

      id = R.id.text_today_focus;
      TextView textTodayFocus = ViewBindings.findChildViewById(rootView, id);
      if (textTodayFocus == null) {
        break missingId;
      }

      id = R.id.text_top_modules;
      TextView textTopModules = ViewBindings.findChildViewById(rootView, id);
      if (textTopModules == null) {
        break missingId;
      }

      // The layout must use the androidx appcompat Toolbar class here; a platform Toolbar with
      // this id would fail the cast.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityStudyPlanDetailBinding((LinearLayout) rootView, btnAdjustPriority,
          calendarView, cardModulePriority, layoutTaskContainer, progressBar, progressBarPlan,
          textDays, textDescription, textEmptyTasks, textPlanName, textProgress, textSelectedDate,
          textTodayFocus, textTopModules, toolbar);
    }
    // getResourceName gives the full package:type/entry name, so the message shows the id's name
    // rather than its integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never hold a binding with unset fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
