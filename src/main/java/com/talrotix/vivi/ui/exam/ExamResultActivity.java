/*
 * Shows the name and score of a finished paper, passed in as a Parcelable Exam, and show is the
 * way to start it. The same Exam is kept in mExam and handed on to the answer view when the user
 * asks for it.
 */
package com.talrotix.vivi.ui.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.R;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.views.HeaderView;

/**
 * The score of a submitted paper, with a way to its answers.
 */
public class ExamResultActivity extends FragmentActivity {

    private Exam mExam;

    public static void show(Context context, Exam exam) {
        Intent intent = new Intent(context, ExamResultActivity.class);
        intent.putExtra(ExamDetailActivity.INTENT_EXTRA_EXAM, exam);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        // The extra is read with ExamDetailActivity's key, the same one show uses, so the two must
        // stay in step.
        mExam = getIntent().getParcelableExtra(ExamDetailActivity.INTENT_EXTRA_EXAM);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle("考试成绩");
        header.hideRightImage();
        ((TextView) findViewById(R.id.id_title)).setText(mExam.getName());
        ((TextView) findViewById(R.id.id_score)).setText(mExam.getUserScore() + "分");
    }

    public void onViewAnswerClick(View view) {
        ExamDetailActivity.viewExam(this, mExam, mExam.getName());
    }
}
