/*
 * Wraps the view tree of the fragment_home layout, whose root is a ScrollView, in one object that
 * has a typed, non-null field for each child view the code looks up by id. Callers either call
 * inflate, which builds the tree from the layout and passes it to bind, or call bind directly on a
 * tree they already hold. bind looks up every required id in a fixed order and builds the object
 * only when all of them are found; otherwise it throws, naming the first id that is missing. After
 * construction the fields never change, so each one points at the same view for the life of the
 * object.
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
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pub.rh.rhai.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot; instances come only
 * from bind, because the constructor is private.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot; it is typed ScrollView because bind
   * casts the passed-in root to that class, so a tree whose root is another view class fails there
   * with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below is final and is filled by bind with the view under the matching id,
   * e.g. btnFullPlan from R.id.btn_full_plan; bind constructs only after every lookup has
   * succeeded, so none of them is ever null.
   */
  @NonNull
  public final Button btnFullPlan;

  @NonNull
  public final Button btnQuestionBank;

  @NonNull
  public final Button btnRediagnosis;

  @NonNull
  public final Button btnSubmitDiagnosis;

  @NonNull
  public final Button btnThreeDayPlan;

  @NonNull
  public final Button btnViewFullReport;

  @NonNull
  public final Button btnViewStudyPlan;

  /**
   * The card fields are typed as the androidx CardView, so the view under each card id must be
   * that class or a subclass; otherwise the typed assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final CardView cardAbilityRadar;

  @NonNull
  public final CardView cardFullPlan;

  @NonNull
  public final CardView cardStrategy;

  @NonNull
  public final CardView cardThreeDayPlan;

  /**
   * The edit texts and their TextInputLayout wrappers are separate fields, each looked up
   * independently by its own id, so one can be missing while the other is present and bind still
   * fails.
   */
  @NonNull
  public final TextInputEditText editTextExamDate;

  @NonNull
  public final TextInputEditText editTextMajorSearch;

  @NonNull
  public final LinearLayout layoutAbilityItems;

  @NonNull
  public final LinearLayout layoutActionButtons;

  @NonNull
  public final LinearLayout layoutDiagnosisForm;

  @NonNull
  public final LinearLayout layoutDiagnosisResult;

  /**
   * Unlike the other layout fields, which are LinearLayout, this one and layoutMajorSearch are
   * TextInputLayout, so retyping the element in the layout means changing the type here, in the
   * constructor and in bind together.
   */
  @NonNull
  public final TextInputLayout layoutExamDate;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final TextInputLayout layoutMajorSearch;

  @NonNull
  public final LinearLayout layoutProvince;

  @NonNull
  public final LinearLayout layoutThreeDayPlan;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressScore;

  /**
   * The radio group and its two buttons are held as separate fields, so callers can read the
   * group's checked state or touch a single button without searching the group.
   */
  @NonNull
  public final RadioGroup radioGroupExamType;

  @NonNull
  public final RadioButton radioNational;

  @NonNull
  public final RadioButton radioProvincial;

  @NonNull
  public final SeekBar seekBarHours;

  @NonNull
  public final Spinner spinnerEducation;

  @NonNull
  public final Spinner spinnerLevel;

  @NonNull
  public final Spinner spinnerMajor;

  @NonNull
  public final Spinner spinnerMajorCategory;

  @NonNull
  public final Spinner spinnerPosition;

  @NonNull
  public final Spinner spinnerProvince;

  @NonNull
  public final TextView textCompetitivenessScore;

  @NonNull
  public final TextView textConversionBar;

  @NonNull
  public final TextView textConversionSub;

  @NonNull
  public final TextView textFullPlanDays;

  @NonNull
  public final TextView textFullPlanDescription;

  @NonNull
  public final TextView textFullPlanProgress;

  @NonNull
  public final TextView textHoursDisplay;

  @NonNull
  public final TextView textLoading;

  @NonNull
  public final TextView textPercentileRank;

  @NonNull
  public final TextView textStrategyAnalysis;

  /**
   * Private so that bind is the only way to build an instance; the parameters come in the same
   * order as the fields, and bind passes its locals in that order, so adding a view means changing
   * the field list, this signature, the assignments and the call in bind.
   */
  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull Button btnFullPlan,
      @NonNull Button btnQuestionBank, @NonNull Button btnRediagnosis,
      @NonNull Button btnSubmitDiagnosis, @NonNull Button btnThreeDayPlan,
      @NonNull Button btnViewFullReport, @NonNull Button btnViewStudyPlan,
      @NonNull CardView cardAbilityRadar, @NonNull CardView cardFullPlan,
      @NonNull CardView cardStrategy, @NonNull CardView cardThreeDayPlan,
      @NonNull TextInputEditText editTextExamDate, @NonNull TextInputEditText editTextMajorSearch,
      @NonNull LinearLayout layoutAbilityItems, @NonNull LinearLayout layoutActionButtons,
      @NonNull LinearLayout layoutDiagnosisForm, @NonNull LinearLayout layoutDiagnosisResult,
      @NonNull TextInputLayout layoutExamDate, @NonNull LinearLayout layoutLoading,
      @NonNull TextInputLayout layoutMajorSearch, @NonNull LinearLayout layoutProvince,
      @NonNull LinearLayout layoutThreeDayPlan, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressScore, @NonNull RadioGroup radioGroupExamType,
      @NonNull RadioButton radioNational, @NonNull RadioButton radioProvincial,
      @NonNull SeekBar seekBarHours, @NonNull Spinner spinnerEducation, @NonNull Spinner spinnerLevel,
      @NonNull Spinner spinnerMajor, @NonNull Spinner spinnerMajorCategory,
      @NonNull Spinner spinnerPosition, @NonNull Spinner spinnerProvince,
      @NonNull TextView textCompetitivenessScore, @NonNull TextView textConversionBar,
      @NonNull TextView textConversionSub, @NonNull TextView textFullPlanDays,
      @NonNull TextView textFullPlanDescription, @NonNull TextView textFullPlanProgress,
      @NonNull TextView textHoursDisplay, @NonNull TextView textLoading,
      @NonNull TextView textPercentileRank, @NonNull TextView textStrategyAnalysis) {
    // Plain stores with no checks of their own; the non-null guarantee rests entirely on bind
    // having rejected any tree with a missing view.
    this.rootView = rootView;
    this.btnFullPlan = btnFullPlan;
    this.btnQuestionBank = btnQuestionBank;
    this.btnRediagnosis = btnRediagnosis;
    this.btnSubmitDiagnosis = btnSubmitDiagnosis;
    this.btnThreeDayPlan = btnThreeDayPlan;
    this.btnViewFullReport = btnViewFullReport;
    this.btnViewStudyPlan = btnViewStudyPlan;
    this.cardAbilityRadar = cardAbilityRadar;
    this.cardFullPlan = cardFullPlan;
    this.cardStrategy = cardStrategy;
    this.cardThreeDayPlan = cardThreeDayPlan;
    this.editTextExamDate = editTextExamDate;
    this.editTextMajorSearch = editTextMajorSearch;
    this.layoutAbilityItems = layoutAbilityItems;
    this.layoutActionButtons = layoutActionButtons;
    this.layoutDiagnosisForm = layoutDiagnosisForm;
    this.layoutDiagnosisResult = layoutDiagnosisResult;
    this.layoutExamDate = layoutExamDate;
    this.layoutLoading = layoutLoading;
    this.layoutMajorSearch = layoutMajorSearch;
    this.layoutProvince = layoutProvince;
    this.layoutThreeDayPlan = layoutThreeDayPlan;
    this.progressBar = progressBar;
    this.progressScore = progressScore;
    this.radioGroupExamType = radioGroupExamType;
    this.radioNational = radioNational;
    this.radioProvincial = radioProvincial;
    this.seekBarHours = seekBarHours;
    this.spinnerEducation = spinnerEducation;
    this.spinnerLevel = spinnerLevel;
    this.spinnerMajor = spinnerMajor;
    this.spinnerMajorCategory = spinnerMajorCategory;
    this.spinnerPosition = spinnerPosition;
    this.spinnerProvince = spinnerProvince;
    this.textCompetitivenessScore = textCompetitivenessScore;
    this.textConversionBar = textConversionBar;
    this.textConversionSub = textConversionSub;
    this.textFullPlanDays = textFullPlanDays;
    this.textFullPlanDescription = textFullPlanDescription;
    this.textFullPlanProgress = textFullPlanProgress;
    this.textHoursDisplay = textHoursDisplay;
    this.textLoading = textLoading;
    this.textPercentileRank = textPercentileRank;
    this.textStrategyAnalysis = textStrategyAnalysis;
  }

  /**
   * Returns the ScrollView itself rather than a plain View, so callers get the narrower type
   * without casting; it is the same object that was passed to bind.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater does not turn the root's layout_ attributes from
   * the XML into layout params, and nothing is attached.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with attachToParent true and a null
   * parent, the addView call below throws NullPointerException.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, even when the caller asked to attach: with
    // true, LayoutInflater would return parent instead of the new root, and bind needs the
    // layout's own root. Passing parent still lets the inflater build layout params for the root.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps the returned root as the layout's ScrollView while still adding it
      // to parent when requested.
      parent.addView(root);
    }
    // Any required view missing from the inflated layout makes bind throw, so inflate fails rather
    // than returning a partial binding.
    return bind(root);
  }

  /**
   * rootView must be the ScrollView at the top of a fragment_home tree; the lookups search only
   * the views below it.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // The labeled block lets each failed lookup jump straight past the final return to the throw,
    // with id still holding the id that failed; only the first missing id in this order is
    // reported, even if several are absent.
    missingId: {
      // Example: if this view is missing, id is R.id.btn_full_plan when the break runs, and the
      // message names btn_full_plan; if this one exists but btn_question_bank does not, id has
      // already moved on to that next value.
      id = R.id.btn_full_plan;
      // findChildViewById returns null when no view below rootView has the id; the local's
      // declared type makes the assignment cast the result, so a view of another class under this
      // id throws ClassCastException instead of breaking out.
      Button btnFullPlan = ViewBindings.findChildViewById(rootView, id);
      if (btnFullPlan == null) {
        break missingId;
      }

      id = R.id.btn_question_bank;
      Button btnQuestionBank = ViewBindings.findChildViewById(rootView, id);
      if (btnQuestionBank == null) {
        break missingId;
      }

      id = R.id.btn_rediagnosis;
      Button btnRediagnosis = ViewBindings.findChildViewById(rootView, id);
      if (btnRediagnosis == null) {
        break missingId;
      }

      id = R.id.btn_submit_diagnosis;
      Button btnSubmitDiagnosis = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitDiagnosis == null) {
        break missingId;
      }

      id = R.id.btn_three_day_plan;
      Button btnThreeDayPlan = ViewBindings.findChildViewById(rootView, id);
      if (btnThreeDayPlan == null) {
        break missingId;
      }

      id = R.id.btn_view_full_report;
      Button btnViewFullReport = ViewBindings.findChildViewById(rootView, id);
      if (btnViewFullReport == null) {
        break missingId;
      }

      id = R.id.btn_view_study_plan;
      Button btnViewStudyPlan = ViewBindings.findChildViewById(rootView, id);
      if (btnViewStudyPlan == null) {
        break missingId;
      }

      // The same pattern repeats for every remaining field; the lookups run in the same order as
      // the constructor parameters, and that order decides which missing id is reported first.
      id = R.id.card_ability_radar;
      CardView cardAbilityRadar = ViewBindings.findChildViewById(rootView, id);
      if (cardAbilityRadar == null) {
        break missingId;
      }

      id = R.id.card_full_plan;
      CardView cardFullPlan = ViewBindings.findChildViewById(rootView, id);
      if (cardFullPlan == null) {
        break missingId;
      }

      id = R.id.card_strategy;
      CardView cardStrategy = ViewBindings.findChildViewById(rootView, id);
      if (cardStrategy == null) {
        break missingId;
      }

      id = R.id.card_three_day_plan;
      CardView cardThreeDayPlan = ViewBindings.findChildViewById(rootView, id);
      if (cardThreeDayPlan == null) {
        break missingId;
      }

      id = R.id.edit_text_exam_date;
      TextInputEditText editTextExamDate = ViewBindings.findChildViewById(rootView, id);
      if (editTextExamDate == null) {
        break missingId;
      }

      id = R.id.edit_text_major_search;
      TextInputEditText editTextMajorSearch = ViewBindings.findChildViewById(rootView, id);
      if (editTextMajorSearch == null) {
        break missingId;
      }

      id = R.id.layout_ability_items;
      LinearLayout layoutAbilityItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutAbilityItems == null) {
        break missingId;
      }

      id = R.id.layout_action_buttons;
      LinearLayout layoutActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionButtons == null) {
        break missingId;
      }

      id = R.id.layout_diagnosis_form;
      LinearLayout layoutDiagnosisForm = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiagnosisForm == null) {
        break missingId;
      }

      id = R.id.layout_diagnosis_result;
      LinearLayout layoutDiagnosisResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiagnosisResult == null) {
        break missingId;
      }

      // Typed TextInputLayout, not LinearLayout like its neighbours, so a LinearLayout under this
      // id would fail the assignment rather than break out.
      id = R.id.layout_exam_date;
      TextInputLayout layoutExamDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutExamDate == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_major_search;
      TextInputLayout layoutMajorSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutMajorSearch == null) {
        break missingId;
      }

      id = R.id.layout_province;
      LinearLayout layoutProvince = ViewBindings.findChildViewById(rootView, id);
      if (layoutProvince == null) {
        break missingId;
      }

      id = R.id.layout_three_day_plan;
      LinearLayout layoutThreeDayPlan = ViewBindings.findChildViewById(rootView, id);
      if (layoutThreeDayPlan == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_score;
      ProgressBar progressScore = ViewBindings.findChildViewById(rootView, id);
      if (progressScore == null) {
        break missingId;
      }

      id = R.id.radio_group_exam_type;
      RadioGroup radioGroupExamType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupExamType == null) {
        break missingId;
      }

      // The radio buttons are searched from rootView like every other view, not from
      // radioGroupExamType, so their place in the tree does not matter as long as it is below the
      // root.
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

      id = R.id.seek_bar_hours;
      SeekBar seekBarHours = ViewBindings.findChildViewById(rootView, id);
      if (seekBarHours == null) {
        break missingId;
      }

      id = R.id.spinner_education;
      Spinner spinnerEducation = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEducation == null) {
        break missingId;
      }

      id = R.id.spinner_level;
      Spinner spinnerLevel = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLevel == null) {
        break missingId;
      }

      id = R.id.spinner_major;
      Spinner spinnerMajor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMajor == null) {
        break missingId;
      }

      id = R.id.spinner_major_category;
      Spinner spinnerMajorCategory = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMajorCategory == null) {
        break missingId;
      }

      id = R.id.spinner_position;
      Spinner spinnerPosition = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPosition == null) {
        break missingId;
      }

      id = R.id.spinner_province;
      Spinner spinnerProvince = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProvince == null) {
        break missingId;
      }

      id = R.id.text_competitiveness_score;
      TextView textCompetitivenessScore = ViewBindings.findChildViewById(rootView, id);
      if (textCompetitivenessScore == null) {
        break missingId;
      }

      id = R.id.text_conversion_bar;
      TextView textConversionBar = ViewBindings.findChildViewById(rootView, id);
      if (textConversionBar == null) {
        break missingId;
      }

      id = R.id.text_conversion_sub;
      TextView textConversionSub = ViewBindings.findChildViewById(rootView, id);
      if (textConversionSub == null) {
        break missingId;
      }

      id = R.id.text_full_plan_days;
      TextView textFullPlanDays = ViewBindings.findChildViewById(rootView, id);
      if (textFullPlanDays == null) {
        break missingId;
      }

      id = R.id.text_full_plan_description;
      TextView textFullPlanDescription = ViewBindings.findChildViewById(rootView, id);
      if (textFullPlanDescription == null) {
        break missingId;
      }

      id = R.id.text_full_plan_progress;
      TextView textFullPlanProgress = ViewBindings.findChildViewById(rootView, id);
      if (textFullPlanProgress == null) {
        break missingId;
      }

      id = R.id.text_hours_display;
      TextView textHoursDisplay = ViewBindings.findChildViewById(rootView, id);
      if (textHoursDisplay == null) {
        break missingId;
      }

      id = R.id.text_loading;
      TextView textLoading = ViewBindings.findChildViewById(rootView, id);
      if (textLoading == null) {
        break missingId;
      }

      id = R.id.text_percentile_rank;
      TextView textPercentileRank = ViewBindings.findChildViewById(rootView, id);
      if (textPercentileRank == null) {
        break missingId;
      }

      // Last lookup; getting past it means every required id resolved to a view of the declared
      // type.
      id = R.id.text_strategy_analysis;
      TextView textStrategyAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (textStrategyAnalysis == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so each argument is non-null; the cast of
      // rootView to ScrollView throws ClassCastException if bind was handed a tree whose root is
      // another class.
      return new FragmentHomeBinding((ScrollView) rootView, btnFullPlan, btnQuestionBank,
          btnRediagnosis, btnSubmitDiagnosis, btnThreeDayPlan, btnViewFullReport, btnViewStudyPlan,
          cardAbilityRadar, cardFullPlan, cardStrategy, cardThreeDayPlan, editTextExamDate,
          editTextMajorSearch, layoutAbilityItems, layoutActionButtons, layoutDiagnosisForm,
          layoutDiagnosisResult, layoutExamDate, layoutLoading, layoutMajorSearch, layoutProvince,
          layoutThreeDayPlan, progressBar, progressScore, radioGroupExamType, radioNational,
          radioProvincial, seekBarHours, spinnerEducation, spinnerLevel, spinnerMajor,
          spinnerMajorCategory, spinnerPosition, spinnerProvince, textCompetitivenessScore,
          textConversionBar, textConversionSub, textFullPlanDays, textFullPlanDescription,
          textFullPlanProgress, textHoursDisplay, textLoading, textPercentileRank,
          textStrategyAnalysis);
    }
    // Reached only through a break, so id holds the first missing id; getResourceName gives the
    // full package:type/entry form, e.g. pub.rh.rhai:id/btn_full_plan.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException carrying that name at bind time, so the
    // failure shows where the binding is made rather than on first use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
