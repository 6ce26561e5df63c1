/*
 * Shows one micro class entirely from the JSON its caller passed, with no server call of its own.
 * onCreate parses EXTRA_DATA into mModel, fills the views, and updateButton labels the action by
 * is_enable. A paid order writes is_enable into that held object and relabels the button in place.
 * The change is never sent back to the list, since nothing here reloads.
 */
package com.talrotix.vivi.ui.micro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.exceeddata.ExceedDateControl;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.HeaderView;

import org.json.JSONObject;

/**
 * 微课堂详情: the class as its list sent it; buy it, or watch once bought (is_enable "1").
 */
public class MicroDetailActivity extends FragmentActivity {

    /**
     * The model is created at once, so isBought and onActionClick always have one, even when
     * parsing fails.
     */
    private JSONObjectModel mModel = new JSONObjectModel();

    /**
     * @param mine opened from 我的微课堂
     */
    public static void show(Context ctx, JSONObject obj, boolean mine) {
        Intent intent = new Intent(ctx, MicroDetailActivity.class);
        intent.putExtra("EXTRA_DATA", obj.toString());
        intent.putExtra("EXTRA_MINE", mine);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.hideRightImage();
        // EXTRA_MINE changes only the title; the screen behaves the same either way.
        header.setTitle(getIntent().getBooleanExtra("EXTRA_MINE", false) ? "我的微课堂" : "微课堂详情");
        try {
            mModel.setObj(new JSONObject(getIntent().getStringExtra("EXTRA_DATA")));
        } catch (Exception e) {
            // Bad or missing data falls back to an empty object, so every field reads empty and
            // the class counts as not bought.
            mModel.setObj(new JSONObject());
        }
        JSONObject obj = mModel.getObj();
        ((CustomizeImageView) findViewById(R.id.imageview_show)).loadImage(obj.optString("img"));
        ((TextView) findViewById(R.id.tv_title)).setText(obj.optString("name"));
        ((TextView) findViewById(R.id.tv_teacher)).setText("主讲:" + obj.optString("teacher_name"));
        // The time row is hidden because only the name, teacher, now_price and content are shown
        // here.
        findViewById(R.id.tv_time).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_money)).setText("￥" + Utils.formatCentMoney(obj.optString("now_price")));
        ((TextView) findViewById(R.id.tv_remark)).setText(obj.optString("content"));
        updateButton();
    }

    private boolean isBought() {
        // Only "1" counts as bought; an absent is_enable reads as empty.
        return mModel.getObj().optString("is_enable").equals("1");
    }

    private void updateButton() {
        ((TextView) findViewById(R.id.btn_action)).setText(isBought() ? "观看" : "我要订购");
    }

    public void onActionClick(View view) {
        if (!App.getInstance().isUserLogin()) {
            // Plain startActivity is used here, so coming back from login does not relabel the
            // button; onActivityResult handles only the paid case.
            startActivity(new Intent(this, LoginActivity.class));
        } else if (isBought()) {
            ExceedDateControl.CheckMicroExceed(this, mModel);
        } else {
            SubmitOrderActivity.showForResult(this, "class_room", mModel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001: the order was paid
        if (requestCode == 105 && resultCode == 10001) {
            try {
                // JSONObject.put declares a checked JSONException, which is caught here and only
                // printed.
                mModel.getObj().put("is_enable", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateButton();
        }
    }
}
