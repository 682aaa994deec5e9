/*
 * Drives the home tab's diagnosis flow under Robolectric against the test server that Harness
 * runs, then checks the server's Store and the views against each other. Each test resets the
 * server and signs a user in, and opens MainActivity through home or homeScreen. It fills the form
 * through the spinners, the major search dialog, the date picker and the hours seek bar. submit
 * clicks the button and waits in awaitResult until the result and trial cards are visible. The
 * result view is compared with what the server computed and stored, read through stored and
 * trialTaskDates under the Store's lock, rather than with fixed scores.
 */
package pub.rh.rhai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.rh.rhai.Harness.awaitStarted;
import static pub.rh.rhai.Harness.follow;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.mine;
import static pub.rh.rhai.Harness.nextStarted;
import static pub.rh.rhai.Harness.texts;
import static pub.rh.rhai.Harness.waitUntil;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.Store;
import pub.rh.rhai.Harness;
import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.model.Major;
import pub.rh.rhai.model.User;
import pub.rh.rhai.ui.diagnosis.DiagnosisReportActivity;
import pub.rh.rhai.ui.learningresource.QuestionBankActivity;
import pub.rh.rhai.ui.payment.PaymentActivity;
import pub.rh.rhai.ui.plan.StudyPlanListActivity;

/** J10 diagnosis form and result, J11 full report and its buttons, J12 re-diagnose; all from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisJobsTest {
    /**
     * Set anew for each test in setUp; its id keys Store.diagnoses and selects this user's plans
     * and tasks.
     */
    private User user;

    @Before
    public void setUp() {
        // The reset runs before signIn, so the user that signIn returns belongs to the freshly
        // reset server.
        Harness.reset();
        user = Harness.signIn();
    }

    /**
     * The home tab once its categories and the user's diagnosis (if any) have loaded; the diagnosis is
     * asked for twice (onCreateView and onResume) and the progress bar hides at the first reply.
     */
    private static MainActivity home() {
        return homeScreen().get();
    }

    /**
     * Returns the controller, not just the activity, so a test can later hand it to Harness.leave.
     * The wait needs three things: the category spinner holds more than its first entry, the
     * progress bar has gone, and Harness reports the work as settled.
     */
    private static ActivityController<MainActivity> homeScreen() {
        ActivityController<MainActivity> screen = Harness.start(MainActivity.class, new Intent(Harness.context(), MainActivity.class));
        MainActivity main = screen.get();
        waitUntil(() -> ((Spinner) main.findViewById(R.id.spinner_major_category)).getCount() > 1
                && main.findViewById(R.id.progress_bar).getVisibility() == View.GONE && Harness.settled());
        return screen;
    }

    /**
     * Sets the keyword, then clicks the first text_input_end_icon found in the activity, which
     * these tests treat as the search field's icon. The exam date's icon is reached only by first
     * scoping to layout_exam_date.
     */
    private static void search(MainActivity main, String keyword) {
        ((TextView) main.findViewById(R.id.edit_text_major_search)).setText(keyword);
        main.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
    }

    /** Picks the item with this label once the spinner holds it, as a user's tap would. */
    private static void pick(MainActivity main, int id, String label) {
        // If the label never appears, waitUntil keeps polling until it fails, so a wrong label
        // ends the test there.
        Spinner spinner = main.findViewById(id);
        waitUntil(() -> index(spinner, label) >= 0);
        // The two-argument form: Robolectric's one-argument setSelection also calls the listener itself.
        spinner.setSelection(index(spinner, label), false);
        // Idling lets the selection listener's follow-up work finish before the next pick, for
        // example the load that replaces the major list.
        Harness.idle();
    }

    /**
     * A linear scan that compares Major items by getMajorName and all other items by toString, and
     * skips null items. It returns -1 when no item matches, which is the value pick polls on.
     */
    private static int index(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object o = spinner.getItemAtPosition(i);
            if (o != null && label.equals(o instanceof Major ? ((Major) o).getMajorName() : o.toString())) return i;
        }
        return -1;
    }

    /** Category → parent major → child major (the parent's children replace the list). */
    private static void pickMajor(MainActivity main, String category, String parent, String child) {
        pick(main, R.id.spinner_major_category, category);
        pick(main, R.id.spinner_major, parent);
        // The same spinner is picked twice: selecting the parent replaces its items with the
        // parent's children, and pick waits until the child's label shows up.
        pick(main, R.id.spinner_major, child);
    }

    /**
     * After the result is shown, the main looper's clock advances 500 ms, so that work posted with
     * a delay of up to 500 ms runs before the caller asserts.
     */
    private static void submit(MainActivity main) {
        main.findViewById(R.id.btn_submit_diagnosis).performClick();
        awaitResult(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The result view, once check-full-plan has answered (no full plan: the trial card shows). */
    private static void awaitResult(MainActivity main) {
        waitUntil(() -> main.findViewById(R.id.layout_diagnosis_result).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.card_three_day_plan).getVisibility() == View.VISIBLE);
    }

    /**
     * Copies the diagnosis while holding the Store's lock, so later server writes do not change
     * what the test holds. It throws NullPointerException if the user has no stored diagnosis.
     */
    private JsonObject stored() {
        Store s = Harness.server().store();
        synchronized (s) {
            return s.diagnoses.get(user.getId()).deepCopy();
        }
    }

    /** The dates of the user's tasks, which all belong to the user's one plan, an active FREE_TRIAL plan. */
    private List<String> trialTaskDates() {
        // Fails unless the user has exactly one plan, of type FREE_TRIAL and status ACTIVE, and
        // unless every task of the user carries that plan's id. The dates come back in Store
        // order.
        Store s = Harness.server().store();
        List<String> dates = new ArrayList<>();
        synchronized (s) {
            List<JsonObject> plans = mine(s.plans, user);
            assertEquals(1, plans.size());
            assertEquals("FREE_TRIAL ACTIVE", plans.get(0).get("type").getAsString() + " " + plans.get(0).get("status").getAsString());
            for (JsonObject t : s.tasks) {
                if (t.get("userId").getAsLong() != user.getId()) continue;
                assertEquals(plans.get(0).get("id"), t.get("planId"));
                dates.add(t.get("taskDate").getAsString());
            }
        }
        return dates;
    }

    /** What the result view shows is what the stand-in computed and stored. */
    private void assertShowsStored(MainActivity main) {
        JsonObject d = stored();
        // The score is compared as a string, exactly as stored.
        assertEquals(d.get("competitivenessScore").getAsString(), texts(main, R.id.text_competitiveness_score));
        assertEquals("超过 " + d.get("percentileRank").getAsInt() + "% 的考生", texts(main, R.id.text_percentile_rank));
        JsonObject abilities = JsonParser.parseString(d.get("abilityRadarData").getAsString()).getAsJsonObject();
        LinearLayout rows = main.findViewById(R.id.layout_ability_items);
        // Six ability rows. In each row, child 0 holds the label and child 2 holds the score with
        // its unit.
        assertEquals(6, rows.getChildCount());
        LinearLayout first = (LinearLayout) rows.getChildAt(0);
        assertEquals("言语理解:", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals(abilities.get("言语理解").getAsInt() + "分", ((TextView) first.getChildAt(2)).getText().toString());
        // The stored comma list is shown with the other separator; for example "a,b" becomes
        // "a、b".
        String weak = d.get("weakAreas").getAsString().replace(",", "、");
        assertTrue(texts(main, R.id.text_conversion_bar).endsWith("先补：" + weak));
        // Only the first four characters of the weak list are compared, so this needs a weak list
        // at least four characters long.
        assertTrue(texts(main, R.id.text_strategy_analysis).startsWith("重点模块：\n  • " + weak.substring(0, 4)));
        JsonObject day1 = JsonParser.parseString(d.get("threeDayPlan").getAsString()).getAsJsonObject().getAsJsonObject("day1");
        LinearLayout plan = main.findViewById(R.id.layout_three_day_plan);
        // The plan view has nine children, and the second one is day one's morning line.
        assertEquals(9, plan.getChildCount());
        assertEquals("  上午：" + day1.get("morning").getAsString(), ((TextView) plan.getChildAt(1)).getText().toString());
    }

    @Test
    public void provincialExamThroughTheSpinners() {
        MainActivity main = home();
        pick(main, R.id.spinner_level, "有基础");
        pickMajor(main, "工学门类", "计算机类", "软件工程");
        main.findViewById(R.id.radio_provincial).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_province).getVisibility());
        pick(main, R.id.spinner_province, "江苏");
        main.findViewById(R.id.edit_text_exam_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate exam = LocalDate.now().plusDays(200);
        // DatePickerDialog months are zero-based, so LocalDate's 1–12 month is shifted down by
        // one.
        picker.updateDate(exam.getYear(), exam.getMonthValue() - 1, exam.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(exam.toString(), texts(main, R.id.edit_text_exam_date));
        ((SeekBar) main.findViewById(R.id.seek_bar_hours)).setProgress(4);
        assertEquals("6小时", texts(main, R.id.text_hours_display));
        submit(main);

        JsonObject d = stored();
        // The fields are joined into one string so that a single failure shows all of them
        // together.
        assertEquals("省考 江苏 软件工程 有基础 6 " + exam, d.get("examType").getAsString() + " " + d.get("province").getAsString()
                + " " + d.get("majorBackground").getAsString() + " " + d.get("studyLevel").getAsString() + " "
                + d.get("dailyStudyHours").getAsInt() + " " + d.get("examDate").getAsString());
        assertShowsStored(main);
        // The button shows the exam date's year, month and day without zero padding.
        assertEquals("生成到" + exam.getYear() + "年" + exam.getMonthValue() + "月" + exam.getDayOfMonth() + "日的每日计划",
                texts(main, R.id.btn_full_plan));
        // The tab scrolls down to the result's end; the trial plan holds two tasks a day for three days from today.
        ScrollView scroll = (ScrollView) main.findViewById(R.id.layout_diagnosis_form).getParent().getParent();
        assertTrue(scroll.getScrollY() > scroll.getChildAt(0).getHeight() / 2);
        LocalDate today = LocalDate.now();
        // Order matters: two tasks dated today, two dated tomorrow, then two dated the day after,
        // in Store order.
        assertEquals(List.of(today.toString(), today.toString(), today.plusDays(1).toString(), today.plusDays(1).toString(),
                today.plusDays(2).toString(), today.plusDays(2).toString()), trialTaskDates());
    }

    @Test
    public void nationalExamThroughTheSearchDialogAndShownAgainOnReturn() {
        MainActivity main = home();
        search(main, "金融");
        // The dialog shows only when the search reply arrives, so the test polls for it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the expected match, and clicking it selects that major and confirms it with a
        // toast.
        assertEquals("金融学", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        assertEquals("已选择: 金融学", ShadowToast.getTextOfLatestToast());
        submit(main);

        JsonObject d = stored();
        // Without a picked date, the exam date defaults to one year from today. A national exam
        // stores no province key at all.
        assertEquals("国考 金融学 " + LocalDate.now().plusYears(1), d.get("examType").getAsString() + " "
                + d.get("majorBackground").getAsString() + " " + d.get("examDate").getAsString());
        assertFalse(d.has("province"));
        assertShowsStored(main);
        // A later visit loads the stored diagnosis (GET diagnosis/{userId}) straight into the result view.
        MainActivity again = launch(MainActivity.class);
        awaitResult(again);
        assertShowsStored(again);
    }

    @Test
    public void fullReportButtonsFollowHasFullPlan() {
        MainActivity main = home();
        pickMajor(main, "法学门类", "法学类", "法学");
        submit(main);
        main.findViewById(R.id.btn_view_full_report).performClick();
        // nextStarted takes the intent the click recorded. Robolectric does not start the activity
        // itself, so the test launches it with that intent.
        Intent extras = nextStarted(DiagnosisReportActivity.class);
        DiagnosisReportActivity report = launch(DiagnosisReportActivity.class, extras);
        JsonObject d = stored();
        String weak = d.get("weakAreas").getAsString().replace(",", "、");
        // The weak modules reach the report already joined with the display separator.
        assertEquals(weak, extras.getStringExtra("weakModules"));
        assertTrue(texts(report, R.id.text_report_content)
                .startsWith("【综合评估】\n竞争力评分：" + d.get("competitivenessScore").getAsInt() + "分"));

        // No full plan: unlock → payment page (after has-full-plan says no), today's trial tasks, question bank.
        TextView unlock = report.findViewById(R.id.btn_go_study_plan);
        assertEquals("生成每日计划", unlock.getText().toString());
        unlock.performClick();
        // awaitStarted rather than nextStarted, because the payment page opens only after the
        // has-full-plan request answers.
        Intent pay = awaitStarted(PaymentActivity.class);
        assertEquals("diagnosis_report FULL_PLAN " + weak, pay.getStringExtra("from") + " "
                + pay.getStringExtra("productType") + " " + pay.getStringExtra("topWeakModules"));
        // The default of -1 makes a missing score extra fail the check.
        assertEquals(d.get("competitivenessScore").getAsInt(), pay.getIntExtra("score", -1));
        report.findViewById(R.id.btn_go_three_day_plan).performClick();
        assertTrue(nextStarted(MainActivity.class).getBooleanExtra("navigateToDashboard", false));
        report.findViewById(R.id.btn_go_question_bank).performClick();
        nextStarted(QuestionBankActivity.class);

        // With a full plan (HomeFragment passes what check-full-plan said): the plan list, no trial button.
        DiagnosisReportActivity owner = launch(DiagnosisReportActivity.class, new Intent(extras).putExtra("hasFullPlan", true));
        TextView plans = owner.findViewById(R.id.btn_go_study_plan);
        assertEquals("查看我的学习计划", plans.getText().toString());
        assertEquals(View.GONE, owner.findViewById(R.id.btn_go_three_day_plan).getVisibility());
        plans.performClick();
        follow(StudyPlanListActivity.class);

        // A decimal or a dotted date stays in its sentence; only a numbered item starts a line.
        DiagnosisReportActivity dotted = launch(DiagnosisReportActivity.class,
                new Intent(extras).putExtra(DiagnosisReportActivity.EXTRA_REPORT_TEXT, "每日学习2.5小时，考试日期2027.3.15。1. 做题"));
        // Only "1. " breaks the line. The dots inside "2.5" and inside the date stay in place.
        assertEquals("每日学习2.5小时，考试日期2027.3.15。\n1. 做题", texts(dotted, R.id.text_report_content));
    }

    @Test
    public void leavingBeforeTheMajorSearchAnswersCrashesNothing() throws IOException {
        // homeScreen, so that the controller is at hand for Harness.leave.
        ActivityController<MainActivity> screen = homeScreen();
        search(screen.get(), "金融");
        Harness.leave(screen);
        waitUntil(Harness::settled);
        // No dialog may appear after the tab has gone, even though the search reply arrives later.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The server is out of reach: the search fails after the tab has gone.
        Harness.cutOff();
        // Harness.start is used directly instead of homeScreen, whose wait needs the categories to
        // load. This test passes as long as nothing throws once the failing search returns.
        screen = Harness.start(MainActivity.class, new Intent(Harness.context(), MainActivity.class));
        search(screen.get(), "金融");
        Harness.leave(screen);
        waitUntil(Harness::settled);
    }

    @Test
    public void rediagnoseResetsTheFormAndANewDiagnosisReplacesTheTrialPlan() {
        MainActivity main = home();
        pickMajor(main, "文学门类", "中国语言文学类", "汉语言文学");
        main.findViewById(R.id.radio_provincial).performClick();
        ((SeekBar) main.findViewById(R.id.seek_bar_hours)).setProgress(8);
        submit(main);
        ScrollView scroll = (ScrollView) main.findViewById(R.id.layout_diagnosis_form).getParent().getParent();
        assertTrue(scroll.getScrollY() > 0);

        main.findViewById(R.id.btn_rediagnosis).performClick();
        // One second of looper time lets the reset's posted and delayed work finish, including the
        // scroll back to the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("已重置诊断表单，可以重新填写信息", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_diagnosis_form).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_diagnosis_result).getVisibility());
        assertEquals(0, scroll.getScrollY());
        // Position 0 is the category spinner's first entry, so no category is selected.
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinner_major_category)).getSelectedItemPosition());
        assertTrue(((RadioButton) main.findViewById(R.id.radio_national)).isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.layout_province).getVisibility());
        assertEquals("5小时", texts(main, R.id.text_hours_display));
        assertEquals(LocalDate.now().plusYears(1).toString(), texts(main, R.id.edit_text_exam_date));

        pickMajor(main, "经济学门类", "经济学类", "经济学");
        submit(main);
        assertEquals("经济学", stored().get("majorBackground").getAsString());
        // The new diagnosis replaced the old one, and its trial plan replaced the old plan and tasks.
        assertEquals(6, trialTaskDates().size());
    }

    @Test
    public void newUserGetsTheFormAndItsRefusals() {
        MainActivity main = home();
        // No diagnosis yet (404): the form stays, without a message.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_diagnosis_form).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_diagnosis_result).getVisibility());
        // No toast at all is expected when the user has no diagnosis, because that case shows no
        // message.
        assertNull(ShadowToast.getLatestToast());

        main.findViewById(R.id.btn_submit_diagnosis).performClick();
        assertEquals("请选择专业", ShadowToast.getTextOfLatestToast());

        pickMajor(main, "工学门类", "电子信息类", "通信工程");
        // Scoped to layout_exam_date, because an unscoped lookup would hit the search field's icon
        // first.
        main.findViewById(R.id.layout_exam_date).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate past = LocalDate.now().minusDays(1);
        picker.updateDate(past.getYear(), past.getMonthValue() - 1, past.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        main.findViewById(R.id.btn_submit_diagnosis).performClick();
        assertEquals("考试日期不能是过去的日期", ShadowToast.getTextOfLatestToast());
        // Idling first lets any request the rejected submit might have started finish, so the
        // absence check below means something.
        Harness.idle();
        Store s = Harness.server().store();
        synchronized (s) {
            assertFalse(s.diagnoses.containsKey(user.getId()));
        }
    }
}
