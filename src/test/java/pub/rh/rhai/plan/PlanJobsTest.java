/*
 * Robolectric tests that drive the study-plan screens against the in-process Store that Harness
 * resets, then check the views and the stored plans and tasks. Each test seeds server state
 * through the harness: diagnose() makes a diagnosis, order() and pay() grant the full plan, and
 * direct edits are made to the store's lists. It then launches activities from the intents that
 * clicks start and waits with waitUntil or runClockUntil until the replies are shown. Store access
 * always happens inside synchronized (store), both for reads and, in the last test, to hold a
 * screen in place until it has been left. The row() helper idles the main looper before every view
 * lookup, so most assertions depend on layout having run.
 */
package pub.rh.rhai.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.rh.rhai.Harness.awaitStarted;
import static pub.rh.rhai.Harness.context;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.nextStarted;
import static pub.rh.rhai.Harness.runClockUntil;
import static pub.rh.rhai.Harness.str;
import static pub.rh.rhai.Harness.waitUntil;
import static pub.rh.rhai.Harness.auth;
import static pub.rh.rhai.Harness.diagnose;
import static pub.rh.rhai.Harness.texts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.OrderApi;
import backend.Store;
import pub.rh.rhai.Harness;
import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.ui.learningresource.MicroCourseDetailActivity;
import pub.rh.rhai.ui.learningresource.QuestionBankActivity;
import pub.rh.rhai.ui.payment.PaymentActivity;
import pub.rh.rhai.ui.plan.ModulePriorityActivity;
import pub.rh.rhai.ui.plan.ModulePriorityAdapter;
import pub.rh.rhai.ui.plan.StudyPlanDetailActivity;
import pub.rh.rhai.ui.plan.StudyPlanListActivity;
import pub.rh.rhai.ui.plan.ThreeDayPlanActivity;

