/*
 * Shows one crowdfunding item from the JSON text passed in the starting intent and lets the user
 * sign up for it. show puts the item and a joined flag into the extras. onCreate parses the item
 * into mModel, fills the views and hides the action button for a joined item. onActionClick sends
 * a signed-out user to login and otherwise opens order submission with mModel, and
 * onActivityResult hides the button once a paid order comes back.
 */
package com.talrotix.vivi.ui.crowdfunding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.HeaderView;

import org.json.JSONObject;

/**
 * 众筹详情: 我要报名 orders the crowdfunding (its deposit); one already joined has no sign-up.
 */
public class CrowdfundingDetailActivity extends FragmentActivity {

    private JSONObjectModel mModel = new JSONObjectModel();

    public static void show(Context ctx, JSONObject obj) {
        show(ctx, obj, false);
    }

    /**
     * @param joined already joined (from 我的众筹)
     */
    public static void show(Context ctx, JSONObject obj, boolean joined) {
        Intent intent = new Intent(ctx, CrowdfundingDetailActivity.class);
        // The object travels as its string form and is parsed again in onCreate.
        intent.putExtra("EXTRA_DATA", obj.toString());
        intent.putExtra("EXTRA_JOINED", joined);
        ctx.startActivity(intent);
    }

    /**
     * The price as sent, the deposit from cents.
     */
    static String priceText(JSONObject obj) {
        // The list rows share this text, so a row and its detail show the same price line. A
        // missing key gives an empty string from optString.
        return "￥" + obj.optString("price") + "  预付" + Utils.formatCentMoney(obj.optString("deposit")) + "vib";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.hideRightImage();
        header.setTitle("众筹详情");
        try {
            // A missing or malformed extra falls back to an empty object, so the views below show
            // empty texts instead of the screen failing.
            mModel.setObj(new JSONObject(getIntent().getStringExtra("EXTRA_DATA")));
        } catch (Exception e) {
            mModel.setObj(new JSONObject());
        }
        JSONObject obj = mModel.getObj();
        ((CustomizeImageView) findViewById(R.id.imageview_show)).loadImage(obj.optString("img"));
        ((TextView) findViewById(R.id.tv_title)).setText(obj.optString("name"));
        ((TextView) findViewById(R.id.tv_teacher)).setText("主讲:" + obj.optString("teacher_name"));
        ((TextView) findViewById(R.id.tv_time)).setText("开始时间:" + obj.optString("start_time"));
        ((TextView) findViewById(R.id.tv_money)).setText(priceText(obj));
        findViewById(R.id.tv_remark).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.btn_action)).setText("我要报名");
        if (getIntent().getBooleanExtra("EXTRA_JOINED", false)) {
            findViewById(R.id.btn_action).setVisibility(View.GONE);
        }
    }

    public void onActionClick(View view) {
        if (!App.getInstance().isUserLogin()) {
            // Login is started without a request code, so after signing in the user comes back
            // here and must tap again.
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            SubmitOrderActivity.showForResult(this, "crowdfunding", mModel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001: the order was paid, so it is joined now
        if (requestCode == 105 && resultCode == 10001) {
            findViewById(R.id.btn_action).setVisibility(View.GONE);
        }
    }
}
