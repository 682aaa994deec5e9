/*
 * Inflates or wraps the dialog_diagnosis_report layout, whose root is a ConstraintLayout, and
 * exposes eight child views: two Buttons, an ImageButton, two LinearLayouts, a ScrollView and two
 * text views. Both inflate overloads hand the inflated tree to bind, which looks up each view by
 * id and throws with the first missing id, so a binding only exists when all eight were found.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

public final class DialogDiagnosisReportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final ImageButton btnCloseHeader;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final ScrollView scrollReport;

  @NonNull
  public final TextView textReportContent;

  @NonNull
  public final TextView textTitle;

  /**
   * Private; reached only from bind once every lookup has produced a view.
   */
  private DialogDiagnosisReportBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnClose,
      @NonNull ImageButton btnCloseHeader, @NonNull Button btnShare,
      @NonNull LinearLayout layoutFooter, @NonNull LinearLayout layoutHeader,
      @NonNull ScrollView scrollReport, @NonNull TextView textReportContent,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCloseHeader = btnCloseHeader;
    this.btnShare = btnShare;
    this.layoutFooter = layoutFooter;
    this.layoutHeader = layoutHeader;
    this.scrollReport = scrollReport;
    this.textReportContent = textReportContent;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDiagnosisReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDiagnosisReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned root is the dialog layout itself. A parent, if
    // given, only supplies layout parameters, and attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_diagnosis_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDiagnosisReportBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that is reported.
    int id;
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The declared type must match the layout: btn_close_header is taken as an ImageButton while
      // btn_close and btn_share are Buttons, and a view of another class throws ClassCastException
      // on assignment.
      id = R.id.btn_close_header;
      ImageButton btnCloseHeader = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseHeader == null) {
        break missingId;
      }

      id = R.id.btn_share;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      // Containers are required like any other view: a missing layout_footer stops the binding
      // just as a missing button would.
      id = R.id.layout_footer;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.layout_header;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.scroll_report;
      ScrollView scrollReport = ViewBindings.findChildViewById(rootView, id);
      if (scrollReport == null) {
        break missingId;
      }

      id = R.id.text_report_content;
      TextView textReportContent = ViewBindings.findChildViewById(rootView, id);
      if (textReportContent == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root cast needs a ConstraintLayout; a different root class throws ClassCastException
      // after all eight lookups succeed.
      return new DialogDiagnosisReportBinding((ConstraintLayout) rootView, btnClose, btnCloseHeader,
          btnShare, layoutFooter, layoutHeader, scrollReport, textReportContent, textTitle);
    }
    // id still holds the first id not found. With text_title alone missing, the seven earlier
    // lookups pass and text_title's full resource name is the one in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
