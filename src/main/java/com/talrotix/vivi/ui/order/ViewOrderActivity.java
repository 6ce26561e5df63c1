/*
 * Shows an existing order with the parent's item list and total rendering, under a different
 * title, and pays that order directly instead of submitting a new one. The Order comes from its
 * own intent extra.
 */
package com.talrotix.vivi.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.model.Order;
import com.talrotix.vivi.model.User;
import com.talrotix.vivi.views.HeaderView;

import java.util.ArrayList;

/**
 * 订单状态为 1 时隐藏【付款】按钮所在面板
 */

public class ViewOrderActivity extends SubmitOrderActivity {

    /**
     * Key for the Order parcelable put in by show and read in onCreate.
     */
    public static final String INTENT_EXTRA_ORDER_DETAIL = "EXTRA_ORDER_DETAIL";

    private Order mOrder;

    public static void show(Context context, Order order, Parcelable... vs) {
        Intent intent = new Intent(context, ViewOrderActivity.class);
        ArrayList<Parcelable> c = new ArrayList<>();
        for (Parcelable v : vs) {
            c.add(v);
        }
        intent.putParcelableArrayListExtra("EXTRA_DATA", c);
        intent.putExtra(INTENT_EXTRA_ORDER_DETAIL, order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and before onResume calls initView, which reads the status.
        mOrder = getIntent().getParcelableExtra(INTENT_EXTRA_ORDER_DETAIL);
    }

    @Override
    protected void initView() {
        super.initView();
        HeaderView mHeader = (HeaderView) findViewById(R.id.header);
        mHeader.setTitle("订单详情");
        if (mOrder.getStatus() == 1) {
            findViewById(R.id.id_action_panel).setVisibility(View.GONE);
        }
    }

    /**
     * Skips the submit request. It reloads the user's info to get the current vib, then opens the
     * pay screen with this order's stored id and price under request code 104.
     */
    @Override
    public void onActionClick(View view) {
        String userId = App.getInstance().getUser_2().getId();
        App.getInstance().loadUserInfo(userId, this, true, new App.CallBack<User>() {
            @Override
            public void onLoadSuccess(User user) {
                PayOrderActivity.show(
                        ViewOrderActivity.this,
                        mOrder.getId(),
                        user.getVib(),
                        mOrder.getPrice(),
                        104);
            }

            @Override
            public void onLoadFailed(AbstractAction.ActionError actionError) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On the 1003 result this screen only closes; unlike the parent, it sets no result for its
        // caller.
        if (requestCode == 104 && resultCode == 1003) {
            finish();
        }
    }
}
