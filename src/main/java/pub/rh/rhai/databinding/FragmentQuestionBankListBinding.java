/*
 * Holds typed references to the 23 child views of the fragment_question_bank_list layout, so
 * callers need no id lookups of their own. Both inflate overloads build the view tree from that
 * layout and pass it to bind. bind finds each required child by id and, only when all are present,
 * passes them with the FrameLayout root to the private constructor. Because bind is the only
 * caller of that constructor, every public field of a returned object is non-null and never
 * changes afterwards. A missing child makes bind throw a NullPointerException that names that
 * child's resource.
 */
package pub.rh.rhai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pub.rh.rhai.R;

public final class FragmentQuestionBankListBinding implements ViewBinding {
  /**
   * Top of the bound tree, kept private and exposed through getRoot; bind casts the view it
   * receives to FrameLayout, so the layout's root must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below holds one child found beneath the root by the id of matching
   * snake_case name, e.g. btnLoadAiPractice comes from R.id.btn_load_ai_practice.
   */
  @NonNull
  public final Button btnLoadAiPractice;

  @NonNull
  public final Button btnLoadRealExam;

  @NonNull
  public final CardView cardAiPractice;

  @NonNull
  public final CardView cardGenerateRealExam;

  @NonNull
  public final LinearLayout layoutProvince;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarAi;

  @NonNull
  public final ProgressBar progressBarGenerate;

  @NonNull
  public final RadioGroup radioGroupExamType;

  @NonNull
  public final RadioButton radioNational;

  @NonNull
  public final RadioButton radioProvincial;

  @NonNull
  public final RecyclerView recyclerViewBanks;

  @NonNull
  public final Spinner spinnerAiChapter;

  @NonNull
  public final Spinner spinnerAiSubject;

  @NonNull
  public final Spinner spinnerPaperType;

  @NonNull
  public final Spinner spinnerProvince;

  @NonNull
  public final Spinner spinnerSubject;

  @NonNull
  public final Spinner spinnerYear;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textAiChapterLabel;

  @NonNull
  public final TextView textAiStatus;

  @NonNull
  public final TextView textEmpty;

  @NonNull
  public final TextView textGenerateStatus;

