/*
 * Drives the exam screens under Robolectric against the ServerTestBase server: the specialty grid,
 * paper lists, answering and moving through a paper, submitting it, viewing answers, free
 * practice, my exams, transcripts and favourites. Ownership and answers are set up by posting
 * straight to the server as user "1" through params(), own() and submit(), before the screens are
 * opened. Screens are read as flat lists of texts through shown(). Answer options are found as the
 * rows in contentPanel that hold an id_checkbox.
 */
package com.talrotix.vivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.exam.CommonBasicCoursePaperListActivity;
import com.talrotix.vivi.ui.exam.ExamDetailActivity;
import com.talrotix.vivi.ui.exam.ExamListActivity;
import com.talrotix.vivi.ui.exam.ExamResultActivity;
import com.talrotix.vivi.ui.exam.FragmentSelectSpecialty;
import com.talrotix.vivi.ui.exam.FreePracticeListActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.ui.polyv.PolyvExamPlayActivity;
import com.talrotix.vivi.ui.settings.MyCollectionActivity;
import com.talrotix.vivi.ui.settings.MyExamsActivity;
import com.talrotix.vivi.ui.settings.MyPapersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The exam tab, taking a paper, results, free practice, my exams, transcripts and favourites.
 */
public class ExamsTest extends ServerTestBase {

    /**
     * Builds request params starting from uid "1", then adds kv as key-value pairs.
     * params("question_id", "101") gives {uid=1, question_id=101}. Keys must be Strings and kv
     * must have an even length, otherwise the cast or the kv[i + 1] read throws. A later "uid"
     * pair overwrites the default.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", "1");
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Buys a paper for the seed user (recharging its price first) and returns its paper record id. */
    private String own(String paperId, int price) throws Exception {
        buy("papers", paperId, price);
        // Takes the first entry of myPapersList, so callers rely on the paper just bought being
        // listed first.
        return post("Papers/myPapersList", params()).getJSONArray("contents").getJSONObject(0).getString("user_resource_papers_id");
    }

    private String submit(String recordId, String questionsJson) {
        // Wraps the answers in a single question group. optString yields "" when the reply has no
        // total_score.
        return post("Papers/completeExam", params("user_resource_papers_id", recordId,
                "content", "{\"question_groups\":[{\"questions\":" + questionsJson + "}]}")).optString("total_score");
    }

    private static List<CheckBox> boxes(Activity exam) {
        List<CheckBox> out = new ArrayList<>();
        ViewGroup panel = (ViewGroup) exam.findViewById(R.id.contentPanel);
        // Only children holding an id_checkbox are kept, so the list is the options in order and
        // skips the panel's other rows.
        for (int i = 0; i < panel.getChildCount(); i++) {
            View box = panel.getChildAt(i).findViewById(R.id.id_checkbox);
            if (box != null) {
                out.add((CheckBox) box);
            }
        }
        return out;
    }

    /** Taps an option's row, as the user does. */
    private static void tap(Activity exam, int option) {
        ((View) boxes(exam).get(option).getParent()).performClick();
    }

    private static List<Boolean> checked(Activity exam) {
        List<Boolean> out = new ArrayList<>();
        for (CheckBox box : boxes(exam)) {
            out.add(box.isChecked());
        }
        return out;
    }

