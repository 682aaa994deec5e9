/*
 * Binds the views of the payment layout, a LinearLayout root holding a toolbar, payment radio
 * buttons, product and price texts and a confirm button, to typed fields. The inflate overloads
 * only create the layout and pass its root to bind. bind checks the fifteen required children by
 * id, in the order of the fields, and throws for the first absent one. A binding is immutable once
 * built, since every field is final and set only by the private constructor.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

/**
 * Holds the views of activity_payment. Every field is non-null once bind returns.
 */
public final class ActivityPaymentBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirmPayment;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioButton radioAlipay;

  @NonNull
  public final RadioGroup radioGroupPayment;

  @NonNull
  public final RadioButton radioWechat;

  @NonNull
  public final TextView textBenefits;

  @NonNull
  public final TextView textCustomPlan;

  @NonNull
  public final TextView textOriginalPrice;

  @NonNull
  public final TextView textPaymentAgreement;

  @NonNull
  public final TextView textProductDescription;

  @NonNull
  public final TextView textProductName;

  @NonNull
  public final TextView textProductPrice;

  @NonNull
  public final TextView textServiceDescription;

  @NonNull
  public final TextView textSocialProof;

  /**
   * The androidx.appcompat Toolbar, not the platform one; the view with id toolbar must be that
   * class or bind fails with ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so only bind, after finding every view, can build an instance.
   */
  private ActivityPaymentBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirmPayment,
      @NonNull ProgressBar progressBar, @NonNull RadioButton radioAlipay,
      @NonNull RadioGroup radioGroupPayment, @NonNull RadioButton radioWechat,
      @NonNull TextView textBenefits, @NonNull TextView textCustomPlan,
      @NonNull TextView textOriginalPrice, @NonNull TextView textPaymentAgreement,
      @NonNull TextView textProductDescription, @NonNull TextView textProductName,
      @NonNull TextView textProductPrice, @NonNull TextView textServiceDescription,
      @NonNull TextView textSocialProof, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnConfirmPayment = btnConfirmPayment;
    this.progressBar = progressBar;
    this.radioAlipay = radioAlipay;
    this.radioGroupPayment = radioGroupPayment;
    this.radioWechat = radioWechat;
    this.textBenefits = textBenefits;
    this.textCustomPlan = textCustomPlan;
    this.textOriginalPrice = textOriginalPrice;
    this.textPaymentAgreement = textPaymentAgreement;
    this.textProductDescription = textProductDescription;
    this.textProductName = textProductName;
    this.textProductPrice = textProductPrice;
    this.textServiceDescription = textServiceDescription;
    this.textSocialProof = textSocialProof;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout detached, without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout root itself, which bind needs.
    View root = inflater.inflate(R.layout.activity_payment, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that is reported.
    int id;
    // Each lookup sets id before searching, so a break leaves id on the view that was not found;
    // e.g. with radio_group_payment absent, the three earlier views were found and the message
    // names radio_group_payment.
    missingId: {
      id = R.id.btn_confirm_payment;
      // findChildViewById is generic, so a view of another class under this id throws
      // ClassCastException on assignment rather than giving null.
      Button btnConfirmPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPayment == null) {
        break missingId;
      }

      // R.id.progress_bar is the same constant the login binding uses; the lookup only searches
      // under this root, so the two layouts do not clash.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The radio buttons are looked up from the root, not from radioGroupPayment, so bind does
      // not require them to sit inside that group.
      id = R.id.radio_alipay;
      RadioButton radioAlipay = ViewBindings.findChildViewById(rootView, id);
      if (radioAlipay == null) {
        break missingId;
      }

      id = R.id.radio_group_payment;
      RadioGroup radioGroupPayment = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPayment == null) {
        break missingId;
      }

      id = R.id.radio_wechat;
      RadioButton radioWechat = ViewBindings.findChildViewById(rootView, id);
      if (radioWechat == null) {
        break missingId;
      }

      id = R.id.text_benefits;
      TextView textBenefits = ViewBindings.findChildViewById(rootView, id);
      if (textBenefits == null) {
        break missingId;
      }

      id = R.id.text_custom_plan;
      TextView textCustomPlan = ViewBindings.findChildViewById(rootView, id);
      if (textCustomPlan == null) {
        break missingId;
      }

      id = R.id.text_original_price;
      TextView textOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (textOriginalPrice == null) {
        break missingId;
      }

      id = R.id.text_payment_agreement;
      TextView textPaymentAgreement = ViewBindings.findChildViewById(rootView, id);
      if (textPaymentAgreement == null) {
        break missingId;
      }

      id = R.id.text_product_description;
      TextView textProductDescription = ViewBindings.findChildViewById(rootView, id);
      if (textProductDescription == null) {
        break missingId;
      }

      id = R.id.text_product_name;
      TextView textProductName = ViewBindings.findChildViewById(rootView, id);
      if (textProductName == null) {
        break missingId;
      }

      id = R.id.text_product_price;
      TextView textProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (textProductPrice == null) {
        break missingId;
      }

      id = R.id.text_service_description;
      TextView textServiceDescription = ViewBindings.findChildViewById(rootView, id);
      if (textServiceDescription == null) {
        break missingId;
      }

      id = R.id.text_social_proof;
      TextView textSocialProof = ViewBindings.findChildViewById(rootView, id);
      if (textSocialProof == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Last lookup; reaching the return means all fifteen views were found.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityPaymentBinding((LinearLayout) rootView, btnConfirmPayment, progressBar,
          radioAlipay, radioGroupPayment, radioWechat, textBenefits, textCustomPlan,
          textOriginalPrice, textPaymentAgreement, textProductDescription, textProductName,
          textProductPrice, textServiceDescription, textSocialProof, toolbar);
    }
    // getResourceName gives the package:type/name form, e.g. pub.rh.rhai:id/toolbar when the
    // toolbar is the view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
