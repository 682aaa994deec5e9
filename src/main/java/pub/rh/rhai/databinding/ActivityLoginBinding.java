/*
 * Binds the views of the login layout to typed fields. inflate creates the layout and passes its
 * root to bind, which looks up each required child by id in a fixed order. bind then either
 * returns a binding holding all of them or throws for the first one missing. Nothing is shared
 * beyond the final fields, which the private constructor sets once.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import pub.rh.rhai.R;

/**
 * Holds the views of activity_login, under a ScrollView root. Every field is non-null once bind
 * returns.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnLoginAlipay;

  @NonNull
  public final Button btnLoginSms;

  @NonNull
  public final Button btnLoginWechat;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final CheckBox checkboxAgreement;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textAgreement;

  @NonNull
  public final TextView textForgotPassword;

  /**
   * Private, so instances come only from bind after every view was found.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull Button btnLogin,
      @NonNull Button btnLoginAlipay, @NonNull Button btnLoginSms, @NonNull Button btnLoginWechat,
      @NonNull Button btnRegister, @NonNull CheckBox checkboxAgreement,
      @NonNull TextInputEditText etPassword, @NonNull TextInputEditText etUsername,
      @NonNull ProgressBar progressBar, @NonNull TextView textAgreement,
      @NonNull TextView textForgotPassword) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnLoginAlipay = btnLoginAlipay;
    this.btnLoginSms = btnLoginSms;
    this.btnLoginWechat = btnLoginWechat;
    this.btnRegister = btnRegister;
    this.checkboxAgreement = checkboxAgreement;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.progressBar = progressBar;
    this.textAgreement = textAgreement;
    this.textForgotPassword = textForgotPassword;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout params from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout root itself, which bind needs.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that is reported.
    int id;
    // Labeled block: any break skips the return and reaches the throw below, with id still set to
    // the lookup that failed.
    missingId: {
      id = R.id.btn_login;
      // findChildViewById is generic, so a view of the wrong class for its field fails here with
      // ClassCastException instead of returning null.
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_login_alipay;
      Button btnLoginAlipay = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginAlipay == null) {
        break missingId;
      }

      id = R.id.btn_login_sms;
      Button btnLoginSms = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginSms == null) {
        break missingId;
      }

      id = R.id.btn_login_wechat;
      Button btnLoginWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginWechat == null) {
        break missingId;
      }

      id = R.id.btn_register;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      // The agreement checkbox is required like the buttons; a layout without it fails bind just
      // the same.
      id = R.id.checkbox_agreement;
      CheckBox checkboxAgreement = ViewBindings.findChildViewById(rootView, id);
      if (checkboxAgreement == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_username;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_agreement;
      TextView textAgreement = ViewBindings.findChildViewById(rootView, id);
      if (textAgreement == null) {
        break missingId;
      }

      id = R.id.text_forgot_password;
      TextView textForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (textForgotPassword == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ScrollView.
      return new ActivityLoginBinding((ScrollView) rootView, btnLogin, btnLoginAlipay, btnLoginSms,
          btnLoginWechat, btnRegister, checkboxAgreement, etPassword, etUsername, progressBar,
          textAgreement, textForgotPassword);
    }
    // Turns the numeric id into its full resource name for the message, e.g.
    // pub.rh.rhai:id/btn_login_alipay when that button is absent while btn_login was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
