/*
 * Inflates or wraps the activity_weekly_report_detail layout and exposes its toolbar and nine text
 * views as final, non-null fields. The inflate overloads build the view tree and pass it to bind,
 * which looks up all ten views by id in a fixed order before the private constructor runs. Nothing
 * here sets text or listens to views; the binding only holds the references for the code that
 * fills them.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

public final class ActivityWeeklyReportDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView textAccuracyRate;

  @NonNull
  public final TextView textCompletionRate;

  @NonNull
  public final TextView textImprovementSuggestions;

  @NonNull
  public final TextView textPracticeQuestions;

  @NonNull
  public final TextView textProgressSummary;

  @NonNull
  public final TextView textStudyMinutes;

  @NonNull
  public final TextView textTasksCompleted;

  @NonNull
  public final TextView textWeekRange;

  @NonNull
  public final TextView textWrongQuestions;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after each of its ten lookups returned a view, which is what makes the
   * non-null annotations hold.
   */
  private ActivityWeeklyReportDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView textAccuracyRate, @NonNull TextView textCompletionRate,
      @NonNull TextView textImprovementSuggestions, @NonNull TextView textPracticeQuestions,
      @NonNull TextView textProgressSummary, @NonNull TextView textStudyMinutes,
      @NonNull TextView textTasksCompleted, @NonNull TextView textWeekRange,
      @NonNull TextView textWrongQuestions, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.textAccuracyRate = textAccuracyRate;
    this.textCompletionRate = textCompletionRate;
    this.textImprovementSuggestions = textImprovementSuggestions;
    this.textPracticeQuestions = textPracticeQuestions;
    this.textProgressSummary = textProgressSummary;
    this.textStudyMinutes = textStudyMinutes;
    this.textTasksCompleted = textTasksCompleted;
    this.textWeekRange = textWeekRange;
    this.textWrongQuestions = textWrongQuestions;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the view bind received, already typed as CoordinatorLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivityWeeklyReportDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and attachToParent false: the root is neither attached nor
    // given a parent's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeeklyReportDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is only used to resolve layout parameters during inflation.
    // Attaching happens below, so the result is the layout's own root. Passing attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_weekly_report_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWeeklyReportDetailBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that is reported.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first view not found, so the order decides which
      // id appears in the error.
      id = R.id.text_accuracy_rate;
      TextView textAccuracyRate = ViewBindings.findChildViewById(rootView, id);
      if (textAccuracyRate == null) {
        break missingId;
      }

      id = R.id.text_completion_rate;
      TextView textCompletionRate = ViewBindings.findChildViewById(rootView, id);
      if (textCompletionRate == null) {
        break missingId;
      }

      id = R.id.text_improvement_suggestions;
      TextView textImprovementSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (textImprovementSuggestions == null) {
        break missingId;
      }

      id = R.id.text_practice_questions;
      TextView textPracticeQuestions = ViewBindings.findChildViewById(rootView, id);
      if (textPracticeQuestions == null) {
        break missingId;
      }

      id = R.id.text_progress_summary;
      TextView textProgressSummary = ViewBindings.findChildViewById(rootView, id);
      if (textProgressSummary == null) {
        break missingId;
      }

      id = R.id.text_study_minutes;
      TextView textStudyMinutes = ViewBindings.findChildViewById(rootView, id);
      if (textStudyMinutes == null) {
        break missingId;
      }

      id = R.id.text_tasks_completed;
      TextView textTasksCompleted = ViewBindings.findChildViewById(rootView, id);
      if (textTasksCompleted == null) {
        break missingId;
      }

      id = R.id.text_week_range;
      // Each lookup also checks the class: findChildViewById is generic, so a text_week_range view
      // that is not a TextView throws ClassCastException here.
      TextView textWeekRange = ViewBindings.findChildViewById(rootView, id);
      if (textWeekRange == null) {
        break missingId;
      }

      id = R.id.text_wrong_questions;
      TextView textWrongQuestions = ViewBindings.findChildViewById(rootView, id);
      if (textWrongQuestions == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException, even after all ten
      // children were found.
      return new ActivityWeeklyReportDetailBinding((CoordinatorLayout) rootView, textAccuracyRate,
          textCompletionRate, textImprovementSuggestions, textPracticeQuestions, textProgressSummary,
          textStudyMinutes, textTasksCompleted, textWeekRange, textWrongQuestions, toolbar);
    }
    // getResourceName turns the numeric id into its full resource name for the message. For
    // example, if only text_wrong_questions is missing, the nine earlier lookups succeed and that
    // name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
