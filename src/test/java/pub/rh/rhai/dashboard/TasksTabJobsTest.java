/*
 * Robolectric tests of the dashboard's tasks tab, run against the Harness server and its Store.
 * Before each test the Harness is reset and a fresh user is signed in and diagnosed, so each test
 * starts from a trial plan with two tasks today. A test opens the tab through tab(), drives
 * buttons, chips and dialogs, and then checks both the shown text and the Store's records. Every
 * read or edit of the Store holds the Store's lock, and list rows are read through card(), which
 * lets the list lay out first.
 */
package pub.rh.rhai.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.rh.rhai.Harness.awaitStarted;
import static pub.rh.rhai.Harness.context;
import static pub.rh.rhai.Harness.follow;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.mine;
import static pub.rh.rhai.Harness.nextStarted;
import static pub.rh.rhai.Harness.runClockUntil;
import static pub.rh.rhai.Harness.str;
import static pub.rh.rhai.Harness.texts;
import static pub.rh.rhai.Harness.waitUntil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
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
import pub.rh.rhai.model.User;
import pub.rh.rhai.ui.auth.LoginActivity;
import pub.rh.rhai.ui.dashboard.DashboardViewModel;
import pub.rh.rhai.ui.home.HomeFragment;
import pub.rh.rhai.ui.learningresource.LearningMaterialActivity;
import pub.rh.rhai.ui.learningresource.LearningMaterialDetailActivity;
import pub.rh.rhai.ui.learningresource.MicroCourseActivity;
import pub.rh.rhai.ui.learningresource.MicroCourseDetailActivity;
import pub.rh.rhai.ui.learningresource.QuestionBankActivity;
import pub.rh.rhai.ui.learningresource.QuestionPracticeActivity;
import pub.rh.rhai.ui.payment.PaymentActivity;
import pub.rh.rhai.ui.weeklyreport.WeeklyReportActivity;
import pub.rh.rhai.ui.wrongquestion.WrongQuestionActivity;
import pub.rh.rhai.util.SharedPreferencesUtil;

