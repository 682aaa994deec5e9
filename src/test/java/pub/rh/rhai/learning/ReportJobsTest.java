/*
 * Exercises four learning screens, the wrong-question book, weekly report list and detail,
 * recommended courses and the learning dashboard, against the backend Store returned by
 * Harness.reset() with a user signed in before every test. Records are produced through the real
 * screens (practice, tasks tab, profile tab) or straight through ApiService by the answer and
 * wrong helpers. The screens are then launched and the text of chosen views, joined with single
 * spaces by texts, is compared with expected strings. Several expected values are computed from
 * the store itself, such as module abilities from the diagnosis radar data and the number of tasks
 * up to this Sunday, so they follow whatever the seed and diagnosis produced. Some reads of store
 * fields, and the one direct edit of an answer, hold the store's monitor.
 */
package pub.rh.rhai.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.rh.rhai.Harness.api;
import static pub.rh.rhai.Harness.context;
import static pub.rh.rhai.Harness.follow;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.mine;
import static pub.rh.rhai.Harness.str;
import static pub.rh.rhai.Harness.waitUntil;
import static pub.rh.rhai.Harness.auth;
import static pub.rh.rhai.Harness.bank;
import static pub.rh.rhai.Harness.card;
import static pub.rh.rhai.Harness.diagnose;
import static pub.rh.rhai.Harness.texts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.Store;
import pub.rh.rhai.Harness;
import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.ui.learningdashboard.LearningDashboardActivity;
import pub.rh.rhai.ui.learningresource.QuestionPracticeActivity;
import pub.rh.rhai.ui.recommendedcourse.RecommendedCourseActivity;
import pub.rh.rhai.ui.weeklyreport.WeeklyReportActivity;
import pub.rh.rhai.ui.weeklyreport.WeeklyReportDetailActivity;
import pub.rh.rhai.ui.wrongquestion.WrongQuestionActivity;