/** J19-J21: plan list and the wait after payment, plan detail, module priority and today's focus, three-day plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PlanJobsTest {
    /** The detail's label of the chosen day. */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy年MM月dd日 EEEE", Locale.SIMPLIFIED_CHINESE);
    /**
     * Shared with Harness; every read or edit in this class happens under its monitor, and the
     * last test holds that lock to decide when replies reach a screen.
     */
    private Store store;
    /**
     * The user signed in by setUp; plan() and the removeIf filter match plans by this id, and it
     * is not updated when a test signs in a second user.
     */
    private User user;

    @Before
    public void setUp() {
        // Reset comes first so the sign-in below and every later helper work on the same fresh
        // Store instance kept in the field.
        store = Harness.reset().store();
        user = Harness.signIn();
    }

    /**
     * Walks the list from no diagnosis, to a diagnosis with no plan, to a trial plan and its
     * detail screen.
     */
    @Test
    public void planListPromptsThenTrialPlanDetailByDay() throws IOException {
        TextView prompt = launch(StudyPlanListActivity.class).findViewById(R.id.text_prompt);
        waitUntil(() -> "请先进行智能备考诊断".equals(prompt.getText().toString()));
        prompt.performClick();
        // Robolectric does not run started activities, so nextStarted only hands back the intent;
        // the flag is what tells MainActivity to open the diagnosis page.
        assertTrue(nextStarted(MainActivity.class).getBooleanExtra("navigateToDiagnosis", false));

        // A diagnosis but no plan at all: the list asks to unlock the full plan and leads to payment.
        diagnose("国考", null);
        // Only this user's plans are removed, so the list finds a diagnosis but no plan of any
        // type.
        synchronized (store) {
            store.plans.removeIf(p -> p.get("userId").getAsLong() == user.getId());
        }
        StudyPlanListActivity list = launch(StudyPlanListActivity.class);
        TextView unlock = list.findViewById(R.id.text_prompt);
        // onCreate and onResume each check diagnosis → full plan → list: both chains answered before the server changes.
        waitUntil(() -> "请先解锁完整计划".equals(unlock.getText().toString()) && Harness.settled());
        unlock.performClick();
        assertEquals("plan_list", awaitStarted(PaymentActivity.class).getStringExtra("from"));

        // A new diagnosis gives a trial plan; pulling to refresh shows it in place of the prompt.
        diagnose("国考", null);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        RecyclerView plans = list.findViewById(R.id.recycler_view_plans);
        // row() returns null until the RecyclerView has bound position 0, so the wait covers both
        // the adapter count and the layout.
        waitUntil(() -> plans.getAdapter().getItemCount() == 1 && row(plans, 0) != null && unlock.getVisibility() == View.GONE);
        // The trial plan runs from today to today plus 2, three days inclusive, and shows 0.0%
        // because no task is done yet.
        assertEquals("3天体验计划 免费体验 完成度: 0.0% " + LocalDate.now() + " 至 " + LocalDate.now().plusDays(2) + " 进行中",
                texts(row(plans, 0), R.id.text_plan_name, R.id.text_plan_type, R.id.text_progress, R.id.text_date_range, R.id.text_status));
        assertEquals(View.GONE, unlock.getVisibility());
        assertFalse(swipe.isRefreshing());

        // One of six tasks done; the detail opens on the first day with its two cards and their resources.
        List<JsonObject> tasks = tasks(id(plan("FREE_TRIAL")));
        // One of the trial's six tasks is completed, so the detail should show 1/6 = 16.7% while
        // the day count stays at 0 / 3.
        Harness.api().completeTask(auth(), id(tasks.get(0)), new ApiService.CompleteTaskRequest(60)).execute();
        row(plans, 0).performClick();
        // The detail is built from the intent the row click started, so the planId it reads comes
        // from the list's click handler.
        StudyPlanDetailActivity detail = launch(StudyPlanDetailActivity.class, nextStarted(StudyPlanDetailActivity.class));
        ViewGroup cards = detail.findViewById(R.id.layout_task_container);
        waitUntil(() -> cards.getChildCount() == 2);
        assertEquals("3天体验计划 16.7% 0 / 3 天 " + DAY.format(LocalDate.now()),
                texts(detail, R.id.text_plan_name, R.id.text_progress, R.id.text_days, R.id.text_selected_date));
        assertEquals(View.GONE, detail.findViewById(R.id.card_module_priority).getVisibility());
        // Tasks are stored two per day in order, so index 1 is the first day's second card and
        // index 5 is the third day's second card.
        assertEquals("练习 14:00 - 15:30 题量：15题 " + str(tasks.get(1), "taskTitle"),
                texts(cards.getChildAt(1), R.id.text_task_type, R.id.text_time_range, R.id.text_question_count, R.id.text_task_title));
        ViewGroup chips = cards.getChildAt(0).findViewById(R.id.layout_resource_links);
        assertTrue(((TextView) chips.getChildAt(0)).getText().toString().startsWith("[视频] "));
        chips.getChildAt(0).performClick();
        // The first chip of the first card is a video resource and must open a course detail with
        // a real (positive) courseId.
        assertTrue(nextStarted(MicroCourseDetailActivity.class).getLongExtra("courseId", -1) > 0);

        // Picking the third day on the calendar shows that day's tasks.
        LocalDate third = LocalDate.now().plusDays(2);
        // CalendarView offers no public way to fire its listener, so the listener is read from the
        // delegate by reflection. The month argument is zero-based, hence getMonthValue() - 1.
        CalendarView calendar = detail.findViewById(R.id.calendar_view);
        ((CalendarView.OnDateChangeListener) ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"),
                "mOnDateChangeListener")).onSelectedDayChange(calendar, third.getYear(), third.getMonthValue() - 1, third.getDayOfMonth());
        assertEquals(DAY.format(third), texts(detail, R.id.text_selected_date));
        // The third day's second task is index 5 under the two-per-day layout.
        assertEquals("复盘 " + str(tasks.get(5), "taskTitle"), texts(cards.getChildAt(1), R.id.text_task_type, R.id.text_task_title));
    }

    /**
     * Checks that a list opened with justPaid keeps waiting until the full plan exists, then shows
     * it above the trial.
     */
    @Test
    public void afterPaymentListWaitsForFullPlanWithTodaysFocus() throws Exception {
        // The weak areas come back comma-separated; the first becomes today's focus and all of
        // them, joined by " · ", the priority modules.
        List<String> weak = List.of(diagnose("国考", null).getWeakAreas().split(","));
        // The order is created but left unpaid, so the list opens while no full plan exists yet.
        String orderNo = order();
        StudyPlanListActivity list = launch(StudyPlanListActivity.class,
                new Intent(context(), StudyPlanListActivity.class).putExtra("justPaid", true));
        TextView prompt = list.findViewById(R.id.text_prompt);
        RecyclerView plans = list.findViewById(R.id.recycler_view_plans);
        waitUntil(() -> "完整计划正在生成中，请稍候...".equals(prompt.getText().toString()));
        // The list (the trial plan) loads meanwhile, in both chains; once all have answered, the wait stays.
        waitUntil(Harness::settled);
        // After every request has been answered the waiting state is still up: prompt and spinner
        // shown, list hidden.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, plans.getVisibility());

        // Paying only now means the list must discover the full plan through a later poll, not
        // through its first load.
        pay(orderNo);
        // Each chain left a poll: both find the full plan and reload the list.
        runClockUntil(Duration.ofMillis(500),
                () -> plans.getAdapter().getItemCount() == 2 && row(plans, 1) != null && Harness.settled());
        // Two rows: the new full plan first and the trial plan second, which now reports
        // completed.
        assertEquals("智能备考完整计划 完整计划 进行中", texts(row(plans, 0), R.id.text_plan_name, R.id.text_plan_type, R.id.text_status));
        assertEquals("已完成", texts(row(plans, 1), R.id.text_status));
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());

        row(plans, 0).performClick();
        StudyPlanDetailActivity detail = launch(StudyPlanDetailActivity.class, nextStarted(StudyPlanDetailActivity.class));
        waitUntil(() -> ((TextView) detail.findViewById(R.id.text_top_modules)).length() > 0);
        assertEquals("今日主攻：" + weak.get(0) + " 优先模块：" + String.join(" · ", weak),
                texts(detail, R.id.text_today_focus, R.id.text_top_modules));
        // totalDays is read from the stored plan, so the expected label follows whatever length
        // the server gave the plan.
        assertEquals("0 / " + str(plan("FULL_PLAN"), "totalDays") + " 天", texts(detail, R.id.text_days));
    }

    /**
     * Opens module priority from the detail, reorders and reweighs the modules, and checks how the
     * saved priorities re-plan the remaining tasks.
     */
    @Test
    public void modulePriorityFromPlanDetailReordersWeighsAndReplans() throws IOException {
        JsonObject plan = buyFullPlan();
        List<JsonObject> tasks = tasks(id(plan));
        // The module keys in stored order; the rows and today's focus both start in this order.
        List<String> all = modules(plan);
        Harness.api().completeTask(auth(), id(tasks.get(0)), new ApiService.CompleteTaskRequest(60)).execute();
        StudyPlanDetailActivity detail = launch(StudyPlanDetailActivity.class,
                new Intent(context(), StudyPlanDetailActivity.class).putExtra("planId", id(plan)));
        TextView focus = detail.findViewById(R.id.text_today_focus);
        waitUntil(() -> ("今日主攻：" + all.get(0)).equals(focus.getText().toString()));
        detail.findViewById(R.id.btn_adjust_priority).performClick();
        Intent open = nextStarted(ModulePriorityActivity.class);
        ModulePriorityActivity priority = launch(ModulePriorityActivity.class, open);
        // loaded waits for all six rows, so the column reads below see every row.
        RecyclerView rows = loaded(priority);
        assertEquals(all, column(rows, R.id.text_module_name));

        // A drag renumbers the rows; the suggested order puts the diagnosis's three first again (weight 3), the rest after.
        drag(rows, 3, 0);
        assertEquals(List.of(all.get(3), all.get(0), all.get(1), all.get(2), all.get(4), all.get(5)), column(rows, R.id.text_module_name));
        // Position labels follow the rows after each move instead of staying with a module.
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), column(rows, R.id.text_priority_index));
        priority.findViewById(R.id.btn_apply_suggested).performClick();
        assertEquals("已应用诊断建议排序", ShadowToast.getTextOfLatestToast());
        // Applying the suggestion restores the stored order, with the first three weighted 优先 and
        // the rest 正常.
        assertEquals(all, column(rows, R.id.text_module_name));
        assertEquals(List.of("优先", "优先", "优先", "正常", "正常", "正常"), column(rows, R.id.chip_weight));

        // The weight chip cycles 优先 → 正常 → 延后 → 暂不学 → 优先.
        List<String> cycle = new ArrayList<>();
        // Four taps bring the chip back to 优先, so the collected labels cover the whole cycle once.
        for (int i = 0; i < 4; i++) cycle.add(tapWeight(rows, 0));
        assertEquals(List.of("正常", "延后", "暂不学", "优先"), cycle);
        // From 优先, three more taps leave a on 暂不学; two taps move b from 优先 through 正常 to 延后. The
        // end state is a 暂不学, b 延后, c 优先 and d, e, f 正常.
        for (int i = 0; i < 3; i++) tapWeight(rows, 0);
        for (int i = 0; i < 2; i++) tapWeight(rows, 1);
        priority.findViewById(R.id.btn_save_regenerate).performClick();
        waitUntil(priority::isFinishing);
        assertEquals("已按新优先级重排今日起未完成任务", ShadowToast.getTextOfLatestToast());
        // The finished screen reports RESULT_OK, which the detail needs before it reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(priority).getResultCode());

        // From today c (优先) comes three times a round to d, e, f's once, b (延后) last, a (暂不学) never; the done task stays.
        String a = all.get(0), b = all.get(1), c = all.get(2), d = all.get(3), e = all.get(4), f = all.get(5);
        // Tasks are read again because the save rewrote them in the store.
        tasks = tasks(id(plan));
        // The task completed before the change keeps its module a and its COMPLETED status.
        assertEquals(a + " · 精讲学习 COMPLETED", str(tasks.get(0), "taskTitle") + " " + str(tasks.get(0), "status"));
        assertEquals(c + " · 专项练习", str(tasks.get(1), "taskTitle"));
        List<String> mornings = new ArrayList<>();
        // With two tasks per day starting today, index 2*day is the first task of the day-th day
        // after today; the text before " · " is the module key.
        for (int day = 1; day <= 8; day++) mornings.add(str(tasks.get(2 * day), "taskTitle").split(" · ")[0]);
        assertEquals(List.of(d, e, f, c, c, b, c, d), mornings);
        // skip(1) leaves out the completed task, which still names a; no other task may mention a
        // in its title or description.
        assertFalse(tasks.stream().skip(1).anyMatch(t -> (str(t, "taskTitle") + str(t, "taskDescription")).contains(a)));

        // Handing the result to the detail by hand makes it reload the plan and today's focus.
        shadowOf(detail).receiveResult(open, Activity.RESULT_OK, null);
        waitUntil(() -> ("今日主攻：" + c).equals(focus.getText().toString()));
        // Top modules list c (优先) ahead of d and e (正常), following the new weights.
        assertEquals("优先模块：" + c + " · " + d + " · " + e, texts(detail, R.id.text_top_modules));
    }

    /**
     * The same priority screen opened from the dashboard's focus panel, and the panel and today's
     * tasks following the re-plan.
     */
    @Test
    public void tasksTabFocusPanelOpensPriorityAndFollowsIt() throws IOException {
        JsonObject plan = buyFullPlan();
        List<String> all = modules(plan);
        // The extra sends MainActivity to the dashboard tab that holds the focus panel.
        MainActivity main = launch(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("navigateToDashboard", true));
        TextView focus = main.findViewById(R.id.text_today_focus);
        // The tab's other requests (today's tasks twice, reminders, plan checks) answered before the re-plan.
        waitUntil(() -> main.findViewById(R.id.layout_today_focus).getVisibility() == View.VISIBLE
                && ("今日主攻：" + all.get(0)).equals(focus.getText().toString()) && Harness.settled());
        main.findViewById(R.id.btn_adjust_module_priority).performClick();
        Intent open = nextStarted(ModulePriorityActivity.class);
        // The panel passes the current full plan's id to the priority screen.
        assertEquals(id(plan), open.getLongExtra("planId", -1));
        ModulePriorityActivity priority = launch(ModulePriorityActivity.class, open);
        // Five steps move f from the last row to the top.
        drag(loaded(priority), 5, 0);
        priority.findViewById(R.id.btn_save_regenerate).performClick();
        waitUntil(priority::isFinishing);

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        waitUntil(() -> ("今日主攻：" + all.get(5)).equals(focus.getText().toString()));
        RecyclerView today = main.findViewById(R.id.recycler_view_tasks);
        // Today's first task becomes f's lesson once the re-plan has been loaded.
        waitUntil(() -> row(today, 0) != null && (all.get(5) + " · 精讲学习").equals(texts(row(today, 0), R.id.text_task_title)));
    }

    /**
     * Refuses a save that leaves no module to learn, and refuses the screen to a user who does not
     * own the plan.
     */
    @Test
    public void priorityKeepsAModuleAndIsTheOwnersOnly() throws IOException {
        // Every module set to 暂不学: nothing is left to plan, so the save is refused and the screen stays.
        long planId = id(buyFullPlan());
        ModulePriorityActivity priority = launch(ModulePriorityActivity.class,
                new Intent(context(), ModulePriorityActivity.class).putExtra("planId", planId));
        RecyclerView rows = loaded(priority);
        // Rows 0–2 start at 优先 and need three taps to reach 暂不学; rows 3–5 start at 正常 and need
        // two.
        for (int i = 0; i < 6; i++) for (int taps = i < 3 ? 3 : 2; taps > 0; taps--) tapWeight(rows, i);
        assertEquals(List.of("暂不学"), column(rows, R.id.chip_weight).stream().distinct().toList());
        priority.findViewById(R.id.btn_save_regenerate).performClick();
        waitUntil(() -> "请至少保留一个要学习的模块".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(priority.isFinishing());

        // A second sign-in switches the session to another user, who then asks for the first
        // user's plan id.
        Harness.signIn();
        launch(ModulePriorityActivity.class, new Intent(context(), ModulePriorityActivity.class).putExtra("planId", planId));
        waitUntil(() -> "无权查看其他用户的学习计划".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the diagnosis's three-day plan from the home card and checks its task toggling, stored
     * progress, sharing and reset.
     */
    @Test
    public void threeDayPlanFromHomeCardKeepsProgress() throws IOException {
        UserDiagnosis d = diagnose("国考", null);
        MainActivity main = launch(MainActivity.class);
        // The card is visible in the layout before any reply; the diagnosis shows the result and sets the card's click.
        waitUntil(() -> main.findViewById(R.id.layout_diagnosis_result).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.card_three_day_plan).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.card_three_day_plan).performClick();
        Intent open = nextStarted(ThreeDayPlanActivity.class);
        // The intent carries the diagnosis's raw three-day plan JSON, which the page renders
        // without asking the server.
        assertEquals(d.getThreeDayPlan(), open.getStringExtra("threeDayPlan"));
        ThreeDayPlanActivity page = launch(ThreeDayPlanActivity.class, open);
        ViewGroup days = page.findViewById(R.id.layout_plan_container);
        String morning = str(JsonParser.parseString(d.getThreeDayPlan()).getAsJsonObject().getAsJsonObject("day1"), "morning");
        // The container holds a header then two task cards per day: children 0, 3 and 6 are
        // headers, 1, 4 and 7 are mornings, and 2, 5 and 8 are afternoons.
        assertEquals("第一天 (" + LocalDate.now() + ")", ((TextView) days.getChildAt(0)).getText().toString());
        assertEquals("学习 09:00 - 10:30 " + morning, texts(days.getChildAt(1), R.id.text_task_type, R.id.text_time_range, R.id.text_task_title));
        assertEquals("练习 题量：15题", texts(days.getChildAt(2), R.id.text_task_type, R.id.text_question_count));
        assertEquals("0/6 (0%)", texts(page, R.id.text_progress));

        // A tap marks a task done (task_day<N>_<morning|afternoon>), a second tap undoes it.
        SharedPreferences progress = page.getSharedPreferences("three_day_plan_progress", Context.MODE_PRIVATE);
        // The toggle sequence is done, undone, then done again, so the final state must match the
        // toast and the stored flags.
        days.getChildAt(1).performClick();
        assertEquals("任务已完成！", ShadowToast.getTextOfLatestToast());
        days.getChildAt(1).performClick();
        // The default true makes this fail if the key was removed instead of being set to false.
        assertFalse(progress.getBoolean("task_day1_morning", true));
        days.getChildAt(1).performClick();
        // Child 8 is the third day's afternoon, giving two of six tasks done.
        days.getChildAt(8).performClick();
        assertTrue(progress.getBoolean("task_day1_morning", false) && progress.getBoolean("task_day3_afternoon", false));
        // 2/6 is shown as 33%.
        assertEquals("2/6 (33%)", texts(page, R.id.text_progress));
        // Completed cards are faded to alpha 0.6.
        assertEquals(0.6f, days.getChildAt(1).getAlpha(), 0.001);

        page.findViewById(R.id.btn_share).performClick();
        // Sharing starts a chooser whose wrapped intent carries the text listing tasks, with ✓ on
        // the completed ones, and ends with the progress.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("  上午：" + morning + " ✓\n") && shared.endsWith("完成进度：2/6"));

        page.findViewById(R.id.btn_reset).performClick();
        assertEquals("已重置进度", ShadowToast.getTextOfLatestToast());
        // Reset clears the whole progress preferences file, not just the two keys set here.
        assertTrue(progress.getAll().isEmpty());
        assertEquals("0/6 (0%)", texts(page, R.id.text_progress));
        page.findViewById(R.id.btn_go_question_bank).performClick();
        nextStarted(QuestionBankActivity.class);
    }

    /**
     * Leaves the plan screens while their requests are still pending and checks that late replies
     * raise no dialog or error.
     */
    @Test
    public void leavingPlanScreensBeforeTheirAnswersLeavesNoDialogOrCrash() throws IOException {
        UserDiagnosis d = diagnose("国考", null);
        // The full plan exists before any screen starts, so the detail has something to load.
        pay(order());
        Intent detail = new Intent(context(), StudyPlanDetailActivity.class).putExtra("planId", id(plan("FULL_PLAN")));
        // The stand-in answers only once the test lets go of its store: here the plan comes after the screen has gone.
        ActivityController<StudyPlanDetailActivity> screen;
        // The screen starts and is left while the lock is held, so no reply arrives while it is
        // alive.
        synchronized (store) {
            screen = Harness.start(StudyPlanDetailActivity.class, detail);
            Harness.leave(screen);
        }
        // Waiting until every call has answered lets the late replies reach the gone screen before
        // the next step.
        waitUntil(Harness::settled);
        // The plan is shown; its tasks and today's focus come after the screen has gone.
        synchronized (store) {
            screen = Harness.start(StudyPlanDetailActivity.class, detail);
        }
        // awaitReplies lets the first answer in; idling under the lock delivers it, and the
        // follow-up requests stay held until after leave.
        Harness.awaitReplies();
        synchronized (store) {
            Harness.idle();
            Harness.leave(screen);
        }
        waitUntil(Harness::settled);

        // The loading dialogs close with their screens.
        synchronized (store) {
            ActivityController<ModulePriorityActivity> priority = Harness.start(ModulePriorityActivity.class,
                    new Intent(context(), ModulePriorityActivity.class).putExtra("planId", id(plan("FULL_PLAN"))));
            // The loading dialog is up while the lock holds back the module list, and leaving the
            // screen must dismiss it.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            Harness.leave(priority);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        waitUntil(Harness::settled);
        ActivityController<ThreeDayPlanActivity> page = Harness.start(ThreeDayPlanActivity.class,
                new Intent(context(), ThreeDayPlanActivity.class).putExtra("threeDayPlan", d.getThreeDayPlan()));
        // Child 1 is the first day's morning card, whose first resource chip starts a load with a
        // dialog.
        ViewGroup chips = ((ViewGroup) page.get().findViewById(R.id.layout_plan_container)).getChildAt(1).findViewById(R.id.layout_resource_links);
        synchronized (store) {
            chips.getChildAt(0).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            Harness.leave(page);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        waitUntil(Harness::settled);
    }

    /** An unpaid full-plan order, as the payment page makes it. */
    private static String order() throws IOException {
        // Creates a FULL_PLAN order paid by ALIPAY and returns its order number; the order stays
        // unpaid until pay() is called.
        return Harness.api().createOrder(auth(), new ApiService.CreateOrderRequest("FULL_PLAN", "ALIPAY"))
                .execute().body().getData().getOrderNo();
    }

    /** Test code marks the order paid; the stand-in grants the full plan. */
    private void pay(String orderNo) {
        // Finds the order by number in the store and runs the paid handler on it under the lock;
        // get() throws if the number is unknown.
        synchronized (store) {
            OrderApi.onPaid(store, store.orders.stream().filter(o -> str(o, "orderNo").equals(orderNo)).findFirst().get());
        }
    }

    /**
     * Diagnosis first, then a paid order, so the full plan is generated from that diagnosis;
     * returns a copy of the stored plan.
     */
    private JsonObject buyFullPlan() throws IOException {
        diagnose("国考", null);
        pay(order());
        return plan("FULL_PLAN");
    }

    /**
     * Returns a deep copy of this user's first plan of the given type, so later store changes do
     * not alter it; throws when there is none.
     */
    private JsonObject plan(String type) {
        synchronized (store) {
            return store.plans.stream().filter(p -> p.get("userId").getAsLong() == user.getId()
                    && type.equals(str(p, "type"))).findFirst().get().deepCopy();
        }
    }

    /**
     * Returns deep copies of the plan's tasks in store order, which the tests read as two per day.
     */
    private List<JsonObject> tasks(long planId) {
        synchronized (store) {
            return store.tasks.stream().filter(t -> t.get("planId").getAsLong() == planId).map(JsonObject::deepCopy).toList();
        }
    }

    /**
     * Module keys in the order the plan stores them.
     */
    private static List<String> modules(JsonObject plan) {
        return plan.getAsJsonArray("modules").asList().stream().map(m -> str(m.getAsJsonObject(), "moduleKey")).toList();
    }

    /**
     * Waits for six adapter items and a bound last row, so every row can be read at once.
     */
    private static RecyclerView loaded(ModulePriorityActivity priority) {
        RecyclerView rows = priority.findViewById(R.id.recycler_modules);
        waitUntil(() -> rows.getAdapter().getItemCount() == 6 && row(rows, 5) != null);
        return rows;
    }

    /** Drags a row step by step as ItemTouchHelper does: one onMove per row passed. */
    private static void drag(RecyclerView rows, int from, int to) {
        // A fresh callback on the row adapter; each onMove swaps a row with its neighbour toward
        // the target, and no move is made when from equals to.
        ModulePriorityAdapter.TouchHelperCallback callback =
                new ModulePriorityAdapter.TouchHelperCallback((ModulePriorityAdapter) rows.getAdapter());
        for (int i = from; i != to; i += from > to ? -1 : 1) {
            callback.onMove(rows, rows.findViewHolderForAdapterPosition(i), rows.findViewHolderForAdapterPosition(from > to ? i - 1 : i + 1));
            // Called only to idle the looper, so the view holders at the new positions exist
            // before the next step.
            row(rows, 0);
        }
    }

    /** Taps the row's weight chip and returns the label it then shows. */
    private static String tapWeight(RecyclerView rows, int i) {
        // The row is looked up again after the click so the label is read from the view that was
        // rebound.
        row(rows, i).findViewById(R.id.chip_weight).performClick();
        return texts(row(rows, i), R.id.chip_weight);
    }

    private static List<String> column(RecyclerView rows, int id) {
        List<String> values = new ArrayList<>();
        // One text per adapter position, read through row(), so every position must already be
        // laid out.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) values.add(texts(row(rows, i), id));
        return values;
    }

    /** The row at this position once the list has laid out, or null. */
    private static View row(RecyclerView list, int i) {
        // Idling 50 ms lets pending layout and posted work run before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    private static long id(JsonObject o) {
        // Plan and task ids are stored as JSON numbers under "id".
        return o.get("id").getAsLong();
    }
}
