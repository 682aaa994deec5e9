/*
 * Looks up and holds typed references to the dashboard layout's buttons, filter chips, task list,
 * progress bar and summary texts, so callers reach them through fields. Either inflate overload
 * expands R.layout.fragment_dashboard and passes its root to bind. bind can also be called
 * directly on a root inflated elsewhere. Lookups run in alphabetical order of id, so the final
 * NullPointerException names the first missing id in that order, not the first in the layout.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import pub.rh.rhai.R;

/**
 * Holds the 24 views of R.layout.fragment_dashboard. bind builds it only when every one of them is
 * found, so a layout lacking any one makes bind throw rather than yield a binding with a null
 * field.
 */
public final class FragmentDashboardBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot. It is the same view passed to bind, cast to
   * LinearLayout only after every child lookup has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badgeReminderCount;

  /**
   * Declared as MaterialButton, unlike the plain Button fields, so the view with id
   * btn_adjust_module_priority must be a MaterialButton or a subclass of it.
   */
  @NonNull
  public final MaterialButton btnAdjustModulePriority;

  @NonNull
  public final Button btnLearningMaterial;

  @NonNull
  public final Button btnMicroCourse;

  @NonNull
  public final Button btnMyStudyPlan;

  @NonNull
  public final Button btnPrompt;

  @NonNull
  public final Button btnQuestionBank;

  @NonNull
  public final Button btnRecommendedCourse;

  /**
   * ImageButton is not a Button subclass, so btnRefresh and btnReminders are typed apart from the
   * other buttons and share only View as a common ancestor with them.
   */
  @NonNull
  public final ImageButton btnRefresh;

  @NonNull
  public final ImageButton btnReminders;

  @NonNull
  public final Button btnWeeklyReport;

  @NonNull
  public final Button btnWrongQuestions;

  /**
   * The five chip fields and chipGroupFilters are independent references; nothing in this class
   * links a chip to the group or tracks which chip is checked.
   */
  @NonNull
  public final Chip chipFilterAll;

  @NonNull
  public final Chip chipFilterExam;

  @NonNull
  public final Chip chipFilterPractice;

  @NonNull
  public final Chip chipFilterReview;

  @NonNull
  public final Chip chipFilterStudy;

  @NonNull
  public final ChipGroup chipGroupFilters;

  @NonNull
  public final LinearLayout layoutTodayFocus;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewTasks;

  @NonNull
  public final TextView textNoTasks;

  @NonNull
  public final TextView textTaskSummary;

  @NonNull
  public final TextView textTodayFocus;

  /**
   * Twenty-five positional arguments, many sharing a type: eight Buttons, five Chips, four
   * TextViews, and two LinearLayouts counting the root. A swap compiles silently, so keep this
   * order matched to the field list and to the call at the end of bind.
   */
  private FragmentDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView badgeReminderCount, @NonNull MaterialButton btnAdjustModulePriority,
      @NonNull Button btnLearningMaterial, @NonNull Button btnMicroCourse,
      @NonNull Button btnMyStudyPlan, @NonNull Button btnPrompt, @NonNull Button btnQuestionBank,
      @NonNull Button btnRecommendedCourse, @NonNull ImageButton btnRefresh,
      @NonNull ImageButton btnReminders,
      @NonNull Button btnWeeklyReport, @NonNull Button btnWrongQuestions,
      @NonNull Chip chipFilterAll, @NonNull Chip chipFilterExam, @NonNull Chip chipFilterPractice,
      @NonNull Chip chipFilterReview, @NonNull Chip chipFilterStudy,
      @NonNull ChipGroup chipGroupFilters, @NonNull LinearLayout layoutTodayFocus,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewTasks,
      @NonNull TextView textNoTasks, @NonNull TextView textTaskSummary,
      @NonNull TextView textTodayFocus) {
    this.rootView = rootView;
    this.badgeReminderCount = badgeReminderCount;
    this.btnAdjustModulePriority = btnAdjustModulePriority;
    this.btnLearningMaterial = btnLearningMaterial;
    this.btnMicroCourse = btnMicroCourse;
    this.btnMyStudyPlan = btnMyStudyPlan;
    this.btnPrompt = btnPrompt;
    this.btnQuestionBank = btnQuestionBank;
    this.btnRecommendedCourse = btnRecommendedCourse;
    this.btnRefresh = btnRefresh;
    this.btnReminders = btnReminders;
    this.btnWeeklyReport = btnWeeklyReport;
    this.btnWrongQuestions = btnWrongQuestions;
    this.chipFilterAll = chipFilterAll;
    this.chipFilterExam = chipFilterExam;
    this.chipFilterPractice = chipFilterPractice;
    this.chipFilterReview = chipFilterReview;
    this.chipFilterStudy = chipFilterStudy;
    this.chipGroupFilters = chipGroupFilters;
    this.layoutTodayFocus = layoutTodayFocus;
    this.progressBar = progressBar;
    this.recyclerViewTasks = recyclerViewTasks;
    this.textNoTasks = textNoTasks;
    this.textTaskSummary = textTaskSummary;
    this.textTodayFocus = textTodayFocus;
  }

  /**
   * Returns the same LinearLayout given to bind. The binding only holds references, so the views
   * stay part of whatever hierarchy contains that root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, returning a detached root with no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root instead of parent. With
    // true, the value returned would be parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    // When true, parent must be non-null, or addView throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so a missing view throws from inflate too. A root already
    // added to parent stays attached when bind throws.
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the constructor call and
    // falling to the throw below with id set to the failing lookup. For example, if a layout lacks
    // both chip_filter_exam and text_no_tasks, checking stops at chip_filter_exam, the fourteenth
    // of twenty-four lookups, and text_no_tasks is never tried.
    missingId: {
      id = R.id.badge_reminder_count;
      TextView badgeReminderCount = ViewBindings.findChildViewById(rootView, id);
      if (badgeReminderCount == null) {
        break missingId;
      }

      id = R.id.btn_adjust_module_priority;
      // The generic lookup result is cast to MaterialButton on assignment. A view with this id but
      // another type throws ClassCastException here instead of reaching the missing-id message.
      MaterialButton btnAdjustModulePriority = ViewBindings.findChildViewById(rootView, id);
      if (btnAdjustModulePriority == null) {
        break missingId;
      }

      id = R.id.btn_learning_material;
      Button btnLearningMaterial = ViewBindings.findChildViewById(rootView, id);
      if (btnLearningMaterial == null) {
        break missingId;
      }

      id = R.id.btn_micro_course;
      Button btnMicroCourse = ViewBindings.findChildViewById(rootView, id);
      if (btnMicroCourse == null) {
        break missingId;
      }

      id = R.id.btn_my_study_plan;
      Button btnMyStudyPlan = ViewBindings.findChildViewById(rootView, id);
      if (btnMyStudyPlan == null) {
        break missingId;
      }

      id = R.id.btn_prompt;
      Button btnPrompt = ViewBindings.findChildViewById(rootView, id);
      if (btnPrompt == null) {
        break missingId;
      }

      id = R.id.btn_question_bank;
      Button btnQuestionBank = ViewBindings.findChildViewById(rootView, id);
      if (btnQuestionBank == null) {
        break missingId;
      }

      id = R.id.btn_recommended_course;
      Button btnRecommendedCourse = ViewBindings.findChildViewById(rootView, id);
      if (btnRecommendedCourse == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      // The same casting rule holds for ImageButton: a plain Button carrying id btn_refresh fails
      // here with ClassCastException, while an absent one ends in the NullPointerException below.
      ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_reminders;
      ImageButton btnReminders = ViewBindings.findChildViewById(rootView, id);
      if (btnReminders == null) {
        break missingId;
      }

      id = R.id.btn_weekly_report;
      Button btnWeeklyReport = ViewBindings.findChildViewById(rootView, id);
      if (btnWeeklyReport == null) {
        break missingId;
      }

      id = R.id.btn_wrong_questions;
      Button btnWrongQuestions = ViewBindings.findChildViewById(rootView, id);
      if (btnWrongQuestions == null) {
        break missingId;
      }

      id = R.id.chip_filter_all;
      Chip chipFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterAll == null) {
        break missingId;
      }

      id = R.id.chip_filter_exam;
      Chip chipFilterExam = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterExam == null) {
        break missingId;
      }

      id = R.id.chip_filter_practice;
      Chip chipFilterPractice = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterPractice == null) {
        break missingId;
      }

      id = R.id.chip_filter_review;
      Chip chipFilterReview = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterReview == null) {
        break missingId;
      }

      id = R.id.chip_filter_study;
      Chip chipFilterStudy = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterStudy == null) {
        break missingId;
      }

      // The group is looked up after the five chip lookups only because of alphabetical id order.
      // No lookup in bind depends on another having found its view.
      id = R.id.chip_group_filters;
      ChipGroup chipGroupFilters = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupFilters == null) {
        break missingId;
      }

      id = R.id.layout_today_focus;
      LinearLayout layoutTodayFocus = ViewBindings.findChildViewById(rootView, id);
      if (layoutTodayFocus == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view_tasks;
      // This only finds the view; nothing in this class sets its adapter or layout manager, so
      // that is left to the caller.
      RecyclerView recyclerViewTasks = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTasks == null) {
        break missingId;
      }

      id = R.id.text_no_tasks;
      TextView textNoTasks = ViewBindings.findChildViewById(rootView, id);
      if (textNoTasks == null) {
        break missingId;
      }

      id = R.id.text_task_summary;
      TextView textTaskSummary = ViewBindings.findChildViewById(rootView, id);
      if (textTaskSummary == null) {
        break missingId;
      }

      id = R.id.text_today_focus;
      TextView textTodayFocus = ViewBindings.findChildViewById(rootView, id);
      if (textTodayFocus == null) {
        break missingId;
      }

      // Reached only after all twenty-four lookups returned non-null. The cast fails with
      // ClassCastException if rootView is not a LinearLayout, even when every child was found.
      return new FragmentDashboardBinding((LinearLayout) rootView, badgeReminderCount,
          btnAdjustModulePriority, btnLearningMaterial, btnMicroCourse, btnMyStudyPlan, btnPrompt,
          btnQuestionBank, btnRecommendedCourse, btnRefresh, btnReminders, btnWeeklyReport,
          btnWrongQuestions,
          chipFilterAll, chipFilterExam, chipFilterPractice, chipFilterReview, chipFilterStudy,
          chipGroupFilters, layoutTodayFocus, progressBar, recyclerViewTasks, textNoTasks,
          textTaskSummary, textTodayFocus);
    }
    // getResourceName renders the int id as package:type/entry text, such as
    // pub.rh.rhai:id/chip_filter_exam, and throws Resources.NotFoundException instead if the id
    // has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