/**
 * J27-J30: the wrong-question book, weekly reports, recommended courses and the learning dashboard,
 * fed by what practice and the tasks tab recorded. A tall screen lets the lists lay out their cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ReportJobsTest {
    /**
     * Monday of the ISO week that contains today; a Sunday maps back six days, not forward to the
     * next Monday. Week ranges and ability-progress dates below are built from it.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY);
    /**
     * Replaced in setUp before every test; the exact counts asserted below assume the store this
     * reset returns.
     */
    private Store store;
    /**
     * Owner of the records that mine() picks out of the store lists.
     */
    private User user;

    @Before
    public void setUp() {
        // Must run before signIn so the user is created in the store that tests inspect.
        store = Harness.reset().store();
        user = Harness.signIn();
    }

    /**
     * Practice writes the wrong answer into the book; the book's card, detail dialog and review
     * dialog then show it and record a review.
     */
    @Test
    public void wrongAnswerInPracticeLandsInTheBookWithDetailAndReview() {
        // 行测·常识判断 starts with question 18, answer A; B is wrong.
        QuestionPracticeActivity p = launch(QuestionPracticeActivity.class, new Intent(context(), QuestionPracticeActivity.class)
                .putExtra("bankId", bank("行测·常识判断")).putExtra("bankName", "常识"));
        // Options are filled in after the question loads, so clicking before the wait would find
        // no child.
        RadioGroup options = p.findViewById(R.id.radio_group_options);
        waitUntil(() -> options.getChildCount() > 0);
        ((RadioButton) options.getChildAt(1)).performClick();
        p.findViewById(R.id.btn_submit).performClick();
        // Submitting returns before the wrong question is stored; opening the book earlier could
        // load an empty list.
        waitUntil(() -> mine(store.wrongQuestions, user).size() == 1);

        WrongQuestionActivity book = launch(WrongQuestionActivity.class);
        RecyclerView list = book.findViewById(R.id.recycler_view_questions);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Header counts for total, unmastered and review, in that order.
        assertEquals("1 1 1", texts(book, R.id.text_total_count, R.id.text_unmastered_count, R.id.text_review_count));
        View card = card(list, 0);
        // The new card has no reviews, today's date and the chosen B against the correct A.
        assertEquals("行测 未掌握 复习 0 次 " + LocalDate.now() + " B A", texts(card, R.id.text_subject, R.id.text_mastery_level,
                R.id.text_review_count, R.id.text_date, R.id.text_user_answer, R.id.text_correct_answer));
        card.findViewById(R.id.btn_detail).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错题详情", shadowOf(detail).getTitle().toString());
        assertEquals("您的答案：B 正确答案：A 错误原因：答题错误", texts(detail,
                R.id.text_user_answer, R.id.text_correct_answer, R.id.text_error_reason));
        // The expected explanation is read from seed question 18 so it tracks the seed data.
        assertEquals(str(question(18), "explanation"), texts(detail, R.id.text_explanation));

        card.findViewById(R.id.btn_review).performClick();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        // The review dialog preselects the first level, the one a new entry starts at.
        assertEquals(0, review.getListView().getCheckedItemPosition());
        // Item 1 is the level the card later shows as 基本掌握, which no longer counts as unmastered.
        shadowOf(review).clickOnItem(1);
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the header rather than the toast, because the header only changes after the
        // book reloads.
        waitUntil(() -> "0".equals(texts(book, R.id.text_unmastered_count)));
        assertEquals("复习记录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1 0 1", texts(book, R.id.text_total_count, R.id.text_unmastered_count, R.id.text_review_count));
        assertEquals("基本掌握 复习 1 次", texts(card(list, 0), R.id.text_mastery_level, R.id.text_review_count));
        synchronized (store) {
            // The review stamps lastReviewedAt on the stored record.
            assertTrue(mine(store.wrongQuestions, user).get(0).has("lastReviewedAt"));
        }
    }

    /**
     * Three wrong questions, the second raised to mastery level 2 through the API, are split by
     * the filter chips.
     */
    @Test
    public void filterChipsSplitTheBookByMasteryNewestFirst() throws IOException {
        // Created in this order, so newest first means 题三, 题二, 题一.
        long[] ids = {wrong("题一"), wrong("题二"), wrong("题三")};
        ApiService.ReviewRequest mastered = new ApiService.ReviewRequest();
        mastered.setMasteryLevel(2);
        assertTrue(api().reviewWrongQuestion(auth(), ids[1], mastered).execute().body().isSuccess());
        WrongQuestionActivity book = launch(WrongQuestionActivity.class);
        RecyclerView list = book.findViewById(R.id.recycler_view_questions);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Two remain unmastered, 题一 and 题三, because only 题二 was reviewed.
        assertEquals("3 2 2", texts(book, R.id.text_total_count, R.id.text_unmastered_count, R.id.text_review_count));
        assertEquals(List.of("题三", "题二", "题一"), contents(list));
        book.findViewById(R.id.chip_filter_unmastered).performClick();
        assertEquals(List.of("题三", "题一"), contents(list));
        book.findViewById(R.id.chip_filter_basic).performClick();
        // Nothing sits at the basic level, so the list is empty and the empty text shows.
        assertEquals(List.of(), contents(list));
        assertEquals(View.VISIBLE, book.findViewById(R.id.text_empty).getVisibility());
        book.findViewById(R.id.chip_filter_mastered).performClick();
        // Level 2 is the mastered filter, which holds only 题二.
        assertEquals(List.of("题二"), contents(list));
        assertEquals(View.GONE, book.findViewById(R.id.text_empty).getVisibility());
        // Unchecking the only checked chip falls back to all.
        book.findViewById(R.id.chip_filter_mastered).performClick();
        assertEquals(3, contents(list).size());
    }

    /**
     * One completed task, three answers and a wrong question this week plus one answer moved back
     * a week give two report cards.
     */
    @Test
    public void weeklyReportsListEachActiveWeekAndOpenTheDetail() throws IOException {
        // The diagnosis creates the tasks that mine(store.tasks, user) reads.
        diagnose("国考", null);
        JsonObject task = mine(store.tasks, user).get(0);
        // 60 minutes on the first task becomes the week's study time.
        assertTrue(api().completeTask(auth(), task.get("id").getAsLong(), new ApiService.CompleteTaskRequest(60)).execute().body().isSuccess());
        answer(18, "A");
        answer(19, "A");
        wrong("地理常识题");
        // After the backdating below, 18 and 19 stay in this week with one right, hence 50%, and
        // 20 alone makes last week 100%.
        answer(20, "B");
        synchronized (store) {
            // The last answer was given a week ago.
            JsonObject old = store.answers.get(store.answers.size() - 1);
            // answers is in insertion order, so the last entry is question 20's.
            old.addProperty("answeredAt", LocalDate.now().minusDays(7) + " 10:00:00");
        }
        // Counts every task dated up to this Sunday, earlier ones included, as the report's
        // denominator.
        long total = mine(store.tasks, user).stream().filter(t -> !LocalDate.parse(str(t, "taskDate")).isAfter(MONDAY.plusDays(6))).count();
        // One completed task out of total, rounded to a whole percent; for example total 6 gives
        // 16.67 and "17%".
        String rate = String.format("%.0f%%", 100.0 / total);

        WeeklyReportActivity reports = launch(WeeklyReportActivity.class);
        RecyclerView list = reports.findViewById(R.id.recycler_view_reports);
        // Only weeks with activity get a card: this week and the backdated one.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(MONDAY + " 至 " + MONDAY.plusDays(6) + " 完成率 " + rate + " 60 1/" + total + " 50%", texts(card(list, 0),
                R.id.text_week_range, R.id.text_completion_rate, R.id.text_study_minutes, R.id.text_tasks_completed, R.id.text_accuracy_rate));
        // Last week had no tasks, so the rate shows "--" and 0/0; its only answer was right, so
        // the suggestion reports that all is well.
        assertEquals(MONDAY.minusDays(7) + " 至 " + MONDAY.minusDays(1) + " 完成率 -- 0 0/0 100% 各项表现良好，保持当前学习节奏。",
                texts(card(list, 1), R.id.text_week_range, R.id.text_completion_rate, R.id.text_study_minutes,
                        R.id.text_tasks_completed, R.id.text_accuracy_rate, R.id.text_improvement_suggestions));

        card(list, 0).findViewById(R.id.btn_view_detail).performClick();
        WeeklyReportDetailActivity detail = follow(WeeklyReportDetailActivity.class);
        // The detail uses one decimal, so total 6 gives "16.7%" where the card showed "17%".
        assertEquals("60 1 / " + total + " " + String.format("%.1f%%", 100.0 / total) + " 2 50.0% 1", texts(detail, R.id.text_study_minutes,
                R.id.text_tasks_completed, R.id.text_completion_rate, R.id.text_practice_questions, R.id.text_accuracy_rate, R.id.text_wrong_questions));
        assertEquals("本周完成任务1/" + total + "项，学习60分钟；练习2题，正确率50%；新增错题1道。", texts(detail, R.id.text_progress_summary));
        // Both the 60% task rate and the 60% accuracy rule trigger here, then the note on the one
        // new wrong question.
        assertEquals("任务完成率不足60%，建议把每日任务排进固定时段，先完成学习类任务；正确率低于60%，建议先看薄弱模块的精讲，再做专项练习；"
                + "复习本周新增的1道错题，并在错题本中标记掌握程度。", texts(detail, R.id.text_improvement_suggestions));
    }

    /**
     * Courses opened from the tasks tab are generated from weak modules, opened in a browser and
     * marked complete.
     */
    @Test
    public void recommendedCoursesFromTheTasksTabGenerateCompleteAndOpen() throws IOException {
        diagnose("国考", null);
        // navigateToDashboard makes MainActivity open on the tab that holds the recommended-course
        // button.
        MainActivity main = launch(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("navigateToDashboard", true));
        main.findViewById(R.id.btn_recommended_course).performClick();
        RecommendedCourseActivity courses = follow(RecommendedCourseActivity.class);
        // The tasks tab's own requests are answered too, before the toasts and started screens are read.
        waitUntil(() -> courses.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE && Harness.settled());
        shadowOf(courses).clickMenuItem(R.id.menu_generate);
        RecyclerView list = courses.findViewById(R.id.recycler_view_courses);
        // Weak modules 数量关系, 资料分析, 申论写作: 3 + 2 + 5 resources.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("生成推荐课程成功", ShadowToast.getTextOfLatestToast());
        // Read from the diagnosis so the score and reason follow its numbers.
        int ability = ability("数量关系");
        View card = card(list, 0);
        // Score is 50 + (100 − ability) / 2 with no decimals; ability 40 gives 80, ability 35
        // gives 82.5 and prints as "82" or "83" depending on the rounding of String.format.
        assertEquals("工程问题快速解法 视频课程 " + String.format("推荐 %.0f分", 50 + (100 - ability) / 2.0) + " 科目：行测 时长：10分钟 "
                + "诊断显示「数量关系」是您的薄弱模块（能力" + ability + "分），先看精讲视频理清考点", texts(card, R.id.text_course_title,
                R.id.text_course_type, R.id.text_recommendation_score, R.id.text_subject, R.id.text_duration, R.id.text_recommendation_reason));
        card.findViewById(R.id.btn_start).performClick();
        // Start hands the course URL to a VIEW intent instead of a screen of the app.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String page = Harness.server().baseUrl() + "course/micro-course/2";
        assertEquals(Intent.ACTION_VIEW + " " + page, view.getAction() + " " + view.getData());
        // A browser opening the link gets the stand-in's page of the course.
        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The served page names the course and its micro-course id.
        assertTrue(html, html.contains("<h1>工程问题快速解法</h1>") && html.contains("微课视频 micro-course/2"));

        card.findViewById(R.id.btn_complete).performClick();
        // The toast comes first; the list reorders only after it reloads.
        waitUntil(() -> "标记完成成功".equals(ShadowToast.getTextOfLatestToast()));
        // The completed course leaves position 0, so the next course takes its place.
        waitUntil(() -> "数量关系常用公式汇总".equals(texts(card(list, 0), R.id.text_course_title)));
        // Position 9 is the last of ten; scrolling makes sure its view exists before card() reads
        // it.
        list.scrollToPosition(9);
        View done = card(list, 9);
        assertEquals("工程问题快速解法 已完成", texts(done, R.id.text_course_title, R.id.btn_start));
        // A completed card keeps its start button visible but disabled and labelled as done, and
        // hides its complete button.
        assertFalse(done.findViewById(R.id.btn_start).isEnabled());
        assertEquals(View.GONE, done.findViewById(R.id.btn_complete).getVisibility());
    }

    /**
     * A second generation swaps out open courses but keeps the completed one without duplicating
     * it.
     */
    @Test
    public void regeneratingReplacesOpenCoursesAndKeepsCompletedOnes() throws IOException {
        diagnose("国考", null);
        // First generation through the API, so ids of that run can be checked afterwards.
        List<pub.rh.rhai.model.RecommendedCourse> first = api().generateRecommendations(auth(), user.getId()).execute().body().getData();
        assertTrue(api().markCourseAsCompleted(auth(), first.get(0).getId()).execute().body().isSuccess());
        RecommendedCourseActivity courses = launch(RecommendedCourseActivity.class);
        shadowOf(courses).clickMenuItem(R.id.menu_generate);
        waitUntil(() -> "生成推荐课程成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store) {
            List<JsonObject> mine = mine(store.recommendations, user);
            // Still ten records: the kept completed course plus the new open ones.
            assertEquals(10, mine.size());
            assertEquals(1, mine.stream().filter(c -> c.get("isCompleted").getAsBoolean()).count());
            // Only one record has the micro-course/2 URL, so regenerating does not add a second
            // copy beside the kept course.
            assertEquals(1, mine.stream().filter(c -> str(c, "courseUrl").endsWith("/course/micro-course/2")).count());
            // The course left open by the first run, at index 1, is gone.
            assertTrue(mine.stream().noneMatch(c -> c.get("id").getAsLong() == first.get(1).getId()));
        }
    }

    /**
     * The profile tab's stats button opens a dashboard built from one 90-minute task and two
     * answers.
     */
    @Test
    public void learningDashboardFromTheProfileTab() throws IOException {
        diagnose("国考", null);
        JsonObject task = mine(store.tasks, user).get(0);
        assertTrue(api().completeTask(auth(), task.get("id").getAsLong(), new ApiService.CompleteTaskRequest(90)).execute().body().isSuccess());
        // One of the two answers is right, giving the 50.0% accuracy and trend below.
        answer(5, "B");
        answer(6, "A");
        MainActivity main = launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.btn_study_stats).performClick();
        LearningDashboardActivity board = follow(LearningDashboardActivity.class);
        waitUntil(() -> board.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        // substring(5) drops the year and dash of an ISO date, leaving month-day as the trend line
        // prints it.
        String day = LocalDate.now().toString().substring(5);
        assertEquals("1.5小时 1 2 50.0% " + day + ": 50.0%", texts(board, R.id.text_total_study_minutes, R.id.text_completed_tasks,
                R.id.text_total_questions, R.id.text_accuracy_rate, R.id.text_accuracy_trend));
        // The diagnosis counts as five answers: (5 × ability + 100 for the right one) / 7.
        String progress = texts(board, R.id.text_ability_progress);
        // For ability 40 the expected line is (200 + 100) / 7 = 42.857, printed as "42.9分".
        assertTrue(progress, progress.contains(String.format("数量关系：\n  %s: %.1f分\n\n", MONDAY.toString().substring(5),
                (5 * ability("数量关系") + 100) / 7.0)));
        // No answer touched this module, so it shows the diagnosed ability with ".0".
        assertTrue(progress, progress.contains(String.format("言语理解：\n  %s: %d.0分", MONDAY.toString().substring(5), ability("言语理解"))));
        // 1 of 6 tasks done, half the answers right: 40 + 0.25 × 16.7 + 0.35 × 50; confidence 30 + 5 + 2 × 2.
        assertEquals("您的计划完成度为17%，预计笔试得分可达62分。 置信度：39%", texts(board, R.id.text_prediction, R.id.text_confidence));
    }

    /**
     * With no diagnosis or records, each screen falls back to its empty texts and generating
     * courses is refused.
     */
    @Test
    public void withoutRecordsEachScreenShowsItsEmptyState() {
        WrongQuestionActivity book = launch(WrongQuestionActivity.class);
        waitUntil(() -> book.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        assertEquals("0 0 0", texts(book, R.id.text_total_count, R.id.text_unmastered_count, R.id.text_review_count));
        WeeklyReportActivity reports = launch(WeeklyReportActivity.class);
        waitUntil(() -> reports.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);

        LearningDashboardActivity board = launch(LearningDashboardActivity.class);
        waitUntil(() -> board.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("0 0 0 0% 暂无趋势数据 暂无能力变化数据 暂无学习计划，无法进行预测", texts(board, R.id.text_total_study_minutes,
                R.id.text_completed_tasks, R.id.text_total_questions, R.id.text_accuracy_rate, R.id.text_accuracy_trend,
                R.id.text_ability_progress, R.id.text_prediction));

        // No diagnosis, so no weak modules to recommend for.
        RecommendedCourseActivity courses = launch(RecommendedCourseActivity.class);
        waitUntil(() -> courses.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        shadowOf(courses).clickMenuItem(R.id.menu_generate);
        // Generation is refused with a prompt to finish the diagnosis first.
        waitUntil(() -> "请先完成学习诊断，再生成推荐课程".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers a pool question as practice sends it. */
    private void answer(long questionId, String letter) throws IOException {
        // null leaves the second request field unset; the letter is the submitted option.
        assertTrue(api().submitAnswer(auth(), new ApiService.AnswerRequest(questionId, null, letter, 30)).execute().body().isSuccess());
    }

    /** Adds a 行测 wrong question as practice does after a wrong answer; returns its id. */
    private long wrong(String content) throws IOException {
        // Every entry made here has answer A against correct C, so only the content tells them
        // apart.
        ApiService.WrongQuestionRequest w = new ApiService.WrongQuestionRequest();
        w.setSubject("行测");
        w.setQuestionContent(content);
        w.setUserAnswer("A");
        w.setCorrectAnswer("C");
        w.setErrorReason("答题错误");
        // The id is what the review API needs to change this entry's mastery level.
        return api().addWrongQuestion(auth(), w).execute().body().getData().getId();
    }

    private int ability(String module) {
        synchronized (store) {
            // abilityRadarData is stored as a JSON string, so it is parsed before the module's
            // integer is read; a module missing from it makes get return null and the call fail.
            return JsonParser.parseString(str(store.diagnoses.get(user.getId()), "abilityRadarData")).getAsJsonObject().get(module).getAsInt();
        }
    }

    private JsonObject question(long id) {
        // get() throws NoSuchElementException when no seed question has that id.
        return store.seedList("questions").stream().filter(q -> q.get("id").getAsLong() == id).findFirst().get();
    }

    private static List<String> contents(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        // Reads every adapter position through card(), which needs each row to be laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) shown.add(texts(card(list, i), R.id.text_question_content));
        return shown;
    }
}
