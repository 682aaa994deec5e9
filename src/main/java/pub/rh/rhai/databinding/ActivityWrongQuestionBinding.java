/*
 * Inflates or wraps the activity_wrong_question layout and exposes thirteen of its views as final
 * fields: four chips, a ChipGroup, a ProgressBar, a RecyclerView, a SwipeRefreshLayout, four text
 * views and a toolbar. The inflate overloads create the tree and delegate to bind, which resolves
 * every view by id and refuses to build the binding if any is absent. Listeners, chip checking and
 * counts are left to the code using the binding.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import pub.rh.rhai.R;

public final class ActivityWrongQuestionBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Chip chipFilterAll;

  @NonNull
  public final Chip chipFilterBasic;

  @NonNull
  public final Chip chipFilterMastered;

  @NonNull
  public final Chip chipFilterUnmastered;

  @NonNull
  public final ChipGroup chipGroupFilters;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewQuestions;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textEmpty;

  @NonNull
  public final TextView textReviewCount;

  @NonNull
  public final TextView textTotalCount;

  @NonNull
  public final TextView textUnmasteredCount;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Thirteen views plus the root arrive already checked for null by bind. The fields are final, so
   * a binding stays tied to the tree it was built from.
   */
  private ActivityWrongQuestionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Chip chipFilterAll, @NonNull Chip chipFilterBasic, @NonNull Chip chipFilterMastered,
      @NonNull Chip chipFilterUnmastered, @NonNull ChipGroup chipGroupFilters,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewQuestions,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView textEmpty,
      @NonNull TextView textReviewCount, @NonNull TextView textTotalCount,
      @NonNull TextView textUnmasteredCount, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.chipFilterAll = chipFilterAll;
    this.chipFilterBasic = chipFilterBasic;
    this.chipFilterMastered = chipFilterMastered;
    this.chipFilterUnmastered = chipFilterUnmastered;
    this.chipGroupFilters = chipGroupFilters;
    this.progressBar = progressBar;
    this.recyclerViewQuestions = recyclerViewQuestions;
    this.swipeRefresh = swipeRefresh;
    this.textEmpty = textEmpty;
    this.textReviewCount = textReviewCount;
    this.textTotalCount = textTotalCount;
    this.textUnmasteredCount = textUnmasteredCount;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWrongQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form delegates with a null parent and attachToParent false, so nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWrongQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment off so the returned root is the layout's own. The manual addView
    // then attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_wrong_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWrongQuestionBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that is reported.
    int id;
    missingId: {
      // The chips are looked up from the root one by one, not through chipGroupFilters, so each
      // one gets its own field and its own missing-view check.
      id = R.id.chip_filter_all;
      // Assigning the generic result to Chip casts it, so a view with this id but of another class
      // throws ClassCastException rather than breaking out.
      Chip chipFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterAll == null) {
        break missingId;
      }

      id = R.id.chip_filter_basic;
      Chip chipFilterBasic = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterBasic == null) {
        break missingId;
      }

      id = R.id.chip_filter_mastered;
      Chip chipFilterMastered = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterMastered == null) {
        break missingId;
      }

      id = R.id.chip_filter_unmastered;
      Chip chipFilterUnmastered = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterUnmastered == null) {
        break missingId;
      }

      // The group is checked after all four chips, so if both a chip and the group are missing,
      // the chip's id is the one reported.
      id = R.id.chip_group_filters;
      ChipGroup chipGroupFilters = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupFilters == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view_questions;
      RecyclerView recyclerViewQuestions = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewQuestions == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.text_empty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      id = R.id.text_review_count;
      TextView textReviewCount = ViewBindings.findChildViewById(rootView, id);
      if (textReviewCount == null) {
        break missingId;
      }

      id = R.id.text_total_count;
      TextView textTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (textTotalCount == null) {
        break missingId;
      }

      id = R.id.text_unmastered_count;
      TextView textUnmasteredCount = ViewBindings.findChildViewById(rootView, id);
      if (textUnmasteredCount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout; another root type fails this cast with
      // ClassCastException.
      return new ActivityWrongQuestionBinding((CoordinatorLayout) rootView, chipFilterAll,
          chipFilterBasic, chipFilterMastered, chipFilterUnmastered, chipGroupFilters, progressBar,
          recyclerViewQuestions, swipeRefresh, textEmpty, textReviewCount, textTotalCount,
          textUnmasteredCount, toolbar);
    }
    // Reached only through a break, with id left at the first view not found, for example
    // text_total_count if the ten earlier lookups succeeded. getResourceName turns it into the
    // full name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
