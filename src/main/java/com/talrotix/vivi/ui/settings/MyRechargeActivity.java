/*
 * Shows the user's VIVI coin balance above a paged list of balance records, with a recharge
 * button. The fragment inserts a balance block into its own root view and fills it through
 * App.loadUserInfo. The record list is paged by uid. Returning from RechargeActivity with a paid
 * result reloads both the balance and the records, since a recharge changes each.
 */
package com.talrotix.vivi.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.ChargeRecord;
import com.talrotix.vivi.model.User;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的VIVI币: the balance, a recharge button and the balance records.
 */
public class MyRechargeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As in the other list screens, the fragment is added only when none was restored.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecordListFragment()).commit();
        }
    }

    public static class RecordListFragment extends PTRListFragment<ChargeRecord> {

        /**
         * Set in onCreateView and written by loadBalance's callback, so loadBalance must run only
         * after the view is built.
         */
        private TextView mBalanceView;

        @Override
        public PaginationAction<ChargeRecord> getPaginationAction() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", App.getInstance().getUser_2().getId());
            return new CommonPaginationAction<ChargeRecord>(getActivity(), 1, 10,
                    "https://www.viviks.com/lmk_hk3b1kskn/vib_log/index", params, ChargeRecord.class);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast requires the root from super to be a LinearLayout. addView at index 1
            // places the balance block second among its children.
            LinearLayout rootView = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
            getHeaderView().hideRightImage();
            View balance = inflater.inflate(R.layout.view_my_vivi_balance, rootView, false);
            rootView.addView(balance, 1);
            mBalanceView = (TextView) balance.findViewById(R.id.id_balance);
            balance.findViewById(R.id.id_btn_recharge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request 106 is the code onActivityResult waits for.
                    startActivityForResult(new Intent(getActivity(), RechargeActivity.class), 106);
                }
            });
            loadBalance();
            return rootView;
        }

        private void loadBalance() {
            // The failure callback is empty, so a failed load leaves the balance text as it was.
            App.getInstance().loadUserInfo(App.getInstance().getUser_2().getId(), getActivity(), false, new App.CallBack<User>() {
                @Override
                public void onLoadSuccess(User user) {
                    mBalanceView.setText("￥" + Utils.formatCentMoney(user.getVib()));
                }

                @Override
                public void onLoadFailed(AbstractAction.ActionError error) {
                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 10001: the recharge was paid
            if (requestCode == 106 && resultCode == 10001) {
                loadBalance();
                refresh();
            }
        }

        @Override
        public View getListItemView(ChargeRecord item, View view, ViewGroup parent, LayoutInflater inflater, int position) {
            if (view == null) {
                view = inflater.inflate(R.layout.view_list_item_charge_record, parent, false);
            }
            ((TextView) view.findViewById(R.id.id_title)).setText(item.getTypeName());
            ((TextView) view.findViewById(R.id.id_time)).setText(item.getTime());
            ((TextView) view.findViewById(R.id.id_price)).setText(Utils.formatCentMoney(item.getVib()));
            ((TextView) view.findViewById(R.id.id_balance)).setText("余额: ￥" + Utils.formatCentMoney(item.getNewBalance()));
            return view;
        }

        @Override
        public String getTitle() {
            return "我的VIVI币";
        }
    }
}