    private static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list_view);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Opens specialty "1"'s list and taps row 0 (paper 1). ExamDetailActivity must be what starts,
     * so the caller must already be logged in and own paper 1.
     */
    private static ExamDetailActivity paperOneFromItsList() {
        ExamListActivity list = start(ExamListActivity.class, new Intent(app(), ExamListActivity.class)
                .putExtra("INTENT_EXTRA_TITLE", "会计从业").putExtra("EXTRA_DATA", "1"));
        list(list).performItemClick(null, 0, 0);
        return startNext(ExamDetailActivity.class);
    }

    @Test
    public void examTabListsSpecialtiesThenTheOrangeCommonBasicCourse() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its grid exists before settle() and the
        // lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSelectSpecialty()).commitNow();
        settle();
        GridView grid = (GridView) host.findViewById(R.id.grid_view_1);
        List<TextView> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.add((TextView) grid.getAdapter().getView(i, null, grid));
        }
        assertEquals("会计从业", cells.get(0).getText().toString());
        assertEquals("证券从业", cells.get(1).getText().toString());
        assertEquals("公共基础课", cells.get(2).getText().toString());
        assertEquals(3, cells.size());
        // The last specialty alone is drawn in orange; the other check makes sure the first cell
        // is not orange too.
        assertEquals(host.getResources().getColor(R.color.orange), cells.get(2).getCurrentTextColor());
        assertTrue(cells.get(0).getCurrentTextColor() != cells.get(2).getCurrentTextColor());

        cells.get(1).performClick();
        ExamListActivity specialty = startNext(ExamListActivity.class);
        assertTrue(shown(specialty).containsAll(Arrays.asList("证券从业", "证券市场基础模拟卷", "模拟考试", "¥15.00")));
        assertEquals(1, list(specialty).getAdapter().getCount());

        cells.get(2).performClick();
        CommonBasicCoursePaperListActivity common = startNext(CommonBasicCoursePaperListActivity.class);
        assertTrue(shown(common).containsAll(Arrays.asList("公共基础课", "公共基础课测试卷", "¥5.00")));
        assertEquals(1, list(common).getAdapter().getCount());
    }

    @Test
    public void paperRowStartsAnOwnedPaperOffersOthersForSaleAndAsksToLogIn() throws Exception {
        Intent intent = new Intent(app(), ExamListActivity.class).putExtra("EXTRA_DATA", "1");
        // Not logged in yet, so tapping a paper must open LoginActivity.
        list(start(ExamListActivity.class, intent)).performItemClick(null, 0, 0);
        startNext(LoginActivity.class);

        login();
        own("2", 0);
        ExamListActivity papers = start(ExamListActivity.class, intent);
        assertTrue(shown(papers).containsAll(Arrays.asList("会计基础模拟试卷", "¥9.90", "财经法规练习卷", "开始考试")));
        // Paper 1 is not owned, so its row starts an order carrying that paper. Paper 2, owned at
        // price 0, opens straight into the exam.
        list(papers).performItemClick(null, 0, 0);
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("会计基础模拟试卷", ((Exam) order.getParcelableArrayListExtra("EXTRA_DATA").get(0)).getName());

        list(papers).performItemClick(null, 1, 1);
        ExamDetailActivity exam = startNext(ExamDetailActivity.class);
        assertTrue(shown(exam).containsAll(Arrays.asList("财经法规练习卷(共2题)", "单选题", "1道题,每题5分,共5分", "1. ")));
    }

    @Test
    public void singleKeepsOneBoxMultipleSeveralAndMovingStopsAtBothEnds() throws Exception {
        login();
        own("1", 990);
        ExamDetailActivity exam = paperOneFromItsList();
        assertTrue(shown(exam).containsAll(Arrays.asList("会计基础模拟试卷(共8题)", "单选题", "2道题,每题2分,共4分")));
        tap(exam, 0);
        tap(exam, 1);
        // Question 1 is single choice: tapping option 1 after option 0 leaves only option 1
        // checked.
        assertEquals(Arrays.asList(false, true, false, false), checked(exam));

        click(exam, R.id.btn_previous);
        assertEquals("已经是第一题了", lastToast());
        click(exam, R.id.btn_next);
        click(exam, R.id.btn_next);
        // Two moves forward reach question 3, the first multiple-choice question, where both
        // tapped options stay checked.
        assertTrue(shown(exam).containsAll(Arrays.asList("多选题", "2道题,每题3分,共6分", "3. ")));
        tap(exam, 0);
        tap(exam, 2);
        assertEquals(Arrays.asList(true, false, true, false), checked(exam));

        click(exam, R.id.btn_previous);
        click(exam, R.id.btn_previous);
        // Going back to question 1 restores its saved answer.
        assertEquals(Arrays.asList(false, true, false, false), checked(exam));
        // From question 1 of 8, seven moves reach question 8; the two extra moves must each be
        // refused with the last-question toast.
        for (int i = 0; i < 9; i++) {
            click(exam, R.id.btn_next);
        }
        assertTrue(shown(exam).containsAll(Arrays.asList("案例分析题", "2道题,每题4分,共8分", "8. ")));
        assertEquals("已经是最后一题了", lastToast());
    }

    @Test
    public void submitWarnsOfUnansweredAndShowsTheServersScoreOfAPartlyAnsweredPaper() throws Exception {
        login();
        own("1", 990);
        ExamDetailActivity exam = paperOneFromItsList();
        tap(exam, 0);
        click(exam, R.id.btn_next);
        click(exam, R.id.btn_next);
        tap(exam, 0);
        tap(exam, 2);
        click(exam, R.id.btn_submit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only questions 1 and 3 were answered, so the dialog counts 8 - 2 = 6 unanswered.
        assertEquals("您还有6题尚未完成，您确定要提交试卷吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(exam.isFinishing());

        ExamResultActivity result = startNext(ExamResultActivity.class);
        // The score shown is the server's 5, which matches 2 points for question 1 plus 3 for
        // question 3; the server's record must hold the same "5".
        assertTrue(shown(result).containsAll(Arrays.asList("会计基础模拟试卷", "5分")));
        assertEquals("5", post("Papers/myPapersList", params()).getJSONArray("contents").getJSONObject(0).getString("user_score"));

        result.onViewAnswerClick(null);
        ExamDetailActivity answers = startNext(ExamDetailActivity.class);
        assertTrue(shown(answers).contains("回答正确"));
        // Viewing answers of a finished paper hides the submit button.
        assertEquals(View.GONE, answers.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void viewAnswersMarksRightAndWrongIgnoringOrderAndDuplicatesAndWrongOnlySkipsRightOnes() throws Exception {
        login();
        String record = own("1", 990);
        // q1 right with a duplicate, q2 wrong, q3 right in another order, q4 partly right, the rest unanswered
        assertEquals("5", submit(record, "[{\"id\":\"1\",\"user_choice\":[\"a\",\"a\"]},{\"id\":\"2\",\"user_choice\":[\"a\"]},"
                + "{\"id\":\"3\",\"user_choice\":[\"c\",\"a\"]},{\"id\":\"4\",\"user_choice\":[\"b\",\"c\"]}]"));

        ExamDetailActivity.viewExam(Robolectric.setupActivity(Activity.class), record, "会计基础模拟试卷");
        ExamDetailActivity exam = startNext(ExamDetailActivity.class);
        assertTrue(shown(exam).contains("回答正确"));
        assertFalse(shown(exam).contains("回答错误"));
        // In view mode the options are disabled, so answers cannot be changed.
        assertFalse(boxes(exam).get(0).isEnabled());
        click(exam, R.id.btn_next);
        assertTrue(shown(exam).containsAll(Arrays.asList("回答错误", "正确答案: C")));
        // its analysis links the Polyv video of the question
        ViewGroup panel = (ViewGroup) exam.findViewById(R.id.contentPanel);
        // The analysis WebView is in the panel's last child; the test reads what it loaded and
        // feeds its link back through its WebViewClient.
        WebView analysis = (WebView) panel.getChildAt(panel.getChildCount() - 1).findViewById(R.id.id_content);
        assertTrue(shadowOf(analysis).getLastLoadData().data.contains("href='https://lookpolyv/vid_exam_02'"));
        shadowOf(analysis).getWebViewClient().shouldOverrideUrlLoading(analysis, "https://lookpolyv/vid_exam_02");
        assertEquals("vid_exam_02", startNext(PolyvExamPlayActivity.class).getIntent().getStringExtra("EXTRA_DATA"));
        click(exam, R.id.btn_next);
        assertTrue(shown(exam).containsAll(Arrays.asList("3. ", "回答正确")));

        // With wrong-only on, moving from question 3 skips to question 4, and moving back goes to
        // 2, skipping 3, which was right.
        click(exam, R.id.id_checkbox_wrong_only);
        click(exam, R.id.btn_next);
        assertTrue(shown(exam).containsAll(Arrays.asList("4. ", "回答错误", "正确答案: B, C, D")));
        click(exam, R.id.btn_previous);
        assertTrue(shown(exam).containsAll(Arrays.asList("2. ", "回答错误")));
        // Question 1 was right, so nothing wrong lies before question 2, and the move is refused
        // with the first-question toast.
        click(exam, R.id.btn_previous);
        assertEquals("已经是第一题了", lastToast());
        // it stays on the question shown, and moves on from there
        assertTrue(exam.findViewById(R.id.btn_next).isEnabled());
        click(exam, R.id.btn_next);
        assertTrue(shown(exam).contains("4. "));
    }

    @Test
    public void freePracticeCascadeRefusesMissingLevelsThenPracticesWithAnswersAndFavourites() throws Exception {
        start(FreePracticeListActivity.class, new Intent(app(), FreePracticeListActivity.class));
        startNext(LoginActivity.class);

        login();
        FreePracticeListActivity builder = start(FreePracticeListActivity.class, new Intent(app(), FreePracticeListActivity.class));
        String[] refusals = {"专业不能为空", "课程不能为空", "章节不能为空"};
        int[] spinners = {R.id.id_spinner_speciality, R.id.id_spinner_courses, R.id.id_spinner_chapter};
        // For each level, OK without a choice must be refused with that level's message. Option 1
        // is then picked, which needs at least two entries, and settle() gives the next spinner
        // time to fill.
        for (int level = 0; level < 3; level++) {
            builder.onOkClick(null);
            assertEquals(refusals[level], lastToast());
            Spinner spinner = (Spinner) builder.findViewById(spinners[level]);
            assertTrue(spinner.getCount() > 1);
            spinner.setSelection(1);
            settle();
        }
        assertEquals("第一章 总论", ((Spinner) builder.findViewById(R.id.id_spinner_chapter)).getSelectedItem().toString());
        builder.onOkClick(null);
        settle();

        ExamDetailActivity practice = startNext(ExamDetailActivity.class);
        assertTrue(shown(practice).containsAll(Arrays.asList("免费练习(共2题)", "单选题", "2道题", "收藏", "查看解析")));
        assertEquals(View.GONE, practice.findViewById(R.id.btn_submit).getVisibility());
        // The correct answer stays hidden until the look-answer button is pressed, which then
        // marks the unanswered question wrong.
        assertFalse(shown(practice).contains("正确答案: A"));
        click(practice, R.id.btn_look_answer);
        assertTrue(shown(practice).containsAll(Arrays.asList("回答错误", "正确答案: A")));
        click(practice, R.id.btn_collection);
        assertEquals("操作成功", lastToast());
        JSONObject favourites = post("question_favorites/index", params());
        // The favourite was stored on the server: the first group's first entry counts one
        // question.
        assertEquals(1, favourites.getJSONArray("list").getJSONArray(0).getJSONObject(0).getInt("num"));
    }

    @Test
    public void myExamsStartOpenPapersAndViewFinishedOnes() throws Exception {
        login();
        own("1", 990);
        // Paper 2 is owned and submitted while paper 1 is owned but untaken, so the rows must
        // offer viewing a score and starting an exam respectively.
        submit(own("2", 0), "[{\"id\":\"10\",\"user_choice\":[\"a\"]}]");
        MyExamsActivity exams = start(MyExamsActivity.class, new Intent(app(), MyExamsActivity.class));
        ListView rows = list(exams);
        assertTrue(shown(exams).containsAll(Arrays.asList("我的考试", "财经法规练习卷", "查看成绩", "会计基础模拟试卷", "开始考试")));

        // Row 0 is the finished paper: its action opens in result mode, where the wrong-only
        // switch is visible.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.action).performClick();
        ExamDetailActivity done = startNext(ExamDetailActivity.class);
        assertTrue(done.getIntent().getBooleanExtra(ExamDetailActivity.INTENT_EXTRA_VIEW_RESULT, false));
        assertEquals(View.VISIBLE, done.findViewById(R.id.id_checkbox_wrong_only).getVisibility());

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.action).performClick();
        ExamDetailActivity open = startNext(ExamDetailActivity.class);
        assertEquals(View.VISIBLE, open.findViewById(R.id.btn_submit).getVisibility());
        assertTrue(shown(open).contains("会计基础模拟试卷(共8题)"));
    }

    @Test
    public void transcriptsShowScoresAndOpenTheAnsweredPaper() throws Exception {
        login();
        own("1", 990);
        // Paper 2 has two questions worth 5 points each, and both answers are expected to be
        // right, hence "10分".
        submit(own("2", 0), "[{\"id\":\"10\",\"user_choice\":[\"b\"]},{\"id\":\"11\",\"user_choice\":[\"1\"]}]");
        MyPapersActivity papers = start(MyPapersActivity.class, new Intent(app(), MyPapersActivity.class));
        assertTrue(shown(papers).containsAll(Arrays.asList("成绩单", "财经法规练习卷", "章节练习", "10分", "会计基础模拟试卷", "未考试")));

        list(papers).performItemClick(null, 1, 1);
        // Row 1 is paper 1, never taken, so tapping it must start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        list(papers).performItemClick(null, 0, 0);
        ExamDetailActivity exam = startNext(ExamDetailActivity.class);
        assertTrue(shown(exam).containsAll(Arrays.asList("财经法规练习卷(共2题)", "回答正确")));
    }

    @Test
    public void myCollectionGroupsFavouritesPracticesACourseAndRemovesOne() throws Exception {
        login();
        post("question_favorites/create", params("question_id", "101"));
        post("question_favorites/create", params("question_id", "102"));
        post("question_favorites/create", params("question_id", "103"));
        ActivityController<MyCollectionActivity> controller = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        settle();
        MyCollectionActivity collection = controller.get();
        // Three favourites form two groups, with two single-choice questions and one
        // multiple-choice question. Index 0 of the screen's texts is skipped.
        assertEquals(Arrays.asList("我的收藏", "会计从业 单选题", "会计基础(2)", "会计从业 多选题", "会计基础(1)"),
                shown(collection).subList(1, 6));

        GridView single = (GridView) ((ViewGroup) collection.findViewById(R.id.mainLayout)).getChildAt(0).findViewById(R.id.grid_view);
        single.getAdapter().getView(0, null, single).performClick();
        settle();
        ExamDetailActivity favourites = startNext(ExamDetailActivity.class);
        assertTrue(shown(favourites).containsAll(Arrays.asList("会计基础(共2题)", "取消收藏")));
        click(favourites, R.id.btn_collection);
        assertEquals("操作成功", lastToast());

        // Removing a favourite does not change the list by itself; it is read again after a pause
        // and resume, so the single-choice group drops to (1).
        controller.pause().resume();
        settle();
        assertEquals(Arrays.asList("我的收藏", "会计从业 单选题", "会计基础(1)", "会计从业 多选题", "会计基础(1)"),
                shown(collection).subList(1, 6));
    }
}
