/*
 * Shows one live broadcast, fetched fresh from the server, and lets the user buy it or watch it.
 * show() passes the list's JSON object as a string, and loadData reads only its id from it.
 * loadData asks the server with that id and the uid, then fills the image, texts, price, status
 * and action button from the reply. The reply is kept in mModel, which isBought, the button and
 * the order screen all read. Returning with a paid or logged-in result calls loadData again, so
 * the button label follows the new purchased flag.
 */
package com.talrotix.vivi.ui.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.exceeddata.ExceedDateControl;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.HeaderView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直播详情: loads live_brodcast/view by the given object's id; buy, or watch once bought.
 */
public class LiveDetailActivity extends FragmentActivity {

    /**
     * Null until the first successful load. The action button stays hidden until then, which keeps
     * onActionClick from reading the model early.
     */
    private JSONObjectModel mModel;

    public static void show(Context ctx, JSONObject obj) {
        Intent intent = new Intent(ctx, LiveDetailActivity.class);
        // The whole object travels as a string, although loadData uses only its "id".
        intent.putExtra("EXTRA_DATA", obj.toString());
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.hideRightImage();
        header.setTitle("直播详情");
        // The button stays hidden until onSuccess has set mModel; isBought would otherwise read a
        // null model.
        findViewById(R.id.btn_action).setVisibility(View.GONE);
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        try {
            // If the extra is missing or is not JSON, the exception is only printed and the
            // request goes out with no id.
            params.put("id", new JSONObject(getIntent().getStringExtra("EXTRA_DATA")).optString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A logged-out user is sent as uid "0" rather than being left out.
        params.put("uid", App.getInstance().isUserLogin() ? App.getInstance().getUser_2().getId() : "0");
        JSONObjectAction action = new JSONObjectAction(this, "https://www.edu-platform.example/lmk_hk3b1kskn/live_brodcast/view", params);
        action.execute(new AbstractAction.UICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj, AbstractAction.ActionResult result) {
                mModel = new JSONObjectModel();
                mModel.setObj(obj);
                // Status picks both the price and the remark. For example, "live" gives
                // watch_price and 直播中, while a missing status reads as "" and falls through to
                // reminisce_price and 直播回顾.
                String status = obj.optString("status");
                // the price the status picks, as SubmitOrderActivity charges it
                String price = status.equals("wait") || status.equals("live")
                        ? obj.optString("watch_price") : obj.optString("reminisce_price");
                ((CustomizeImageView) findViewById(R.id.imageview_show)).loadImage(obj.optString("img"));
                ((TextView) findViewById(R.id.tv_title)).setText(obj.optString("name"));
                ((TextView) findViewById(R.id.tv_teacher)).setText("主讲:" + obj.optString("teacher_name"));
                ((TextView) findViewById(R.id.tv_time)).setText("开始时间:" + obj.optString("start_time"));
                ((TextView) findViewById(R.id.tv_money)).setText("￥" + Utils.formatCentMoney(price));
                ((TextView) findViewById(R.id.tv_remark)).setText(status.equals("wait") ? "未开始"
                        : status.equals("live") ? "直播中" : "直播回顾");
                TextView btn = (TextView) findViewById(R.id.btn_action);
                // The label is set on every load, so a reload after payment or login flips 立即购买 to
                // 观看.
                btn.setText(isBought() ? "观看" : "立即购买");
                btn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> result) {
                // On failure the button stays hidden and mModel keeps its earlier value, which is
                // null on the first load.
                Toast.makeText(LiveDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isBought() {
        // Only the exact string "Y" counts as bought; an absent field reads as empty and means not
        // bought.
        return mModel.getObj().optString("purchased").equals("Y");
    }

    public void onActionClick(View view) {
        if (!App.getInstance().isUserLogin()) {
            // Request 1001 opens login, while onActivityResult tests result codes, not this
            // request code.
            startActivityForResult(new Intent(this, LoginActivity.class), 1001);
        } else if (isBought()) {
            // A bought broadcast goes through ExceedDateControl with the whole loaded model, not
            // straight to a player.
            ExceedDateControl.CheckExceed(this, mModel);
        } else {
            // The type "live_brodcast" and the server's reply go to the order screen, so the order
            // is for the item shown here.
            SubmitOrderActivity.showForResult(this, "live_brodcast", mModel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001: the order was paid, 1001: logged in; either changes "purchased"
        if (resultCode == 10001 || resultCode == 1001) {
            loadData();
        }
    }
}
