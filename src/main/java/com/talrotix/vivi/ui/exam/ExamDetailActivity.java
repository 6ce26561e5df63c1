/*
 * Shows an exam one question at a time, in one of three modes: answering, reviewing results, or
 * free practice, chosen by intent extras that the static launchers set through show. onCreate
 * reads those extras and sets which buttons appear. It then either draws an Exam passed in the
 * intent or fetches one with loadData. updateUI rebuilds the screen for one group and question
 * index, and it works closely with onPreviousClick and onNextClick: each calls the other to step
 * past empty groups and hidden questions. Checkbox listeners write the user's picks into each
 * Question's choice list, and onSubmit confirms and then sends the whole exam.
 */
package com.talrotix.vivi.ui.exam;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonObjectAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.model.Option;
import com.talrotix.vivi.model.Question;
import com.talrotix.vivi.model.QuestionGroup;
import com.talrotix.vivi.ui.polyv.PolyvExamPlayActivity;
import com.talrotix.vivi.util.JSONUtil;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.views.HeaderView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamDetailActivity extends FragmentActivity {
    /**
     * Holds the direction of the last move, so updateUI knows which way to keep skipping when the
     * question it reached must not be drawn.
     */
    private enum DIRECTION {
        NEXT, PREVIOUS;
    }

    public static final String INTENT_EXTRA_VIEW_RESULT = "EXTRA_VIEW_RESULT";

    private static final String TAG = "EXAMDETAIL";

    /**
     * These are the indices being moved to; during a chain of skips they can run ahead of the
     * question on screen.
     */
    private int mCurrentQuestionGroupNum;
    private int mCurrentQuestionNum;
    // The question on screen; a move that reaches either end without drawing one returns to it.
    private int mShownQuestionGroupNum = -1;
    private int mShownQuestionNum;

    /**
     * The group and question at the current indices; the checkbox listeners read
     * mCurrentQuestionGroup and mCurrentQuestion when an event fires, not when the listener was
     * created.
     */
    private QuestionGroup mCurrentQuestionGroup;
    private Question mCurrentQuestion;
    private Exam mExam;

    private HeaderView mHeaderView;
    private LinearLayout mContentPanel;
    private CheckBox mShowWrongOnly;

    /**
     * When true, each question shows its correctness and analysis and the checkboxes are disabled;
     * in free practice checkLookAnswer sets it again for every question drawn.
     */
    private boolean mReadOnly;
    private DIRECTION mDirection = DIRECTION.NEXT;

    public static final String INTENT_EXTRA_EXAM = "EXTRA_EXAM";
    public static final String INTENT_EXTRA_USER_RESOURCE_PAPER_ID = "EXTRA_USER_RESOURCE_PAPER_ID";
    private String mUserResourcePaperId;
    public static final String INTENT_EXTRA_IS_FREE_EXAM = "INTENT_EXTRA_IS_FREE_EXAM";
    public static final String INTENT_EXTRA_IS_COLLECTION = "INTENT_EXTRA_IS_COLLECTION";

    private boolean mIsFreePractice = false;
    /**
     * Holds the ids of questions whose answer was revealed in free practice, each mapped to "1";
     * the entry stays, so the question is still revealed when the user comes back to it.
     */
    private Map<String, String> mMapFreePractice = new HashMap<String, String>();
    
    /**
     * Prints scores without trailing zeros, e.g. 2.0 as "2" and 1.5 as "1.5", with up to eleven
     * fraction digits.
     */
    DecimalFormat decimalFormat = new DecimalFormat(
            "###################.###########");

    public static void startExam(Context context, String userResourcePapersId,
            String title) {
        // Answering mode: only a paper id is passed, so onCreate finds no Exam and fetches it with
        // loadData.
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_USER_RESOURCE_PAPER_ID,
                userResourcePapersId);
        show(context, intent, title, false, false,true);
    }

    public static void viewExam(Context context, String userResourcePapersId,
            String title) {
        // Result view of a paper fetched by id; the read-only flag hides the submit button and
        // keeps the wrong-only checkbox.
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_USER_RESOURCE_PAPER_ID,
                userResourcePapersId);
        show(context, intent, title, true, false,true);
    }

    public static void viewExam(Context context, Exam exam, String title) {
        // Result view of an exam already in memory, so no request is made.
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_EXAM, exam);
        show(context, intent, title, true, false,true);
    }
    //开始专项练习
    public static void viewFreePactice(Context context, Exam exam, String title) {
        // Editable free practice with the collection flag true, which sets the collection button's
        // label and makes onClickCollection send the create request.
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_EXAM, exam);
        show(context, intent, title, false, true,true);
    }
    //查看收藏题
    public static void viewFreeParticeExam(Context context, Exam exam,
            String title) {
        // Read-only free practice with the collection flag false, so onClickCollection sends the
        // remove request using the question's collection id.
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_EXAM, exam);
        show(context, intent, title, true, true,false);
    }

    private static void show(Context context, Intent intent, String title,
            boolean viewResult,boolean isFreeParticeExam,boolean isCollection) {
        // Every launcher sets all three flags here; the title extra is read again in each updateUI
        // call to build the header.
        intent.putExtra(INTENT_EXTRA_VIEW_RESULT, viewResult);
        intent.putExtra(INTENT_EXTRA_IS_FREE_EXAM, isFreeParticeExam);
        intent.putExtra(INTENT_EXTRA_IS_COLLECTION, isCollection);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Reads the mode from the intent, shows or hides the submit, look-answer, collection and
     * wrong-only controls to match, and then shows the first question.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail);
        mIsFreePractice = getIntent().getBooleanExtra(
                INTENT_EXTRA_IS_FREE_EXAM, false);
        // The paper id is read only outside free practice; the free-practice launchers above pass
        // an Exam, so loadData, which needs the id, is not reached from them.
        if(!mIsFreePractice){
            mUserResourcePaperId = getIntent().getStringExtra(
                    INTENT_EXTRA_USER_RESOURCE_PAPER_ID);
        }
        mExam = getIntent().getParcelableExtra(INTENT_EXTRA_EXAM);
        // Must run before the branches below, which use mShowWrongOnly.
        initView();
        mReadOnly = getIntent().getBooleanExtra(INTENT_EXTRA_VIEW_RESULT,
                false);

        if(mIsFreePractice){
            mShowWrongOnly.setVisibility(View.GONE);
            findViewById(R.id.btn_submit).setVisibility(View.GONE);
            boolean isCollection = getIntent().getBooleanExtra(INTENT_EXTRA_IS_COLLECTION, false);
            TextView btnCollection=(TextView)findViewById(R.id.btn_collection);
            // Flag false gives the "取消收藏" label and flag true gives "收藏"; onClickCollection uses
            // the same flag to choose between remove and create.
            if(!isCollection){
                btnCollection.setText("取消收藏");
            }else{
                btnCollection.setText("收藏");
            }
        }else{
            findViewById(R.id.btn_look_answer).setVisibility(View.GONE);
            findViewById(R.id.btn_collection).setVisibility(View.GONE);
            // In result view the submit button is hidden and the wrong-only filter stays; when
            // answering there are no results to filter, so the checkbox is hidden.
            if (mReadOnly) {
                findViewById(R.id.btn_submit).setVisibility(View.GONE);
    
            } else {
                mShowWrongOnly.setVisibility(View.GONE);
            }
        }
      
        if (mExam != null) {
            // Starts at group 0, question 0; if group 0 has no questions, updateUI passes on
            // through onNextClick.
            updateUI(mExam, 0, 0);
        } else {
            // The first question is drawn only when the request succeeds.
            loadData();
        }

    }

    private void initView() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.hideRightImage();

        mContentPanel = (LinearLayout) findViewById(R.id.contentPanel);

        mShowWrongOnly = (CheckBox) findViewById(R.id.id_checkbox_wrong_only);
    }

    /**
     * Rebuilds the content panel from the group header, the question, one row per option and, in
     * read-only mode, the analysis panel. When the index is not usable or the question is filtered
     * out, it hands off to the move methods instead.
     */
    private void updateUI(Exam exam, int groupNum, int questionNum) {
        // The navigation buttons stay disabled while the page is rebuilt, then are turned back on
        // at the end. The early returns below leave that to the nested call, or to
        // backToShownQuestion when it reaches either end.
        setButtonEnabled(false);

        mExam = exam;
        mCurrentQuestionGroupNum = groupNum;
        mCurrentQuestionNum = questionNum;

        // Throws if groupNum is out of range; callers pass 0 or an index already checked against
        // the group list size.
        mCurrentQuestionGroup = exam.getQuestionGroups().get(groupNum);

        List<Question> questions = mCurrentQuestionGroup.getQuestions();
        // Catches an index past the end of the group, e.g. index 0 in a group with no questions (0
        // <= 0); the move keeps going in the current direction.
        if (questions.size() <= mCurrentQuestionNum) {
            if (mDirection == DIRECTION.NEXT) {
                onNextClick(null);
            } else {
                onPreviousClick(null);
            }
            return;
        }

        mCurrentQuestion = questions.get(questionNum);
        // In free practice mReadOnly must be set for this question before the wrong-only check and
        // the read-only branches below use it.
        if(mIsFreePractice){
            checkLookAnswer();  
        }
        // In result view with "wrong only" ticked, correctly answered questions are skipped in the
        // same direction as the last move. The previous and next methods show a toast when they
        // reach either end of the exam, and go back to the question on screen.
        if (mReadOnly && mShowWrongOnly.isChecked()) {
            if (checkAnswer(mCurrentQuestion)) {
                if (mDirection == DIRECTION.NEXT) {
                    onNextClick(null);
                } else {
                    onPreviousClick(null);
                }
                return;
            }
        }

        // Shows the exam-wide question count, e.g. "Math(共20题)" for an exam of 20 questions.
        mHeaderView.setTitle(getIntent().getStringExtra("title") + "(共"
                + mExam.getQuestionCount() + "题)");
        mContentPanel.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        View header = inflater.inflate(R.layout.question_group_header, null);
        TextView title = (TextView) header.findViewById(R.id.id_title);
        TextView desc = (TextView) header.findViewById(R.id.id_description);
        title.setText(mCurrentQuestionGroup.getName());
        //专项练习不显示分值
        if(mIsFreePractice){
            desc.setText(String.format("%d道题",
                    mCurrentQuestionGroup.getNumber()));
        }else{
            // Compares the group's count times its per-question score with the sum of the actual
            // question scores. For 5 questions at 2 points the expected total is 10; if they sum
            // to 10 the per-question score is shown, but if one is worth 3 the sum is 11 and only
            // the total 11 is shown.
            double expectedTotalScore = ((double) mCurrentQuestionGroup
                    .getNumber()) * mCurrentQuestionGroup.getScore();
            double actualTotalScore = 0;
            for (Question question : mCurrentQuestionGroup.getQuestions()) {
                actualTotalScore += question.getScore();
            }

            if (expectedTotalScore != actualTotalScore) {
                desc.setText(String.format("%d道题，共%s分",
                        mCurrentQuestionGroup.getNumber(),
                        decimalFormat.format(actualTotalScore)));
            } else {
                desc.setText(String.format("%d道题,每题%s分,共%s分",
                        mCurrentQuestionGroup.getNumber(),
                        decimalFormat.format(mCurrentQuestionGroup.getScore()),
                        decimalFormat.format((expectedTotalScore))));
            }
        }
        mContentPanel.addView(header);

        View questionPanel = inflater.inflate(R.layout.view_question, null);
        TextView serial = (TextView) questionPanel.findViewById(R.id.id_serial);
        WebView webContent = (WebView) questionPanel
                .findViewById(R.id.id_content);
        serial.setText(mCurrentQuestion.getSeriaNum() + ". ");
        // The question's own score is appended only when it is positive.
        if (mCurrentQuestion.getScore() > 0) {
            fillWebview(webContent, mCurrentQuestion.getQuestion()
                    + "(本题" + decimalFormat.format(mCurrentQuestion.getScore())
                    + "分)");
        } else {
            fillWebview(webContent, mCurrentQuestion.getQuestion());
        }
        mContentPanel.addView(questionPanel);

        // Collects every option's checkbox so a single-choice listener can uncheck the others.
        final List<CheckBox> boxes = new ArrayList<CheckBox>();
        for (final Option option : mCurrentQuestion.getOptions()) {
            View view = inflater.inflate(R.layout.view_option_item, null);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_checkbox);
            TextView optionSerial = (TextView) view.findViewById(R.id.id_serial);
            WebView optionContent = (WebView) view.findViewById(R.id.id_content);

            if (mCurrentQuestionGroup.getType() == QuestionGroup.Type.TRUN_FLASE) {
                // A true/false option with id "1" is labelled correct and any other id wrong;
                // other types show the id in upper case, e.g. "a" becomes "A.".
                optionSerial.setText(option.getId().equals("1") ? "正确" : "错误");
            } else {
                optionSerial.setText(option.getId().toUpperCase() + ".");
            }
            fillWebview(optionContent, option.getAnswer());
            mContentPanel.addView(view);

            // The saved choice is restored before the listener is attached, so restoring it does
            // not run the listener or change the list.
            checkBox.setChecked(mCurrentQuestion.getUserChoice().contains(
                    option.getId()));

            if (mCurrentQuestionGroup.getType() == QuestionGroup.Type.MULIPLE_CHOICE) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            } else {
                checkBox.setButtonDrawable(R.drawable.radio_selector);
            }
            boxes.add(checkBox);

            if (!mReadOnly) {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Single-answer types clear the list and add only the box just checked.
                        // Unchecking the others runs their listeners with false, which clear the
                        // list again; the id is added after that loop. For example, checking B
                        // while A is checked gives an empty list and then [B].
                        switch (mCurrentQuestionGroup.getType()) {
                        case SINGLE_CHOICE:
                        case TRUN_FLASE:
                        case ANALYSIS:
                            mCurrentQuestion.getUserChoice().clear();
                            if (isChecked) {
                                for (CheckBox box : boxes) {
                                    if (box != checkBox) {
                                        box.setChecked(false);
                                    }
                                }
                                mCurrentQuestion.getUserChoice().add(
                                        option.getId());
                            }
                            break;
                        case MULIPLE_CHOICE:
                            // Multiple choice keeps the list in step with each box's state;
                            // setChecked only fires on an actual change, so an id is not added
                            // twice.
                            if (isChecked) {
                                mCurrentQuestion.getUserChoice().add(
                                        option.getId());
                            } else {
                                mCurrentQuestion.getUserChoice().remove(
                                        option.getId());
                            }
                            break;
                        default:
                            break;

                        }
                    }
                });

                // The row, its serial and its content all toggle the box, which then runs the
                // listener above.
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        checkBox.toggle();
                    }
                };
                view.setOnClickListener(clickListener);
                optionSerial.setOnClickListener(clickListener);
                optionContent.setOnClickListener(clickListener);
            } else {
                // Read-only rows keep the saved choices visible but cannot be changed.
                checkBox.setEnabled(false);
            }
        }

        View analysisPanel = inflater.inflate(R.layout.view_question_analysis,
                null);
        if (mReadOnly) {
            TextView rightAnswerTxt = (TextView) analysisPanel
                    .findViewById(R.id.id_text_right);

            // A correct answer hides the wrong label and the right-answer text; otherwise the
            // right label is hidden and the correct answer is written out.
            if (checkAnswer(mCurrentQuestion)) {
                analysisPanel.findViewById(R.id.id_lable_wrong).setVisibility(
                        View.GONE);
                rightAnswerTxt.setVisibility(View.GONE);
            } else {
                analysisPanel.findViewById(R.id.id_lable_right).setVisibility(
                        View.GONE);

                if (mCurrentQuestion.getType() == com.talrotix.vivi.model.QuestionGroup.Type.TRUN_FLASE) {
                    // True/false shows correct if the right answer contains "1"; other types print
                    // the list without brackets in upper case, e.g. [a, c] becomes "A, C".
                    rightAnswerTxt.setText("正确答案: "
                            + (mCurrentQuestion.getRightAnswer().contains("1") ? "正确"
                                    : "错误"));
                } else {
                    rightAnswerTxt.setText("正确答案: "
                            + mCurrentQuestion.getRightAnswer().toString()
                                    .toUpperCase().replace("[", "")
                                    .replace("]", ""));
                }
            }
            WebView webView = (WebView) analysisPanel
                    .findViewById(R.id.id_content);
            // An empty Polyv id shows the plain remark; otherwise the remark is shown with a video
            // link above it. getPolyvId must not return null here.
            if (mCurrentQuestion.getPolyvId().length() == 0) {
                fillWebview(webView, mCurrentQuestion.getRemark());
            } else {
                fillWebPolyvBtnView(webView, mCurrentQuestion);
            }
            mContentPanel.addView(analysisPanel);
        }

        // ANALYSIS_TEXT questions hide the serial and the analysis panel in every mode.
        if (mCurrentQuestion.getType() == QuestionGroup.Type.ANALYSIS_TEXT) {
            serial.setVisibility(View.GONE);
            analysisPanel.setVisibility(View.GONE);
        }

        // Saved only after a full draw, so backToShownQuestion always returns to a question that
        // was actually drawn.
        mShownQuestionGroupNum = groupNum;
        mShownQuestionNum = questionNum;
        setButtonEnabled(true);
    }

    /**
     * When a chain of skips runs off either end, this puts the indices and cached objects back to
     * the question on screen, so later moves start from there. Before any question has been drawn
     * (-1) it does nothing, and the buttons stay disabled.
     */
    private void backToShownQuestion() {
        if (mShownQuestionGroupNum >= 0) {
            mCurrentQuestionGroupNum = mShownQuestionGroupNum;
            mCurrentQuestionNum = mShownQuestionNum;
            mCurrentQuestionGroup = mExam.getQuestionGroups().get(mCurrentQuestionGroupNum);
            mCurrentQuestion = mCurrentQuestionGroup.getQuestions().get(mCurrentQuestionNum);
            setButtonEnabled(true);
        }
    }

    /**
     * Compares the two lists as sets with containsAll in both directions: order and repeats do not
     * matter, an empty choice against a non-empty answer is wrong, and both empty counts as right.
     */
    private boolean checkAnswer(Question question) {
        return question.getUserChoice().containsAll(question.getRightAnswer())
                && question.getRightAnswer().containsAll(
                        question.getUserChoice());
    }

    /**
     * Uses the same wrapper as fillWebview with a video link added; an empty remark returns early,
     * so the link is not shown either.
     */
    private void fillWebPolyvBtnView(WebView webView, Question question) {
        String remark = question.getRemark();
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(false);
        // Turns &quot; entities back into quotes before the remark is placed in the page.
        String html = remark.replaceAll("&quot;", "\"");

        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">");
        sb.append("<style>body {padding: 0px;margin: 0px;}  p {padding: 0px;margin: 0px;}</style>");
        sb.append("</head><body>");
        sb.append("<p><a href='https://lookpolyv/" + question.getPolyvId()
                + "'>" + "查看视频解析" + "</a></p><br>");
        sb.append(html);
        sb.append("</body></html>");
        webView.loadData(sb.toString(), "text/html; charset=UTF-8", null);

        // Every link click is caught and returns true, so the WebView never navigates. Only links
        // with the lookpolyv prefix open the player, and substring(18) cuts off that 18-character
        // prefix to leave the id.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);

                if (url.startsWith("https://lookpolyv/")) {
                    String value = url.substring(18);
                    PolyvExamPlayActivity.show(ExamDetailActivity.this, value);
                }
                return true;
            }
        });
    }

    /**
     * Wraps the fragment in a UTF-8 page with zero body and paragraph margins, with JavaScript and
     * zoom turned off; empty input leaves the view blank.
     */
    private void fillWebview(WebView webView, String html) {
        if (TextUtils.isEmpty(html)) {
            return;
        }

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);

        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(false);
        html = html.replaceAll("&quot;", "\"");

        html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"><style>body {padding: 0px;margin: 0px;}  p {padding: 0px;margin: 0px;}</style></head><body>"
                + html + "</body></html>";
        webView.loadData(html, "text/html; charset=UTF-8", null);
    }

    /**
     * Fetches the exam for mUserResourcePaperId and adds uid only for a logged-in user; on failure
     * the error message is shown in a toast and no question is drawn.
     */
    private void loadData() {
        final Dialog dialog = UIUtil.showLoadingDialog(this, "加载试卷信息...", false);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_resource_papers_id", mUserResourcePaperId);
        if (App.getInstance().isUserLogin()) {
            params.put("uid", App.getInstance().getUser_2().getId());
        }
        CommonObjectAction action = new CommonObjectAction<Exam>(this,
                "https://www.exam-server.example/lmk_hk3b1kskn/Papers/startExam", params, Exam.class);
        action.setSecurity(false);
        action.execute(new AbstractAction.UICallBack<Exam>() {

            @Override
            public void onSuccess(Exam data, AbstractAction.ActionResult result) {
                dialog.dismiss();
                updateUI(data, 0, 0);
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult result) {
                dialog.dismiss();
                Toast.makeText(ExamDetailActivity.this, error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Turns the previous and next buttons on or off together.
     */
    private void setButtonEnabled(boolean enabled) {
        findViewById(R.id.btn_previous).setEnabled(enabled);
        findViewById(R.id.btn_next).setEnabled(enabled);

    }

    /**
     * Moves one question back, crossing into the previous group at index 0. For example, at group
     * 2, question 0 with group 1 empty: the index drops to 1, which is empty, so the method runs
     * again and the index drops to 0. Group 0 is then shown from its last question, or the
     * first-question toast appears if it is empty.
     */
    public void onPreviousClick(View view) {
        mDirection = DIRECTION.PREVIOUS;
        if (mCurrentQuestionNum > 0) {
            mCurrentQuestionNum--;
            updateUI(mExam, mCurrentQuestionGroupNum, mCurrentQuestionNum);
        } else {
            if (mCurrentQuestionGroupNum > 0) {
                mCurrentQuestionGroupNum--;

                // Group 0 is not tested for emptiness here; an empty group 0 gives size - 1 = -1
                // below and ends at the toast.
                if (mCurrentQuestionGroupNum > 0
                        && mExam.getQuestionGroups()
                                .get(mCurrentQuestionGroupNum).getQuestions()
                                .isEmpty()) {

                    onPreviousClick(view);
                } else {
                    mCurrentQuestionNum = mExam.getQuestionGroups()
                            .get(mCurrentQuestionGroupNum).getQuestions()
                            .size() - 1;

                    if (mCurrentQuestionNum >= 0) {
                        updateUI(mExam, mCurrentQuestionGroupNum,
                                mCurrentQuestionNum);
                    } else {
                        Toast.makeText(this, "已经是第一题了", Toast.LENGTH_SHORT)
                                .show();
                        backToShownQuestion();
                    }
                }
            } else {
                Toast.makeText(this, "已经是第一题了", Toast.LENGTH_SHORT).show();
                backToShownQuestion();
            }
        }
    }

    public void onNextClick(View view) {
        mDirection = DIRECTION.NEXT;

        // Moves one question forward, or to question 0 of the next group, running again to step
        // past empty groups; past the last group it shows a toast and returns to the question on
        // screen.
        if (mCurrentQuestionGroup.getQuestions().size() > mCurrentQuestionNum + 1) {
            mCurrentQuestionNum++;
            updateUI(mExam, mCurrentQuestionGroupNum, mCurrentQuestionNum);
        } else {
            if (mExam.getQuestionGroups().size() > mCurrentQuestionGroupNum + 1) {
                mCurrentQuestionGroupNum++;

                if (mCurrentQuestionGroupNum < mExam.getQuestionGroups()
                        .size()
                        && mExam.getQuestionGroups()
                                .get(mCurrentQuestionGroupNum).getQuestions()
                                .isEmpty()) {
                    onNextClick(view);
                } else {
                    mCurrentQuestionNum = 0;
                    updateUI(mExam, mCurrentQuestionGroupNum,
                            mCurrentQuestionNum);
                }
            } else {
                Toast.makeText(this, "已经是最后一题了", Toast.LENGTH_SHORT).show();
                backToShownQuestion();
            }
        }
    }
    //查看解析
    public void onClickLookAnswer(View view) {
            // Marks the current question as revealed and redraws it, so checkLookAnswer switches
            // it to read-only.
            mMapFreePractice.put(mCurrentQuestion.getId(), "1");
            updateUI(mExam, mCurrentQuestionGroupNum, mCurrentQuestionNum);
    }
    

    private void checkLookAnswer() {
        if (mCurrentQuestion != null) {
            String check = mMapFreePractice.get(mCurrentQuestion.getId());
            // Questions with no entry give null, so they stay editable.
            if (check == "1") {
                    mReadOnly = true;
            } else {
                    mReadOnly = false;
            }
        }
    }

    //收藏或取消收藏
    public void onClickCollection(View view) {

        // Sends remove with the question's collection id when the flag is false, or create with
        // the question id when it is true; on success it only shows a toast and does not change
        // the button's label.
        final Dialog dialog = UIUtil.showLoadingDialog(this, "正在发送请求...", false);
        Map<String, String> params = new HashMap<String, String>();
        if (App.getInstance().isUserLogin()) {
            params.put("uid", App.getInstance().getUser_2().getId());
        }
        JSONObjectAction action;
        boolean isCollection = getIntent().getBooleanExtra(INTENT_EXTRA_IS_COLLECTION, false);
        if (!isCollection) {
            params.put("id", mCurrentQuestion.getCollectionId());
            action = new JSONObjectAction(this, "https://www.exam-server.example/lmk_hk3b1kskn/question_favorites/remove", params);
        }else {
            params.put("question_id", mCurrentQuestion.getId());
            action = new JSONObjectAction(this, "https://www.exam-server.example/lmk_hk3b1kskn/question_favorites/create", params);
        }
        action.setSecurity(false);
        action.execute(new AbstractAction.UICallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data, AbstractAction.ActionResult result) {
                dialog.dismiss();
                Toast.makeText(ExamDetailActivity.this, "操作成功",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult result) {
                dialog.dismiss();
                Toast.makeText(ExamDetailActivity.this, error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }

        });
    }

    public void onSubmit(View view) {
        // Checks the intent extra rather than mReadOnly, which free practice changes per question.
        if (getIntent().getBooleanExtra(INTENT_EXTRA_VIEW_RESULT, false)) {
            return;
        }
        // Counts unanswered questions in all groups, leaving out ANALYSIS_TEXT entries, which take
        // no answer.
        int unSubmitCount = 0;
        for (int index = 0; index < mExam.getQuestionGroups().size(); index++) {

            QuestionGroup group = mExam.getQuestionGroups().get(index);
            for (int i = 0; i < group.getQuestions().size(); i++) {

                Question question = group.getQuestions().get(i);
                if (question.getType() != QuestionGroup.Type.ANALYSIS_TEXT) {
                    if (question.getUserChoice().isEmpty()) {
                        unSubmitCount++;
                    }
                }
            }
        }
        String message;
        if (unSubmitCount > 0) {
            message = "您还有" + unSubmitCount + "题尚未完成，您确定要提交试卷吗？";
        } else {

            message = "您确定要提交试卷吗？";
        }

        UIUtil.showConfirmDialog(this, message, "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any exception from submit, such as a JSONException from toJSON, is
                        // logged and shown as a toast.
                        try {
                            submit();
                        } catch (Exception e) {

                            Log.e(TAG, "failed to encode json", e);
                            Toast.makeText(ExamDetailActivity.this,
                                    "提交答案失败，请稍候重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });
    }

    /**
     * Sends the whole exam, with every user choice, as one JSON string in the content field. On
     * success it stores total_score, or "0" when that is missing, and opens the result screen; it
     * then finishes so that Back does not return to the answered exam.
     */
    private void submit() throws JSONException {
        final Dialog dialog = UIUtil.showLoadingDialog(this, "正在提交试卷答案...", false);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_resource_papers_id", mExam.getUserResourcePapersId());
        if (App.getInstance().isUserLogin()) {
            params.put("uid", App.getInstance().getUser_2().getId());
        }
        params.put("content", mExam.toJSON());

        JSONObjectAction action = new JSONObjectAction(this,
                "https://www.exam-server.example/lmk_hk3b1kskn/Papers/completeExam", params);
        action.setSecurity(false);
        action.execute(new AbstractAction.UICallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data, AbstractAction.ActionResult result) {
                dialog.dismiss();

                String userScore = JSONUtil.getString(data, "total_score", "0");
                mExam.setUserScore(userScore);
                ExamResultActivity.show(ExamDetailActivity.this, mExam);
                finish();
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult result) {
                dialog.dismiss();
                Toast.makeText(ExamDetailActivity.this, error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }

        });
    }
}
