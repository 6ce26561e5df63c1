/*
 * Lists the user's exam papers as a paged pull-to-refresh list. Each row shows the paper's name
 * and type and one action button. The button's label, colours, background and target depend on
 * isCanTake: a paper that can be taken starts the exam, and any other opens the finished paper for
 * viewing. Both actions pass the paper's user-resource id and name, and the header's right image
 * is hidden after the base view is built.
 */
package com.talrotix.vivi.ui.settings;

import android.os.Bundle;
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
 * 我的考试
 */
public class MyExamsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list fragment is added only when the content container has none, so a restored
        // fragment is not duplicated after recreation.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrderListFragment()).commit();
        }
    }

    public static class OrderListFragment extends PTRListFragment<Exam> {

        @Override
        public PaginationAction<Exam> getPaginationAction() {
            Map<String, String> params = new HashMap<String, String>();
            // uid, read from the current user, is the only request parameter.
            params.put("uid", App.getInstance().getUser_2().getId());

            return new CommonPaginationAction<Exam>(getActivity(), 1, 10,
                    "https://www.coursehub.example/lmk_hk3b1kskn/Papers/myPapersList", params, Exam.class);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = super.onCreateView(inflater, container, savedInstanceState);

            getHeaderView().hideRightImage();

            return rootView;
        }

        @Override
        public View getListItemView(final Exam item, View view, ViewGroup parent, LayoutInflater inflater, int position) {
            // Holder pattern: views are looked up once per inflated row and cached in its tag, and
            // recycled rows reuse them.
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.view_list_item_my_exam, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.paper_name);
                viewHolder.typeView = (TextView) view.findViewById(R.id.paper_type);
                viewHolder.actionBtn = (TextView) view.findViewById(R.id.action);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.nameView.setText(item.getName());
            viewHolder.typeView.setText(item.getType());

            // Both branches set the text, colour, background and listener, so a recycled row never
            // keeps the other state's look or click target.
            if (item.isCanTake()) {
                viewHolder.actionBtn.setText(R.string.exam_btn_start);
                viewHolder.actionBtn.setTextColor(getResources().getColor(R.color.main_color));
                viewHolder.actionBtn.setBackgroundResource(R.drawable.border_deep_green_cornered);
                viewHolder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startExam and viewExam take the same arguments; only the branch decides
                        // which screen opens.
                        ExamDetailActivity.startExam(getActivity(), item.getUserResourcePapersId(), item.getName());
                    }
                });
            } else {
                viewHolder.actionBtn.setText(R.string.exam_btn_finished);
                viewHolder.actionBtn.setTextColor(getResources().getColor(R.color.orange));
                viewHolder.actionBtn.setBackgroundResource(R.drawable.border_orange_cornered);
                viewHolder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExamDetailActivity.viewExam(getActivity(), item.getUserResourcePapersId(), item.getName());
                    }
                });
            }
            return view;
        }

        @Override
        public int getTitleResId() {
            return 0;
        }

        @Override
        public String getTitle() {
            return "我的考试";
        }

        /**
         * Row child views stored in the row's tag.
         */
        class ViewHolder {
            TextView nameView;
            TextView typeView;
            TextView actionBtn;
        }
    }
}
