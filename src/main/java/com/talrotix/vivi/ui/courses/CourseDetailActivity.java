/*
 * Shows one course, first from the Course passed in the launching intent and then from the copy
 * fetched by loadData, after which updateUI redraws the header, price, exam button and the
 * selected tab. The content panel holds either the description or a chapter list whose video rows
 * open the player, and the chapter tab is selected first. The exam button runs a chain of
 * requests: a user paper id starts the exam when the server allows it; otherwise the paper is
 * fetched, a purchase is confirmed and the order screen is opened for a result. A returning result
 * reloads the course so new paper ids show up.
 */
package com.talrotix.vivi.ui.courses;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonObjectAction;
import com.talrotix.vivi.model.Chapter;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.model.Video;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.exam.ExamDetailActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.ui.polyv.PolyvPlayerActivity;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.HeaderView;

import java.util.HashMap;
import java.util.Map;

public class CourseDetailActivity extends FragmentActivity  {

    /**
     * Puts the course in the intent as a parcelable under EXTRA_DATA, the key onCreate reads back.
     */
    public static void show(Context context, Course course) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("EXTRA_DATA", course);
        context.startActivity(intent);
    }

    /**
     * Starts as the intent's course and is replaced whole by the fetched one; updateUI, the tab
     * content and the exam handlers all read it.
     */
    private Course mCourse;

    private HeaderView mHeaderView;

    private CustomizeImageView mCoverView;
    private TextView mCourseNameView;

    private TextView mCoursePriceView;

    private LinearLayout mContentPanel;

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        // The intent's course is drawn first so the screen has content while loadData fetches the
        // full record; updateUI needs it to be non-null.
        mCourse = getIntent().getParcelableExtra("EXTRA_DATA");

        initView();
        updateUI();
        loadData();
    }

    private void initView() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.hideRightImage();

        mCoverView = (CustomizeImageView) findViewById(R.id.id_course_cover);
        mCourseNameView = (TextView) findViewById(R.id.id_course_name);
        mCoursePriceView = (TextView) findViewById(R.id.id_course_price);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("简介"));
        tabLayout.addTab(tabLayout.newTab().setText("目录"));
        // The listener is attached before tab 1 is selected below, so that selection runs
        // showChapters; reselecting the current tab goes to onTabReselected and redraws nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    showChapters();
                } else {
                    showDescription();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Must be found before the select call below, since showChapters adds its views to this
        // panel.
        mContentPanel = findViewById(R.id.contentPanel);

        // 被默认显示目录
        tabLayout.getTabAt(1).select();
    }

    private void showChapters() {
        mContentPanel.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout chaptersLayout = (LinearLayout) inflater.inflate(R.layout.fragment_course_detail_chapters, null);
        // The panel is already cleared at this point, so a missing course leaves it empty.
        if (mCourse == null) {
            return;
        }

        // Expects getChapters and each chapter's getVideos to be non-null; numbering restarts in
        // every chapter, so the second video of any chapter is labelled 课时2.
        for (int i=0; i<mCourse.getChapters().size(); i++) {
            final Chapter chapter = mCourse.getChapters().get(i);
            View chapterItemView = inflater.inflate(R.layout.view_list_item_chapter, null);
            TextView chapterTitleView = (TextView) chapterItemView.findViewById(R.id.id_chapter_title);
            LinearLayout chapterListView = (LinearLayout) chapterItemView.findViewById(R.id.list_view);
            chapterTitleView.setText(chapter.getName());

            for (int j=0; j<chapter.getVideos().size(); j++) {
                final Video video = chapter.getVideos().get(j);
                View videoItemView = inflater.inflate(R.layout.view_course_list_item_video, null);
                TextView courseNumView = (TextView) videoItemView.findViewById(R.id.id_course_num);
                TextView videoTitleView = (TextView) videoItemView.findViewById(R.id.id_course_title);
                TextView durationView = (TextView) videoItemView.findViewById(R.id.id_length);
                courseNumView.setText("课时" + (j+1) + ".");
                videoTitleView.setText(video.getName());
                durationView.setText(video.getDuration());

                // Each row's listener captures its own final video, so it opens the player with
                // that video's id.
                videoItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PolyvPlayerActivity.show(CourseDetailActivity.this, video.getId());
                    }
                });
                chapterListView.addView(videoItemView);
            }

            chaptersLayout.addView(chapterItemView);
        }
        mContentPanel.addView(chaptersLayout);
    }

    private void showDescription() {
        // Replaces the panel contents with a single text view holding the course description.
        mContentPanel.removeAllViews();
        TextView mDescriptionView = (TextView) LayoutInflater.from(this).inflate(R.layout.course_detail_description_fragment, null);
        mDescriptionView.setText(mCourse.getDescription());
        mContentPanel.addView(mDescriptionView);
    }

    private void updateUI() {
        // TextUtils.isEmpty treats null and "" alike, so the exam button is hidden only when the
        // course has neither a user paper id nor a paper id.
        if (TextUtils.isEmpty(mCourse.getUserResourcePapersId()) && TextUtils.isEmpty(mCourse.getPaperId())) {
            findViewById(R.id.id_btn_take_test).setVisibility(View.GONE);
        } else {
            findViewById(R.id.id_btn_take_test).setVisibility(View.VISIBLE);
            TextView testTV = findViewById(R.id.id_text_test);
            testTV.setText("评测(共" + mCourse.getQuestionNum() + "题)");
        }

        mHeaderView.setTitle(mCourse.getName());
        mCoverView.loadImage(mCourse.getPhotoUrl());
        mCourseNameView.setText(mCourse.getName());
        mCoursePriceView.setText("￥" + Utils.formatCentMoney(mCourse.getPrice()));

        // Redraws the selected tab so a course loaded later replaces its content.
        if (tabLayout.getSelectedTabPosition() == 1) {
            showChapters();
        } else {
            showDescription();
        }
    }

    private void loadData() {
        final Dialog dialog = UIUtil.showLoadingDialog(this, "加载课程信息...", false);

        Map<String, String> params = new HashMap<String, String>();
        String url = "https://www.school.example/lmk_hk3b1kskn/Course/view";
        params.put("cid", mCourse.getId());

        // Logged-in users go to a different endpoint with their uid added; otherwise only cid is
        // sent.
        if (App.getInstance().isUserLogin()) {
            url = "https://www.school.example/lmk_hk3b1kskn/Course/superView";
            params.put("uid", App.getInstance().getUser_2().getId());
        }

        CommonObjectAction<Course> action = new CommonObjectAction<Course>(this, url, params, Course.class);
        action.setSecurity(false);
        // On success the whole course is swapped and the UI redrawn; on failure the course already
        // shown stays on screen and the error message is shown in a toast.
        action.execute(new AbstractAction.UICallBack<Course>() {
            @Override
            public void onSuccess(Course result, AbstractAction.ActionResult actionResult) {
                dialog.dismiss();
                mCourse = result;
                updateUI();
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult actionResult) {
                dialog.dismiss();
                Toast.makeText(CourseDetailActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onTakeExamClick(View sender) {
        if (App.getInstance().isUserLogin()) {
            // A user paper id wins over a plain paper id, and when both are empty the click does
            // nothing. Users who are not logged in go to the login screen.
            if (!TextUtils.isEmpty(mCourse.getUserResourcePapersId())) {
                loadExam(mCourse.getUserResourcePapersId());
            } else if (!TextUtils.isEmpty(mCourse.getPaperId())) {
                loadThenBuy(mCourse.getPaperId());
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any screen started for a result that returns either of
        // these two codes triggers a reload.
        if (resultCode == 10001
                || resultCode == 1000) {
            // 返回时刷新界面
            loadData();
        }
    }
    
    private void loadExam(String paperId) {
        final Dialog dialog = UIUtil.showLoadingDialog(this, "加载试卷信息...", false);

        Map<String, String> params = new HashMap<>();
        params.put("user_resource_papers_id", paperId);

        if (App.getInstance().isUserLogin()) {
            // loadExam is only reached from onTakeExamClick after its login check, so on that path
            // the uid is always sent.
            params.put("uid", App.getInstance().getUser_2().getId());
        }

        CommonObjectAction<Exam> action = new CommonObjectAction<Exam>(this,
                "https://www.school.example/lmk_hk3b1kskn/Papers/startExam", params, Exam.class);
        action.setSecurity(false);
        action.execute(new AbstractAction.UICallBack<Exam>() {
            @Override
            public void onSuccess(Exam result, AbstractAction.ActionResult actionResult) {
                dialog.dismiss();
                // A takeable exam starts with the course's user paper id, the same value the
                // caller passed in as paperId; otherwise the flow falls back to buying the paper
                // by its plain paper id.
                if (result.isCanTake()) {
                    ExamDetailActivity.startExam(CourseDetailActivity.this, mCourse.getUserResourcePapersId(), "课程考试");
                } else {
                    loadThenBuy(mCourse.getPaperId());
                }
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult actionResult) {
                dialog.dismiss();
                Toast.makeText(CourseDetailActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadThenBuy(String examId) {
        final Dialog dialog = UIUtil.showLoadingDialog(this, "加载试卷信息...", false);

        Map<String, String> params = new HashMap<>();
        params.put("papers_id", examId);

        // Fetches the paper by id so the confirmation and order screens receive the Exam returned
        // by the server.
        CommonObjectAction<Exam> action = new CommonObjectAction<Exam>(this,
                "https://www.school.example/lmk_hk3b1kskn/Papers/view", params, Exam.class);
        action.setSecurity(false);
        action.execute(new AbstractAction.UICallBack<Exam>() {
            @Override
            public void onSuccess(Exam result, AbstractAction.ActionResult actionResult) {
                dialog.dismiss();
                confirmThenBuy(result);
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult actionResult) {
                dialog.dismiss();
                Toast.makeText(CourseDetailActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void confirmThenBuy(final Exam exam) {
        // Only the OK button opens the order screen, for a result that onActivityResult handles;
        // the cancel listener does nothing further.
        UIUtil.showConfirmDialog(this, R.string.buy_course_confirmation, android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SubmitOrderActivity.showForResult(CourseDetailActivity.this, exam);
                    }
                }, android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Opens the order screen with the course currently held, which is the fetched copy once
     * loadData has succeeded.
     */
    public void onBuyPackage(View v) {
        SubmitOrderActivity.show(this, mCourse);
    }
}
