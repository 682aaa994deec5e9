/*
 * Wraps the fragment_notifications view tree, rooted at a ScrollView, in an object with a final,
 * non-null field for each button and text view the code looks up by id. inflate builds the tree
 * and passes it to bind, or bind can be called on an existing tree; bind checks each id in order
 * and builds the object only when every one is found, otherwise throwing with the first missing
 * id's name.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

/**
 * Instances come only from bind, because the constructor is private; getRoot exposes the root to
 * ViewBinding users.
 */
public final class FragmentNotificationsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field holds the view under the matching id, e.g. btnAbout from R.id.btn_about, and
   * is never null because bind rejects any tree that lacks one.
   */
  @NonNull
  public final Button btnAbout;

  @NonNull
  public final Button btnChangePassword;

  @NonNull
  public final Button btnEditProfile;

  @NonNull
  public final Button btnHelpFeedback;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnMyOrders;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnStudyStats;

  @NonNull
  public final TextView textAccuracy;

  @NonNull
  public final TextView textCompletedTasks;

  @NonNull
  public final TextView textTotalStudyTime;

  @NonNull
  public final TextView textUserEmail;

  @NonNull
  public final TextView textUserName;

  /**
   * Parameter order matches the field order and the argument order in bind, so a new view must be
   * added in all three places as well as in the assignments.
   */
  private FragmentNotificationsBinding(@NonNull ScrollView rootView, @NonNull Button btnAbout,
      @NonNull Button btnChangePassword, @NonNull Button btnEditProfile,
      @NonNull Button btnHelpFeedback, @NonNull Button btnLogout, @NonNull Button btnMyOrders,
      @NonNull Button btnSettings, @NonNull Button btnStudyStats, @NonNull TextView textAccuracy,
      @NonNull TextView textCompletedTasks, @NonNull TextView textTotalStudyTime,
      @NonNull TextView textUserEmail, @NonNull TextView textUserName) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnChangePassword = btnChangePassword;
    this.btnEditProfile = btnEditProfile;
    this.btnHelpFeedback = btnHelpFeedback;
    this.btnLogout = btnLogout;
    this.btnMyOrders = btnMyOrders;
    this.btnSettings = btnSettings;
    this.btnStudyStats = btnStudyStats;
    this.textAccuracy = textAccuracy;
    this.textCompletedTasks = textCompletedTasks;
    this.textTotalStudyTime = textTotalStudyTime;
    this.textUserEmail = textUserEmail;
    this.textUserName = textUserName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with false so the returned root is the ScrollView, not parent; attaching happens by
    // hand below, and with attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still set to the id that failed, skipping
    // the return; only the first missing id in this order is reported.
    missingId: {
      id = R.id.btn_about;
      // Null means no view below rootView has this id; a view of another class under it fails the
      // typed assignment with ClassCastException.
      Button btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btn_change_password;
      Button btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.btn_edit_profile;
      Button btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btn_help_feedback;
      Button btnHelpFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpFeedback == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btn_my_orders;
      Button btnMyOrders = ViewBindings.findChildViewById(rootView, id);
      if (btnMyOrders == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_study_stats;
      Button btnStudyStats = ViewBindings.findChildViewById(rootView, id);
      if (btnStudyStats == null) {
        break missingId;
      }

      id = R.id.text_accuracy;
      TextView textAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (textAccuracy == null) {
        break missingId;
      }

      id = R.id.text_completed_tasks;
      TextView textCompletedTasks = ViewBindings.findChildViewById(rootView, id);
      if (textCompletedTasks == null) {
        break missingId;
      }

      id = R.id.text_total_study_time;
      TextView textTotalStudyTime = ViewBindings.findChildViewById(rootView, id);
      if (textTotalStudyTime == null) {
        break missingId;
      }

      id = R.id.text_user_email;
      TextView textUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (textUserEmail == null) {
        break missingId;
      }

      id = R.id.text_user_name;
      TextView textUserName = ViewBindings.findChildViewById(rootView, id);
      if (textUserName == null) {
        break missingId;
      }

      // Reached only after all lookups succeed; the root cast throws ClassCastException if
      // rootView is not a ScrollView.
      return new FragmentNotificationsBinding((ScrollView) rootView, btnAbout, btnChangePassword,
          btnEditProfile, btnHelpFeedback, btnLogout, btnMyOrders, btnSettings, btnStudyStats,
          textAccuracy, textCompletedTasks, textTotalStudyTime, textUserEmail, textUserName);
    }
    // id here is the first missing one, named in package:type/entry form, e.g.
    // pub.rh.rhai:id/btn_about; the throw stops bind from returning a binding with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
