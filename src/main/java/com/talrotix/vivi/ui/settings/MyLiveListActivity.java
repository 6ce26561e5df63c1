/*
 * Lists the live broadcasts tied to the logged-in user, and gives each row its own buttons instead
 * of a list tap. The fragment pages the user's broadcast list by uid. Each row shows the broadcast
 * with the price its status picks, and opens the detail screen from the row body or its detail
 * button. A begin button watches when is_enable is "1" and otherwise starts an order. The
 * listeners capture the row's item and flag as final locals and are set again on every bind.
 */
package com.talrotix.vivi.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.exceeddata.ExceedDateControl;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.live.LiveDetailActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的直播: like MyMicroListActivity, over live_brodcast/my_live_brodcast.
 */
public class MyLiveListActivity extends FragmentActivity {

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
            // getUser_2 is read without a login test, so this list expects a logged-in user.
            params.put("uid", App.getInstance().getUser_2().getId());
            return new CommonPaginationAction<JSONObjectModel>(getActivity(), 1, 10,
                    "https://www.edu-platform.example/lmk_hk3b1kskn/live_brodcast/my_live_brodcast", params, JSONObjectModel.class);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // This runs after super.onCreateView has built the fragment's view.
            getHeaderView().hideRightImage();
            return view;
        }

        @Override
        public View getListItemView(final JSONObjectModel item, View view, ViewGroup parent, LayoutInflater inflater, int position) {
            if (view == null) {
                view = inflater.inflate(R.layout.view_list_item_crowd_funding, parent, false);
                // tv_remark is hidden only when a row is first inflated; recycled rows stay hidden
                // because nothing here shows it again.
                view.findViewById(R.id.tv_remark).setVisibility(View.GONE);
            }
            final JSONObject obj = item.getObj();
            // Ownership here reads is_enable "1", not the purchased "Y" flag that
            // LiveDetailActivity uses.
            final boolean isPay = obj.optString("is_enable").equals("1");
            String status = obj.optString("status");
            // This is the same status rule as the live list and detail screen: "wait" or "live"
            // picks watch_price, and anything else picks reminisce_price.
            String price = status.equals("wait") || status.equals("live")
                    ? obj.optString("watch_price") : obj.optString("reminisce_price");
            ((CustomizeImageView) view.findViewById(R.id.imageview_show)).loadImage(obj.optString("img"));
            ((TextView) view.findViewById(R.id.tv_title)).setText(obj.optString("name"));
            ((TextView) view.findViewById(R.id.tv_teacher)).setText("主讲:" + obj.optString("teacher_name"));
            ((TextView) view.findViewById(R.id.tv_time)).setText("开始时间:" + obj.optString("start_time"));
            ((TextView) view.findViewById(R.id.tv_money)).setText("￥" + Utils.formatCentMoney(price));
            // One listener serves both the row body and the detail button. It opens the detail
            // screen with the raw object, which fetches again by id.
            View.OnClickListener detail = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveDetailActivity.show(getActivity(), obj);
                }
            };
            // Listeners are set on every bind, so a recycled row's buttons act on the item now
            // shown, not on the earlier one.
            view.findViewById(R.id.layout_item).setOnClickListener(detail);
            view.findViewById(R.id.btn_detail).setOnClickListener(detail);
            Button btnBegin = (Button) view.findViewById(R.id.btn_begin);
            btnBegin.setText(isPay ? "观看" : "我要订购");
            btnBegin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is tested before the is_enable flag, so a logged-out tap always goes
                    // to login.
                    if (!App.getInstance().isUserLogin()) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else if (isPay) {
                        ExceedDateControl.CheckExceed(getActivity(), item);
                    } else {
                        // The type "live_brodcast" is the same one LiveDetailActivity sends when
                        // ordering a broadcast.
                        SubmitOrderActivity.showForResult(getActivity(), "live_brodcast", item);
                    }
                }
            });
            return view;
        }

        @Override
        public String getTitle() {
            return "我的直播";
        }
    }
}
