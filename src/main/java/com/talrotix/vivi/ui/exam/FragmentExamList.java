/*
 * Lists the exam papers of one specialty and sends a tap to login, to the exam, or to the order
 * screen. The list request carries the specialty id from the fragment arguments, plus the uid when
 * a user is logged in. Each row shows the paper's name and type, and either a start label or the
 * price. After any screen started from here returns, the list reloads, so a paper bought in the
 * meantime becomes startable.
 */
package com.talrotix.vivi.ui.exam;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Papers of one specialty (argument "EXTRA_DATA", "-1" for the common basic course): a paper the
 * user may take starts, any other is offered for purchase.
 */
public class FragmentExamList extends PTRListFragment<Exam> {

    @Override
    public PaginationAction<Exam> getPaginationAction() {
        Map<String, String> params = new HashMap<String, String>();
        // The arguments must be set before the list loads; a missing EXTRA_DATA puts null in as
        // the specialty id.
        params.put("specialty_id", getArguments().getString("EXTRA_DATA"));
        // A logged-out user's request leaves out uid entirely rather than sending it empty.
        if (App.getInstance().isUserLogin()) {
            params.put("uid", App.getInstance().getUser_2().getId());
        }
        return new CommonPaginationAction<Exam>(getActivity(), 1, 10,
                "https://www.exam-portal.example/lmk_hk3b1kskn/Papers/index", params, Exam.class);
    }

    @Override
    public String getTitle() {
        return getArguments().getString("INTENT_EXTRA_TITLE", "");
    }

    @Override
    public View getListItemView(Exam item, View view, ViewGroup parent, LayoutInflater inflater, int position) {
        // A recycled row is reused, and every text below is set on each call, so no earlier item's
        // values remain.
        if (view == null) {
            view = inflater.inflate(R.layout.view_list_item_my_exam, parent, false);
        }
        ((TextView) view.findViewById(R.id.paper_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.paper_type)).setText(item.getType());
        TextView action = (TextView) view.findViewById(R.id.action);
        // isCanTake picks both this label and the branch in showDetailActivity, so what a row
        // shows and what a tap does stay in step.
        if (item.isCanTake()) {
            action.setText(R.string.exam_btn_start);
        } else {
            action.setText("¥" + Utils.formatCentMoney(item.getPrice()));
        }
        return view;
    }

    @Override
    public void showDetailActivity(Exam item) {
        // Login is tested first, so a logged-out user reaches the login screen even for a paper
        // marked takeable.
        if (!App.getInstance().isUserLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (item.isCanTake()) {
            ExamDetailActivity.startExam(getActivity(), item.getUserResourcePapersId(), item.getName());
        } else {
            SubmitOrderActivity.showForResult(this, item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The refresh runs for every request and result code, a cancelled order included.
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the order screen: a bought paper can now be taken.
        refresh();
    }
}
