/*
 * Tests the question bank hub, whose ViewPager2 tabs hold the chapter banks, real-exam papers and
 * AI practice, together with QuestionPracticeActivity and its free-question limit. Each test keeps
 * the Store from the reset and signs a user in. It then opens the hub or a practice screen and
 * checks the screens against records filtered by mine. page switches tabs and finds the fragment
 * that FragmentStateAdapter tagged "f" plus its position. banks waits for a tab's list to load,
 * and practice and open launch a bank and wait for its first question. answer and pastTheQuota
 * drive the practice screen. paper calls the API to make a 2024 national-exam paper, the same
 * request the real-exam card sends.
 */
package pub.rh.rhai.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.rh.rhai.Harness.bank;
import static pub.rh.rhai.Harness.card;
import static pub.rh.rhai.Harness.context;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.mine;
import static pub.rh.rhai.Harness.nextStarted;
import static pub.rh.rhai.Harness.str;
import static pub.rh.rhai.Harness.waitUntil;
import static pub.rh.rhai.Harness.auth;
import static pub.rh.rhai.Harness.diagnose;
import static pub.rh.rhai.Harness.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import backend.Store;
import pub.rh.rhai.Harness;
import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.model.QuestionBank;
import pub.rh.rhai.model.User;
import pub.rh.rhai.ui.learningresource.QuestionBankActivity;
import pub.rh.rhai.ui.learningresource.QuestionPracticeActivity;