  /**
   * Private so that instances come only from bind, which has already rejected any null argument;
   * the constructor only stores references and does no lookups of its own.
   */
  private FragmentQuestionBankListBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnLoadAiPractice, @NonNull Button btnLoadRealExam,
      @NonNull CardView cardAiPractice, @NonNull CardView cardGenerateRealExam,
      @NonNull LinearLayout layoutProvince, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressBarAi, @NonNull ProgressBar progressBarGenerate,
      @NonNull RadioGroup radioGroupExamType, @NonNull RadioButton radioNational,
      @NonNull RadioButton radioProvincial, @NonNull RecyclerView recyclerViewBanks,
      @NonNull Spinner spinnerAiChapter, @NonNull Spinner spinnerAiSubject,
      @NonNull Spinner spinnerPaperType, @NonNull Spinner spinnerProvince,
      @NonNull Spinner spinnerSubject, @NonNull Spinner spinnerYear,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView textAiChapterLabel,
      @NonNull TextView textAiStatus, @NonNull TextView textEmpty,
      @NonNull TextView textGenerateStatus) {
    this.rootView = rootView;
    this.btnLoadAiPractice = btnLoadAiPractice;
    this.btnLoadRealExam = btnLoadRealExam;
    this.cardAiPractice = cardAiPractice;
    this.cardGenerateRealExam = cardGenerateRealExam;
    this.layoutProvince = layoutProvince;
    this.progressBar = progressBar;
    this.progressBarAi = progressBarAi;
    this.progressBarGenerate = progressBarGenerate;
    this.radioGroupExamType = radioGroupExamType;
    this.radioNational = radioNational;
    this.radioProvincial = radioProvincial;
    this.recyclerViewBanks = recyclerViewBanks;
    this.spinnerAiChapter = spinnerAiChapter;
    this.spinnerAiSubject = spinnerAiSubject;
    this.spinnerPaperType = spinnerPaperType;
    this.spinnerProvince = spinnerProvince;
    this.spinnerSubject = spinnerSubject;
    this.spinnerYear = spinnerYear;
    this.swipeRefresh = swipeRefresh;
    this.textAiChapterLabel = textAiChapterLabel;
    this.textAiStatus = textAiStatus;
    this.textEmpty = textEmpty;
    this.textGenerateStatus = textGenerateStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same view bind received, typed as FrameLayout through the covariant return so
    // callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentQuestionBankListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root comes back detached and without layout
    // parameters from a container; the caller has to add it to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuestionBankListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent, when given, only supplies layout
    // parameters during inflation; attaching in a separate step below keeps the inflated root, not
    // parent, as the value handed to bind.
    View root = inflater.inflate(R.layout.fragment_question_bank_list, parent, false);
    // parent is dereferenced on this path, so a caller passing attachToParent true must also pass
    // a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a child is missing, the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionBankListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error below.
    int id;
    // The block's last statement returns, so control reaches the code after the block only through
    // a break, that is, only when a lookup failed.
    missingId: {
      // Ids are checked in the order written, so the error names the earliest absent one; with
      // both btn_load_real_exam and text_empty missing, id still holds btn_load_real_exam at the
      // break.
      id = R.id.btn_load_ai_practice;
      Button btnLoadAiPractice = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadAiPractice == null) {
        break missingId;
      }

      id = R.id.btn_load_real_exam;
      Button btnLoadRealExam = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadRealExam == null) {
        break missingId;
      }

      id = R.id.card_ai_practice;
      CardView cardAiPractice = ViewBindings.findChildViewById(rootView, id);
      if (cardAiPractice == null) {
        break missingId;
      }

      id = R.id.card_generate_real_exam;
      CardView cardGenerateRealExam = ViewBindings.findChildViewById(rootView, id);
      if (cardGenerateRealExam == null) {
        break missingId;
      }

      id = R.id.layout_province;
      LinearLayout layoutProvince = ViewBindings.findChildViewById(rootView, id);
      if (layoutProvince == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_ai;
      ProgressBar progressBarAi = ViewBindings.findChildViewById(rootView, id);
      if (progressBarAi == null) {
        break missingId;
      }

      id = R.id.progress_bar_generate;
      ProgressBar progressBarGenerate = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGenerate == null) {
        break missingId;
      }

      // The group and both radio buttons are looked up separately from the root, so each needs its
      // own id even if the buttons sit inside the group.
      id = R.id.radio_group_exam_type;
      RadioGroup radioGroupExamType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupExamType == null) {
        break missingId;
      }

      id = R.id.radio_national;
      RadioButton radioNational = ViewBindings.findChildViewById(rootView, id);
      if (radioNational == null) {
        break missingId;
      }

      id = R.id.radio_provincial;
      RadioButton radioProvincial = ViewBindings.findChildViewById(rootView, id);
      if (radioProvincial == null) {
        break missingId;
      }

      id = R.id.recycler_view_banks;
      RecyclerView recyclerViewBanks = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewBanks == null) {
        break missingId;
      }

      id = R.id.spinner_ai_chapter;
      Spinner spinnerAiChapter = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAiChapter == null) {
        break missingId;
      }

      id = R.id.spinner_ai_subject;
      Spinner spinnerAiSubject = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAiSubject == null) {
        break missingId;
      }

      id = R.id.spinner_paper_type;
      Spinner spinnerPaperType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPaperType == null) {
        break missingId;
      }

      id = R.id.spinner_province;
      Spinner spinnerProvince = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProvince == null) {
        break missingId;
      }

      id = R.id.spinner_subject;
      Spinner spinnerSubject = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSubject == null) {
        break missingId;
      }

      id = R.id.spinner_year;
      Spinner spinnerYear = ViewBindings.findChildViewById(rootView, id);
      if (spinnerYear == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.text_ai_chapter_label;
      TextView textAiChapterLabel = ViewBindings.findChildViewById(rootView, id);
      if (textAiChapterLabel == null) {
        break missingId;
      }

      id = R.id.text_ai_status;
      TextView textAiStatus = ViewBindings.findChildViewById(rootView, id);
      if (textAiStatus == null) {
        break missingId;
      }

      id = R.id.text_empty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      id = R.id.text_generate_status;
      TextView textGenerateStatus = ViewBindings.findChildViewById(rootView, id);
      if (textGenerateStatus == null) {
        break missingId;
      }

      // The root is cast here rather than checked, so a root that is not a FrameLayout fails with
      // ClassCastException, and only after every lookup has passed.
      return new FragmentQuestionBankListBinding((FrameLayout) rootView, btnLoadAiPractice,
          btnLoadRealExam, cardAiPractice, cardGenerateRealExam, layoutProvince, progressBar,
          progressBarAi, progressBarGenerate, radioGroupExamType, radioNational, radioProvincial,
          recyclerViewBanks, spinnerAiChapter, spinnerAiSubject, spinnerPaperType, spinnerProvince,
          spinnerSubject, spinnerYear, swipeRefresh, textAiChapterLabel, textAiStatus, textEmpty,
          textGenerateStatus);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message shows
    // the layout's id name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull contract on bind's return value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
