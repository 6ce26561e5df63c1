/*
 * Hosts the micro class list. One DataListFragment gives the shared ItemListFragment its address,
 * no time line, the now_price as price, and a detail screen opened in its public-list mode.
 */
package com.talrotix.vivi.ui.micro;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.common.ItemListFragment;
import com.talrotix.vivi.util.Utils;

import org.json.JSONObject;

/**
 * 微课堂
 */
public class MicroListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in the live list, the fragment is added only when none was restored.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DataListFragment()).commit();
        }
    }

    public static class DataListFragment extends ItemListFragment {

        @Override
        protected String getListUrl() {
            return "https://www.edu-platform.example/lmk_hk3b1kskn/class_room/index";
        }

        @Override
        protected String getTimeText(JSONObject obj) {
            // Returns null where the live list returns a start-time line, since these rows have no
            // start time to show.
            return null;
        }

        @Override
        protected String getPriceText(JSONObject obj) {
            return "￥" + Utils.formatCentMoney(obj.optString("now_price"));
        }

        @Override
        public void showDetailActivity(JSONObjectModel item) {
            // false marks an opening from the public list, so the detail screen is titled 微课堂详情.
            MicroDetailActivity.show(getActivity(), item.getObj(), false);
        }

        @Override
        public String getTitle() {
            return "微课堂";
        }
    }
}
