/*
 * Lists the logged-in user's papers with their scores, and opens the answers of a scored paper.
 * The fragment pages the user's paper list by uid. Each row shows name, type and either the score
 * or 未考试. A tap on an unscored paper does nothing.
 */
package com.talrotix.vivi.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.ui.exam.ExamDetailActivity;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 成绩单: the user's papers with their scores; a scored paper opens its answers.
 */
public class MyPapersActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PaperListFragment()).commit();
        }
    }

    public static class PaperListFragment extends PTRListFragment<Exam> {

        @Override
        public PaginationAction<Exam> getPaginationAction() {
            Map<String, String> params = new HashMap<String, String>();
            // getUser_2 is read without a login test, so this screen expects a logged-in user.
            params.put("uid", App.getInstance().getUser_2().getId());
            return new CommonPaginationAction<Exam>(getActivity(), 1, 10,
                    "https://www.coursehub.example/lmk_hk3b1kskn/Papers/myPapersList", params, Exam.class);
        }

        @Override
        public String getTitle() {
            return "成绩单";
        }

        @Override
        public View getListItemView(Exam item, View view, ViewGroup parent, LayoutInflater inflater, int position) {
            if (view == null) {
                view = inflater.inflate(R.layout.view_list_item_my_exam, parent, false);
            }
            ((TextView) view.findViewById(R.id.paper_name)).setText(item.getName());
            ((TextView) view.findViewById(R.id.paper_type)).setText(item.getType());
            ((TextView) view.findViewById(R.id.action)).setText(
                    TextUtils.isEmpty(item.getUserScore()) ? "未考试" : item.getUserScore() + "分");
            return view;
        }

        @Override
        public void showDetailActivity(Exam item) {
            // This is the same emptiness test as the row label, so only rows that show a score
            // open. They use viewExam, not the startExam that FragmentExamList uses.
            if (!TextUtils.isEmpty(item.getUserScore())) {
                ExamDetailActivity.viewExam(getActivity(), item.getUserResourcePapersId(), item.getName());
            }
        }
    }
}
