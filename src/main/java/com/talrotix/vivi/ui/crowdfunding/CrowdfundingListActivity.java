/*
 * Lists crowdfunding courses by plugging the crowdfunding URL and its time and price texts into
 * the shared ItemListFragment, and opens the detail screen for a tapped item. The fragment is
 * added to the content view only when none is there yet, so a recreation keeps the restored list.
 */
package com.talrotix.vivi.ui.crowdfunding;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.common.ItemListFragment;

import org.json.JSONObject;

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

    public static class DataListFragment extends ItemListFragment {

        @Override
        protected String getListUrl() {
            return "https://www.edu-platform.example/lmk_hk3b1kskn/crowdfunding/index";
        }

        @Override
        protected String getTimeText(JSONObject obj) {
            return "开始时间:" + obj.optString("start_time");
        }

        @Override
        protected String getPriceText(JSONObject obj) {
            // Uses the detail screen's price line, so the list and the detail stay the same.
            return CrowdfundingDetailActivity.priceText(obj);
        }

        @Override
        public void showDetailActivity(JSONObjectModel item) {
            // Opens the detail in its not-joined form, so the sign-up button is shown.
            CrowdfundingDetailActivity.show(getActivity(), item.getObj());
        }

        @Override
        public String getTitle() {
            return "众筹课程";
        }
    }
}
