package com.talrotix.vivi.ui.crowdfunding;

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
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 众筹课程
 */
public class CrowdfundingListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DataListFragment()).commit();
        }
    }

    public static class DataListFragment extends PTRListFragment<JSONObjectModel> {

        @Override
        public PaginationAction<JSONObjectModel> getPaginationAction() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", App.getInstance().isUserLogin() ? App.getInstance().getUser_2().getId() : "0");
            return new CommonPaginationAction<JSONObjectModel>(getActivity(), 1, 10,
                    "https://www.edu-platform.example/lmk_hk3b1kskn/crowdfunding/index", params, JSONObjectModel.class);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            getHeaderView().hideRightImage();
            return view;
        }

        @Override
        public View getListItemView(JSONObjectModel item, View view, ViewGroup parent, LayoutInflater inflater, int position) {
            if (view == null) {
                view = inflater.inflate(R.layout.view_list_item_crowd_funding, parent, false);
                view.findViewById(R.id.tv_remark).setVisibility(View.GONE);
                view.findViewById(R.id.btn_detail).setVisibility(View.GONE);
                view.findViewById(R.id.btn_begin).setVisibility(View.GONE);
            }
            ((CustomizeImageView) view.findViewById(R.id.imageview_show)).loadImage(item.getObj().optString("img"));
            ((TextView) view.findViewById(R.id.tv_title)).setText(item.getObj().optString("name"));
            ((TextView) view.findViewById(R.id.tv_teacher)).setText("主讲:" + item.getObj().optString("teacher_name"));
            ((TextView) view.findViewById(R.id.tv_time)).setText("开始时间:" + item.getObj().optString("start_time"));
            ((TextView) view.findViewById(R.id.tv_money)).setText(CrowdfundingDetailActivity.priceText(item.getObj()));
            return view;
        }

        @Override
        public void showDetailActivity(JSONObjectModel item) {
            CrowdfundingDetailActivity.show(getActivity(), item.getObj());
        }

        @Override
        public String getTitle() {
            return "众筹课程";
        }
    }
}
