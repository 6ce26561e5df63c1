/*
 * Hosts the live course list. The activity adds one DataListFragment, which gives the shared
 * ItemListFragment the list address, a start-time line, a price chosen by status and the detail
 * screen to open.
 */
package com.talrotix.vivi.ui.live;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.common.ItemListFragment;
import com.talrotix.vivi.util.Utils;

import org.json.JSONObject;

/**
 * 直播课程
 */
public class LiveListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only when none is present, so a recreated activity keeps the
        // restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DataListFragment()).commit();
        }
    }

    public static class DataListFragment extends ItemListFragment {

        @Override
        protected String getListUrl() {
            return "https://www.edu-platform.example/lmk_hk3b1kskn/live_brodcast/index";
        }

        @Override
        protected String getTimeText(JSONObject obj) {
            return "开始时间:" + obj.optString("start_time");
        }

        @Override
        protected String getPriceText(JSONObject obj) {
            String status = obj.optString("status");
            // This is the same rule LiveDetailActivity uses: "wait" or "live" shows watch_price
            // and any other status shows reminisce_price, so the list and the detail screen agree.
            String price = status.equals("wait") || status.equals("live")
                    ? obj.optString("watch_price") : obj.optString("reminisce_price");
            return "￥" + Utils.formatCentMoney(price);
        }

        @Override
        public void showDetailActivity(JSONObjectModel item) {
            // Only the raw object is passed on, and the detail screen fetches again by its id.
            LiveDetailActivity.show(getActivity(), item.getObj());
        }

        @Override
        public String getTitle() {
            return "直播课程";
        }
    }
}