/** J22-J24: the question-bank hub, its real-exam and AI-practice cards, and practice with its free quota. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankJobsTest {
    /**
     * Taken from Harness.reset so tests can read and change the server's lists directly, under its
     * lock where order matters.
     */
    private Store store;
    private User user;

    @Before
    public void setUp() {
        store = Harness.reset().store();
        user = Harness.signIn();
    }

    @Test
    public void hubListsEachTabsBanksAndAppendOpensPracticeAtTheFirstNewQuestion() throws IOException {
        QuestionBank paper = paper();
        QuestionBankActivity hub = launch(QuestionBankActivity.class);
        RecyclerView chapters = banks(page(hub, 0));
        // Seven chapter banks; the first card's texts are checked in the order of the ids passed
        // to texts.
        assertEquals(7, chapters.getAdapter().getItemCount());
        View card = card(chapters, 0);
        assertEquals("行测·言语理解 行测「言语理解」章节练习 4题 限时4分钟 开始练习", texts(card, R.id.text_bank_name,
                R.id.text_bank_description, R.id.text_total_questions, R.id.text_time_limit, R.id.btn_start));
        card.findViewById(R.id.btn_start).performClick();
        Intent start = nextStarted(QuestionPracticeActivity.class);
        assertEquals(bank("行测·言语理解"), start.getLongExtra("bankId", -1));
        assertEquals("行测·言语理解", start.getStringExtra("bankName"));

        RecyclerView exams = banks(page(hub, 1));
        assertEquals(1, exams.getAdapter().getItemCount());
        card = card(exams, 0);
        assertEquals("2024年国考行测（地市级） 10题 开始模考", texts(card, R.id.text_bank_name, R.id.text_total_questions, R.id.btn_start));
        card.findViewById(R.id.btn_append).performClick();
        // Waits until the latest dialog is no longer showing; getLatestDialog must not be null at
        // this point.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent more = nextStarted(QuestionPracticeActivity.class);
        assertEquals((long) paper.getId(), more.getLongExtra("bankId", -1));
        // startIndex is zero-based. The paper grows from 10 to 15 questions, so practice opens at
        // question 11 of 15.
        assertEquals(10, more.getIntExtra("startIndex", 0));
        assertEquals("第 11/15 题", number(open(more)));
        // The card itself refreshes to the new total of 15 questions.
        waitUntil(() -> "15题".equals(texts(card(exams, 0), R.id.text_total_questions)));

        View ai = page(hub, 2);
        // A fresh user has no AI practice banks, so the third tab ends on its empty text.
        waitUntil(() -> ai.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void realExamCardTakesTheDiagnosisDefaultsAndAiCardLoadsAChapter() throws IOException {
        // A provincial diagnosis for 江苏 sets the real-exam tab's defaults: the provincial radio,
        // the province spinner, and a visible province row.
        diagnose("省考", "江苏");
        QuestionBankActivity hub = launch(QuestionBankActivity.class);
        View exam = page(hub, 1);
        waitUntil(() -> ((RadioButton) exam.findViewById(R.id.radio_provincial)).isChecked());
        Spinner paperType = exam.findViewById(R.id.spinner_paper_type);
        waitUntil(() -> paperType.getCount() == 3);
        assertEquals("江苏", ((Spinner) exam.findViewById(R.id.spinner_province)).getSelectedItem());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.layout_province).getVisibility());
        // Index 1 of the three paper types is the one that appears as "B卷" in the bank name below.
        paperType.setSelection(1);
        Spinner year = exam.findViewById(R.id.spinner_year);
        year.setSelection(1);
        View load = exam.findViewById(R.id.btn_load_real_exam);
        load.performClick();
        // The button is disabled while the paper loads, so being enabled again is how the test
        // knows the load has ended.
        waitUntil(load::isEnabled);
        assertEquals("加载题库成功", ShadowToast.getTextOfLatestToast());
        Intent practice = nextStarted(QuestionPracticeActivity.class);
        assertEquals(year.getSelectedItem() + "年江苏省考行测（B卷）", practice.getStringExtra("bankName"));
        assertEquals("第 1/10 题", number(open(practice)));

        View ai = page(hub, 2);
        ((Spinner) ai.findViewById(R.id.spinner_ai_chapter)).setSelection(2);
        View loadAi = ai.findViewById(R.id.btn_load_ai_practice);
        loadAi.performClick();
        waitUntil(loadAi::isEnabled);
        practice = nextStarted(QuestionPracticeActivity.class);
        assertEquals("AI刷题：行测·言语理解与表达", practice.getStringExtra("bankName"));
        synchronized (store) {
            // The chapter's own questions (言语理解, ids 1-4) come first, then the subject's others.
            assertEquals("[1,2,3,4,5]", find(practice.getLongExtra("bankId", -1)).get("questionIds").toString());
        }
        assertEquals("第 1/5 题", number(open(practice)));
    }

    @Test
    public void practiceAnswersChoiceAndSubjectiveQuestionsAndWalksTheBank() {
        // 行测·常识判断 holds questions 18-21, answers A, C, B, A.
        QuestionPracticeActivity p = practice(bank("行测·常识判断"));
        // On the first question there is no previous button.
        assertEquals("第 1/4 题", number(p));
        assertEquals(View.GONE, p.findViewById(R.id.btn_previous).getVisibility());
        // Option index 0 is A, the correct answer to the first question.
        Dialog result = answer(p, 0);
        assertTrue(message(result).startsWith("回答正确！\n正确答案：A\n\n解析："));
        ((androidx.appcompat.app.AlertDialog) result).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals("第 2/4 题", number(p));

        // A is wrong for the second question, whose answer is C, so the server records a wrong
        // question.
        result = answer(p, 0);
        assertTrue(message(result).startsWith("回答错误！\n正确答案：C"));
        waitUntil(() -> mine(store.wrongQuestions, user).size() == 1);
        JsonObject wrong = mine(store.wrongQuestions, user).get(0);
        assertEquals("行测 A C 答题错误 0 0", String.join(" ", str(wrong, "subject"), str(wrong, "userAnswer"),
                str(wrong, "correctAnswer"), str(wrong, "errorReason"), str(wrong, "masteryLevel"), str(wrong, "reviewCount")));
        // createdAt is local date and time to the second, with no fraction and no zone.
        assertTrue(str(wrong, "createdAt").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        ((androidx.appcompat.app.AlertDialog) result).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertEquals(View.GONE, p.findViewById(R.id.btn_skip).getVisibility());
        p.findViewById(R.id.btn_next).performClick();
        assertEquals("第 3/4 题", number(p));
        p.findViewById(R.id.btn_previous).performClick();
        assertEquals("第 2/4 题", number(p));
        p.findViewById(R.id.btn_skip).performClick();
        // Two skips move from question 2 past question 3, which stays unanswered, to question 4.
        p.findViewById(R.id.btn_skip).performClick();
        assertEquals("第 4/4 题", number(p));
        // The last question has no skip.
        assertEquals(View.GONE, p.findViewById(R.id.btn_skip).getVisibility());
        result = answer(p, 0);
        ((androidx.appcompat.app.AlertDialog) result).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        // Confirming the last answer ends practice with a toast and finishes the activity.
        assertEquals("已完成所有题目", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        List<JsonObject> answers = mine(store.answers, user);
        // Three records in Store order, because the skipped third question stores no answer.
        assertEquals("[true, false, true]", answers.stream().map(a -> str(a, "isCorrect")).collect(Collectors.toList()).toString());

        // A subjective question shows its reference answer without grading it on the server.
        QuestionPracticeActivity s = practice(bank("申论·提出对策"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.card_subjective_answer).getVisibility());
        ((EditText) s.findViewById(R.id.edit_subjective_answer)).setText("完善冷链物流");
        s.findViewById(R.id.btn_submit).performClick();
        Dialog reference = ShadowDialog.getLatestDialog();
        assertTrue(message(reference).startsWith("【您的答案】\n完善冷链物流\n\n【参考答案】\n一是打造区域公共品牌"));
        // The subjective submit adds no answer record, so the count stays at three.
        assertEquals(3, mine(store.answers, user).size());
    }

    @Test
    public void pastTheFreeFourQuestionsPracticeAsksForADiagnosisThenForTheFullPlan() throws IOException {
        QuestionBank paper = paper();
        QuestionPracticeActivity p = practice(paper.getId());
        // Four skips from question 1: the first three reach question 4, and the fourth is stopped
        // by the dialog.
        android.app.AlertDialog prompt = pastTheQuota(p);
        assertEquals("先做备考诊断", shadowOf(prompt).getTitle());
        assertEquals("第 4/10 题", number(p));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        // Without a diagnosis, the positive button sends the user to the home screen's diagnosis
        // form.
        assertTrue(nextStarted(MainActivity.class).getBooleanExtra("navigateToDiagnosis", false));

        // With a diagnosis but no full plan (only a paid order gives one) the unlock dialog follows.
        diagnose("国考", null);
        p = practice(paper.getId());
        prompt = pastTheQuota(p);
        assertEquals("继续按计划学", shadowOf(prompt).getTitle());
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("行测已体验前 4 题"));
        assertEquals("第 4/10 题", number(p));
    }

    @Test
    public void backBeforeTheVerdictShowsNoDialogButKeepsTheWrongAnswer() {
        // 行测·常识判断's first question is answered A; B is wrong.
        QuestionPracticeActivity p = practice(bank("行测·常识判断"));
        ((RadioButton) ((RadioGroup) p.findViewById(R.id.radio_group_options)).getChildAt(1)).performClick();
        p.findViewById(R.id.btn_submit).performClick();
        // Going back right after submitting, before the verdict arrives, finishes the screen.
        p.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> mine(store.wrongQuestions, user).size() == 1 && Harness.settled());
        assertTrue(p.isFinishing());
        // No dialog was shown at any point in this test, though the wrong answer still reached the
        // server.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingTheHubBeforeItsLoadsAnswerCrashesNothing() throws IOException {
        diagnose("国考", null);
        paper();
        // A real-exam paper, an AI chapter and more questions for a paper, each answering after the hub has gone.
        ActivityController<QuestionBankActivity> hub;
        // Each pair holds a tab position and the button on that tab. A new hub is started for each
        // pair and left at once after the click.
        for (int[] load : new int[][] {{1, R.id.btn_load_real_exam}, {2, R.id.btn_load_ai_practice}}) {
            hub = Harness.start(QuestionBankActivity.class, new Intent(context(), QuestionBankActivity.class));
            View tab = page(hub.get(), load[0]);
            waitUntil(Harness::settled);
            tab.findViewById(load[1]).performClick();
            Harness.leave(hub);
            waitUntil(Harness::settled);
        }

        hub = Harness.start(QuestionBankActivity.class, new Intent(context(), QuestionBankActivity.class));
        // The third case appends questions to the first real-exam paper. The test passes as long
        // as nothing throws after the hub has gone.
        card(banks(page(hub.get(), 1)), 0).findViewById(R.id.btn_append).performClick();
        Harness.leave(hub);
        waitUntil(Harness::settled);
    }

    @Test
    public void submitWithoutAnAnswerAsksForOne() {
        QuestionPracticeActivity p = practice(bank("行测·常识判断"));
        p.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        QuestionPracticeActivity s = practice(bank("申论·提出对策"));
        s.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入您的答案", ShadowToast.getTextOfLatestToast());
        // Neither empty submit sends an answer to the server.
        assertEquals(0, mine(store.answers, user).size());
    }

    @Test
    public void anEmptyBankClosesPractice() {
        JsonObject empty = new JsonObject();
        synchronized (store) {
            // A bank with no question ids is added directly under the lock, using the Store's own
            // id counter.
            empty.addProperty("id", store.nextId());
            empty.addProperty("bankName", "空题库");
            empty.add("questionIds", new JsonArray());
            store.banks.add(empty);
        }
        QuestionPracticeActivity p = practice(empty.get("id").getAsLong());
        // An empty bank finishes practice as it opens, with a toast.
        assertTrue(p.isFinishing());
        assertEquals("题库为空", ShadowToast.getTextOfLatestToast());
    }

    /** Skips to the fourth question, then once more: the dialog that stops it. */
    private static android.app.AlertDialog pastTheQuota(QuestionPracticeActivity p) {
        // Four clicks, one more than the three free skips from question 1.
        for (int i = 0; i < 4; i++) p.findViewById(R.id.btn_skip).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the option at this index, submits it and returns the result dialog. */
    private static Dialog answer(QuestionPracticeActivity p, int option) {
        ((RadioButton) ((RadioGroup) p.findViewById(R.id.radio_group_options)).getChildAt(option)).performClick();
        p.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static QuestionPracticeActivity practice(long bankId) {
        // The bank name is fixed because these tests check questions, not the title.
        return open(new Intent(context(), QuestionPracticeActivity.class).putExtra("bankId", bankId).putExtra("bankName", "练习"));
    }

    /** Starts practice from this intent and waits for its first question (or its end). */
    private static QuestionPracticeActivity open(Intent intent) {
        QuestionPracticeActivity p = launch(QuestionPracticeActivity.class, intent);
        // Polls until a question number shows, or until the activity finishes, which is how an
        // empty bank ends.
        waitUntil(() -> !number(p).isEmpty() || p.isFinishing());
        return p;
    }

    /** The hub's page at this tab, once shown. */
    private static View page(QuestionBankActivity hub, int position) {
        ((ViewPager2) hub.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        waitUntil(() -> hub.getSupportFragmentManager().findFragmentByTag("f" + position) != null);
        return hub.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    /** The page's bank list, once loaded. */
    private static RecyclerView banks(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view_banks);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String number(Activity p) {
        return texts(p, R.id.text_question_number);
    }

    private static String message(Dialog dialog) {
        return texts(dialog, android.R.id.message);
    }

    private JsonObject find(long id) {
        // get() throws if no bank has this id. The caller must hold the Store's lock.
        return store.banks.stream().filter(b -> b.get("id").getAsLong() == id).findFirst().get();
    }

    /** A 行测 real-exam paper generated for the signed-in user, as the real-exam card asks for one. */
    private QuestionBank paper() throws IOException {
        // A synchronous call with the signed-in user's token. The null stands for the province,
        // which a national exam does not have.
        return Harness.api().generateRealExamBank(auth(), user.getId(), "行测", 2024, "国考", null, "地市级")
                .execute().body().getData();
    }

}