/**
 * J13-J18 on the tasks tab, for a user whose diagnosis gave a trial plan (two tasks today: study, then practice).
 * A tall screen lets the list lay out both cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class TasksTabJobsTest {
    /**
     * Set in setUp and used by today() to keep only this user's tasks, since the Store holds every
     * user's records.
     */
    private User user;

    @Before
    public void setUp() throws IOException {
        // The reset must come first, so the sign-in and diagnosis below see no users, tasks or
        // reminders left by an earlier test.
        Harness.reset();
        user = Harness.signIn();
        // This diagnosis is what gives the user the trial plan and today's two tasks that every
        // test relies on.
        Harness.diagnose("国考", null);
    }

    /** The tasks tab once its requests (tasks, diagnosis, plan checks, reminders) have been answered. */
    private static MainActivity tab() {
        // The navigateToDashboard extra makes MainActivity open on the tasks tab rather than its
        // start tab.
        MainActivity main = launch(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("navigateToDashboard", true));
        // The prompt banner turning visible shows the first replies have been bound, but other
        // requests may still be pending, hence settle().
        waitUntil(() -> main.findViewById(R.id.btn_prompt).getVisibility() == View.VISIBLE);
        settle();
        return main;
    }

    /** Waits for the replies still on their way (the tab's requests overlap), and lets the list lay its rows out. */
    private static void settle() {
        // The clock moves in 20 ms steps until the Harness reports no reply in flight, so the
        // views reflect every answer before asserting.
        runClockUntil(Duration.ofMillis(20), Harness::settled);
    }

    /**
     * Idling the main looper for 50 ms lets the RecyclerView run a layout pass first, since
     * findViewHolderForAdapterPosition returns null for a row with no view yet, which would throw
     * here.
     */
    private static View card(MainActivity main, int i) {
        RecyclerView list = main.findViewById(R.id.recycler_view_tasks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // The count comes from the adapter, so rows hidden by a filter chip are not counted; each
        // card() call then idles before reading that row's title.
        int n = ((RecyclerView) main.findViewById(R.id.recycler_view_tasks)).getAdapter().getItemCount();
        for (int i = 0; i < n; i++) titles.add(texts(card(main, i), R.id.text_task_title));
        return titles;
    }

    /** The user's tasks dated today, as the stand-in keeps them. */
    private List<JsonObject> today() {
        // The Store is shared with the server's threads, so it is read under its lock, and each
        // task is deep-copied so later asserts see a snapshot that server writes cannot change.
        Store s = Harness.server().store();
        synchronized (s) {
            // taskDate is compared as an ISO date string with LocalDate.now(); the stream keeps
            // Store order, and the tests rely on index 0 being the study task and index 1 the
            // practice task.
            return s.tasks.stream().filter(t -> t.get("userId").getAsLong() == user.getId()
                    && LocalDate.now().toString().equals(t.get("taskDate").getAsString())).map(JsonObject::deepCopy).toList();
        }
    }

    /** The first item of one list of the task's resources JSON. */
    private static JsonObject resource(JsonObject task, String list) {
        // resources is stored as a JSON string, not an object, so it is parsed first; an absent or
        // empty list would make this throw rather than return null.
        return JsonParser.parseString(str(task, "resources")).getAsJsonObject().getAsJsonArray(list).get(0).getAsJsonObject();
    }

    @Test
    public void todaysTasksWithSummaryAndFilterChips() {
        MainActivity main = tab();
        List<JsonObject> tasks = today();
        // The counts are study, practice, review and exam; with one study and one practice task,
        // none done, this reads 2 in all, 1|1|0|0, 0 completed.
        String summary = "今日共 2 项（学习 1｜练习 1｜复盘 0｜模拟 0），已完成 0 项";
        assertEquals(summary, texts(main, R.id.text_task_summary));
        assertEquals(List.of(str(tasks.get(0), "taskTitle"), str(tasks.get(1), "taskTitle")), titles(main));
        assertEquals("练习", texts(card(main, 1), R.id.text_task_type));

        // The practice chip keeps only the second task; the review chip below matches neither,
        // which shows the empty-state text in place of rows.
        main.findViewById(R.id.chip_filter_practice).performClick();
        assertEquals(List.of(str(tasks.get(1), "taskTitle")), titles(main));
        main.findViewById(R.id.chip_filter_review).performClick();
        assertEquals(List.of(), titles(main));
        TextView empty = main.findViewById(R.id.text_no_tasks);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("当前分类暂无任务安排", empty.getText().toString());
        // The summary counts every task, whichever chip is checked.
        assertEquals(summary, texts(main, R.id.text_task_summary));
        // Returning to the all chip must bring both rows back and hide the empty text again.
        main.findViewById(R.id.chip_filter_all).performClick();
        assertEquals(2, titles(main).size());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void detailCompleteAndFeedback() {
        MainActivity main = tab();
        JsonObject study = today().get(0);
        card(main, 0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(str(study, "taskTitle"), texts(detail, R.id.text_task_title));
        assertEquals("任务类型: 学习 预计时间: 90分钟 难度: 中等", texts(detail,
                R.id.text_task_type, R.id.text_estimated_time, R.id.text_difficulty));
        // Completing from the detail dialog opens a confirm dialog; idling lets it show before
        // ShadowDialog is asked for the latest one.
        detail.findViewById(R.id.btn_complete_task).performClick();
        Harness.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText minutes = confirm.findViewById(R.id.input_actual_minutes);
        // The minutes field is prefilled with the task's 90-minute estimate; 75 is entered so the
        // Store record can be told apart from the estimate.
        assertEquals("90", minutes.getText().toString());
        minutes.setText("75");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "已完成".equals(texts(card(main, 0), R.id.text_task_status)));
        assertEquals("任务完成！", ShadowToast.getTextOfLatestToast());
        // Once completed, the card's own complete button is disabled, so a task cannot be
        // completed twice from the list.
        assertFalse(card(main, 0).findViewById(R.id.btn_complete).isEnabled());
        assertTrue(texts(main, R.id.text_task_summary).endsWith("已完成 1 项"));
        JsonObject done = today().get(0);
        // Status and minutes are joined into one string so a single assertion checks both fields.
        assertEquals("COMPLETED 75", str(done, "status") + " " + str(done, "actualMinutes"));
        assertTrue(done.has("completedAt"));
        Store s = Harness.server().store();
        synchronized (s) {
            JsonObject plan = s.plans.stream().filter(p -> p.get("id").equals(study.get("planId"))).findFirst().get();
            // After one completed task the plan's completion rate is one sixth, as a percentage,
            // while completedDays stays 0 because today's practice task is still pending.
            assertEquals(100.0 / 6, plan.get("completionRate").getAsDouble(), 1e-9);
            assertEquals(0, plan.get("completedDays").getAsInt());
        }

        // Feedback on the practice task, each choice in turn; the dialog starts from the last one given.
        feedback(main, R.id.radio_feedback_just, R.id.radio_feedback_hard, "太难了");
        // After the "too hard" choice the card shows the adjustment flag, and its description
        // gains the server's adjustment summary.
        assertEquals("已调参·太难", texts(card(main, 1), R.id.text_adjustment_flag));
        // The expected numbers follow 90 × 1.2 = 108 minutes with difficulty lowered by one; the
        // later "too easy" step gives 108 × 0.8 = 86.4, shown as 86, with difficulty raised back
        // to 3.
        String summary = "根据反馈「太难」：难度 3→2，时长 90→108 分钟";
        assertTrue(texts(card(main, 1), R.id.text_task_description).endsWith("\n调整提示：" + summary));
        // Tapping the flag repeats the full adjustment summary as a toast.
        card(main, 1).findViewById(R.id.text_adjustment_flag).performClick();
        assertEquals(summary, ShadowToast.getTextOfLatestToast());
        // The preset expected here is "hard", which shows the dialog starts from the last feedback
        // given, not from a fixed default.
        feedback(main, R.id.radio_feedback_hard, R.id.radio_feedback_easy, "");
        assertEquals("已调参·太简单", texts(card(main, 1), R.id.text_adjustment_flag));
        assertTrue(texts(card(main, 1), R.id.text_task_description).endsWith("难度 2→3，时长 108→86 分钟"));
        // A "just right" choice keeps difficulty 3 and 86 minutes unchanged, and the description
        // says so.
        feedback(main, R.id.radio_feedback_easy, R.id.radio_feedback_just, "");
        assertEquals("已调参·刚好", texts(card(main, 1), R.id.text_adjustment_flag));
        assertTrue(texts(card(main, 1), R.id.text_task_description).endsWith("「刚好」：难度 3、时长 86 分钟保持不变"));
        // The Store must agree with the card: last feedback type, difficulty and estimate after
        // all three rounds.
        assertEquals("JUST_RIGHT 3 86", str(today().get(1), "lastFeedbackType") + " "
                + str(today().get(1), "difficultyLevel") + " " + str(today().get(1), "estimatedMinutes"));
    }

    /** Opens the practice card's feedback dialog, checks its preset choice, picks one and submits. */
    private static void feedback(MainActivity main, int preset, int choice, String comment) {
        card(main, 1).findViewById(R.id.btn_feedback).performClick();
        Harness.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The radio group's checked id is the preset this round expects, given by the caller from
        // the previous round's choice.
        assertEquals(preset, ((RadioGroup) dialog.findViewById(R.id.radio_feedback_type)).getCheckedRadioButtonId());
        dialog.findViewById(choice).performClick();
        ((EditText) dialog.findViewById(R.id.input_feedback_comment)).setText(comment);
        // Clearing toasts first matters because every round's success toast has the same text;
        // without it the wait below would match the previous round's toast at once.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "反馈提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Settling lets the list rebind the card with the adjusted task before the caller reads
        // it.
        settle();
    }

    @Test
    public void completeChecksTheMinutes() {
        MainActivity main = tab();
        card(main, 0).findViewById(R.id.btn_complete).performClick();
        Harness.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText minutes = confirm.findViewById(R.id.input_actual_minutes);
        // Each pair is an input and the toast expected for it: a negative value, one minute over
        // 24 hours (1441 > 1440), and text that is not a number.
        String[][] refused = {{"-5", "实际用时不能为负数"}, {"1441", "实际用时不能超过1440分钟（24小时）"}, {"abc", "请输入有效的数字"}};
        for (String[] c : refused) {
            minutes.setText(c[0]);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // A refused value keeps the dialog open, so the same dialog is reused for the next
            // case.
            assertTrue(confirm.isShowing());
        }
        settle();
        // None of the refused values reached the server: after settling, the task is still
        // pending.
        assertEquals("PENDING", str(today().get(0), "status"));
        // A blank field sends no minutes: the estimate is recorded.
        minutes.setText("");
        // A blank field is accepted and closes the dialog at once.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(confirm.isShowing());
        waitUntil(() -> "已完成".equals(texts(card(main, 0), R.id.text_task_status)));
        // With no minutes sent, the server records the 90-minute estimate as the actual time.
        assertEquals("90", str(today().get(0), "actualMinutes"));
    }

    @Test
    public void summaryCountsUntypedAsStudyAndCompletedTasks() {
        // The Store is edited before the tab opens, so its first load already sees these changes.
        Store s = Harness.server().store();
        synchronized (s) {
            List<JsonObject> mine = mine(s.tasks, user);
            // The first task loses its type and is marked done, and the second is made an exam;
            // the summary then counts the untyped task as study.
            mine.get(0).remove("taskType");
            mine.get(0).addProperty("status", "COMPLETED");
            mine.get(1).addProperty("taskType", "EXAM");
        }
        MainActivity main = tab();
        assertEquals("今日共 2 项（学习 1｜练习 0｜复盘 0｜模拟 1），已完成 1 项", texts(main, R.id.text_task_summary));
        main.findViewById(R.id.chip_filter_study).performClick();
        assertEquals(List.of(str(today().get(0), "taskTitle")), titles(main));
        main.findViewById(R.id.chip_filter_exam).performClick();
        // An exam card's primary action label differs from the study and practice labels seen
        // elsewhere.
        assertEquals("开始模拟", texts(card(main, 0), R.id.btn_primary_action));
    }

    @Test
    public void resourcesOpenByBoundIdDeeplinkOrGetOrGenerate() {
        MainActivity main = tab();
        JsonObject task = today().get(0), video = resource(task, "videos"), article = resource(task, "articles"),
                practice = resource(task, "practice");
        // The resource chips are added in order video, article, practice, each with a type prefix;
        // the practice chip also shows its question count.
        ViewGroup chips = card(main, 0).findViewById(R.id.layout_resource_links);
        assertEquals("[视频] " + str(video, "title"), ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("[文章] " + str(article, "title"), ((TextView) chips.getChildAt(1)).getText().toString());
        assertEquals("[练习] " + str(practice, "title") + " · 15题", ((TextView) chips.getChildAt(2)).getText().toString());

        // A video bound to a MICRO_COURSE resource opens the course detail screen with that
        // resource's id as courseId.
        assertEquals("MICRO_COURSE", str(video, "resourceType"));
        chips.getChildAt(0).performClick();
        assertEquals(video.get("resourceId").getAsLong(), nextStarted(MicroCourseDetailActivity.class).getLongExtra("courseId", -1));
        chips.getChildAt(1).performClick();
        // The article opens through its deeplink, which must end with the materialId passed to the
        // detail screen.
        assertEquals(str(article, "deeplink"), "rhai://learning-material/"
                + nextStarted(LearningMaterialDetailActivity.class).getLongExtra("materialId", -1));

        // The practice item is unbound: get-or-generate answers with the chapter bank of the task's module.
        TextView go = card(main, 1).findViewById(R.id.btn_primary_action);
        assertEquals("去练习", go.getText().toString());
        go.performClick();
        // awaitStarted is used here because the practice screen starts only after the
        // get-or-generate request returns.
        Intent intent = awaitStarted(QuestionPracticeActivity.class);
        Store s = Harness.server().store();
        synchronized (s) {
            // The bank is looked up in the Store by the id the intent carries, and must be a
            // chapter bank whose chapter begins the practice item's title.
            JsonObject bank = s.banks.stream().filter(b -> b.get("id").getAsLong() == intent.getLongExtra("bankId", -1)).findFirst().get();
            assertEquals("CHAPTER", str(bank, "bankType"));
            assertTrue(str(practice, "title").startsWith(str(bank, "chapter")));
            assertEquals(str(bank, "bankName"), intent.getStringExtra("bankName"));
        }
    }

    @Test
    public void remindersBadgeListAndMarkRead() {
        MainActivity main = tab();
        TextView badge = main.findViewById(R.id.badge_reminder_count);
        // The badge shows the unread reminder count from the tab's reminder request, two at the
        // start.
        assertEquals("2", badge.getText().toString());
        main.findViewById(R.id.btn_reminders).performClick();
        // The reminder button first shows a loading dialog; waiting until a different dialog is
        // the latest means the list has replaced it.
        android.app.AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != loading);
        android.app.AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        JsonObject study = today().get(0);
        assertEquals(2, shadowOf(list).getItems().length);
        assertEquals("今日任务待完成\n" + str(study, "taskTitle") + "（09:00-10:30）", shadowOf(list).getItems()[0].toString());
        // Picking an item opens that reminder's own dialog and marks it read, which lowers the
        // badge from 2 to 1.
        shadowOf(list).clickOnItem(0);
        android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("今日任务待完成", shadowOf(shown).getTitle().toString());
        waitUntil(() -> "1".equals(badge.getText().toString()));
        Store s = Harness.server().store();
        synchronized (s) {
            // The read flag must also be stored on the reminder tied to the study task.
            assertTrue(s.reminders.stream().anyMatch(m -> m.get("taskId").equals(study.get("id")) && m.get("isRead").getAsBoolean()));
        }
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        MainActivity main = tab();
        main.findViewById(R.id.btn_wrong_questions).performClick();
        // follow checks that the named screen was started after each shortcut tap.
        follow(WrongQuestionActivity.class);
        main.findViewById(R.id.btn_weekly_report).performClick();
        follow(WeeklyReportActivity.class);
        main.findViewById(R.id.btn_micro_course).performClick();
        follow(MicroCourseActivity.class);
        main.findViewById(R.id.btn_question_bank).performClick();
        follow(QuestionBankActivity.class);
        main.findViewById(R.id.btn_learning_material).performClick();
        follow(LearningMaterialActivity.class);
        // A trial plan is not a full plan: no "my study plan" shortcut.
        assertEquals(View.GONE, main.findViewById(R.id.btn_my_study_plan).getVisibility());
    }

    @Test
    public void promptLeadsToPaymentOrDiagnosis() {
        MainActivity main = tab();
        TextView banner = main.findViewById(R.id.btn_prompt);
        // With a trial plan in place, the banner invites an upgrade to the full plan.
        assertEquals("体验进行中 · 开通完整计划排到考前", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, titles(main).size());
        banner.performClick();
        Intent pay = awaitStarted(PaymentActivity.class);
        // The payment screen is told its source and product, and receives the diagnosis score
        // below.
        assertEquals("dashboard FULL_PLAN", pay.getStringExtra("from") + " " + pay.getStringExtra("productType"));
        Store s = Harness.server().store();
        synchronized (s) {
            assertEquals(s.diagnoses.get(user.getId()).get("competitivenessScore").getAsInt(), pay.getIntExtra("score", -1));
            // Without a plan the banner still offers the full plan.
            s.plans.removeIf(p -> p.get("userId").getAsLong() == user.getId());
        }
        // A new tab() opens a fresh MainActivity, so the banner text reflects the plan just
        // removed from the Store.
        assertEquals("开通完整计划，把今日路径排到考前", texts(tab(), R.id.btn_prompt));

        // A user without a diagnosis is sent to the home tab's form.
        Harness.signIn();
        // The activity is built by hand rather than with launch() so its controller can later
        // deliver a new intent to the same activity.
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("navigateToDashboard", true)).setup();
        TextView prompt = other.get().findViewById(R.id.btn_prompt);
        // For the user just signed in, who has no diagnosis, the banner asks for a diagnosis
        // instead of offering payment.
        waitUntil(() -> "请先进行智能备考诊断".equals(prompt.getText().toString()));
        prompt.performClick();
        Intent back = nextStarted(MainActivity.class);
        assertTrue(back.getBooleanExtra("navigateToDiagnosis", false));
        // Delivering the returned intent to the same activity and running pending fragment
        // transactions lets the navigation to the home tab take effect before the check.
        other.newIntent(back);
        other.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(other.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main) instanceof HomeFragment);
    }

    @Test
    public void unreachableServerSendsTheUserToLogin() throws IOException {
        MainActivity main = tab();
        // With the server cut off, the refresh fails; the activity finishes, shows the network
        // toast and opens login.
        Harness.cutOff();
        main.findViewById(R.id.btn_refresh).performClick();
        waitUntil(main::isFinishing);
        assertEquals("网络连接失败，请检查网络！", ShadowToast.getTextOfLatestToast());
        Intent login = nextStarted(LoginActivity.class);
        // The login screen is told it follows a logout, and the stored login state is cleared.
        assertTrue(login.getBooleanExtra("from_logout", false));
        assertFalse(SharedPreferencesUtil.isLoggedIn(main));
    }

    @Test
    public void unreachableFeedbackSendsTheUserToLoginOnce() throws IOException {
        MainActivity main = tab();
        card(main, 1).findViewById(R.id.btn_feedback).performClick();
        // The feedback dialog is shown before the cut-off, so only its submit request fails.
        Harness.idle();
        Harness.cutOff();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A failed feedback submit sends the user to login in the same way as a failed refresh.
        waitUntil(main::isFinishing);
        nextStarted(LoginActivity.class);
        // The redirect was a one-off: an observer of the tab's model that attaches later is not sent again.
        Fragment tasks = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // A ViewModelProvider on the tab fragment returns the model already in use, whose redirect
        // flag must now read false so a new observer does not redirect again.
        assertEquals(false, new ViewModelProvider(tasks).get(DashboardViewModel.class).getShouldRedirectToLogin().getValue());
    }
}
