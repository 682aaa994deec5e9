/*
 * Gathers the six named views of the study plan list screen, along with its LinearLayout root,
 * into final fields. Either inflate overload hands the new root to bind. bind looks up
 * progress_bar, recycler_view_plans, swipe_refresh, text_empty, text_prompt and toolbar in that
 * order. It builds the holder only if all are found, and otherwise throws with the first missing
 * id's name.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

/**
 * Holds the views of activity_study_plan_list. Every field is non-null once bind returns.
 */
public final class ActivityStudyPlanListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewPlans;

  /**
   * Looked up on its own id like the others; whether recyclerViewPlans sits inside it is up to the
   * layout and is not checked here.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textEmpty;

  @NonNull
  public final TextView textPrompt;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; only bind creates instances, after every lookup has succeeded.
   */
  private ActivityStudyPlanListBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewPlans,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView textEmpty,
      @NonNull TextView textPrompt, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerViewPlans = recyclerViewPlans;
    this.swipeRefresh = swipeRefresh;
    this.textEmpty = textEmpty;
    this.textPrompt = textPrompt;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attach, so the caller receives a detached root.
   */
  @NonNull
  public static ActivityStudyPlanListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStudyPlanListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout root itself, which bind needs.
    View root = inflater.inflate(R.layout.activity_study_plan_list, parent, false);
    // A true attachToParent requires a non-null parent, as addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStudyPlanListBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that is reported.
    int id;
    // A null from any lookup jumps past the constructor call to the throw, so a partial binding is
    // never returned.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view_plans;
      RecyclerView recyclerViewPlans = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPlans == null) {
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

      id = R.id.text_prompt;
      TextView textPrompt = ViewBindings.findChildViewById(rootView, id);
      if (textPrompt == null) {
        break missingId;
      }

      // Other layouts may use the same toolbar id, but the lookup only searches within rootView,
      // so this screen's own toolbar is found.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityStudyPlanListBinding((LinearLayout) rootView, progressBar,
          recyclerViewPlans, swipeRefresh, textEmpty, textPrompt, toolbar);
    }
    // Converts the failing int id to its resource name for the message; a missing text_prompt, for
    // example, is reported by name, not as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
