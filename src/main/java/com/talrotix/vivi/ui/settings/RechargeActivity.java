/*
 * Lets the user enter a whole-yuan amount and checks that it is positive. It then posts the amount
 * as cents, with the logged-in user's id, to the recharge endpoint while a loading dialog covers
 * the request. On success it shows a toast, sets result code 10001 for the starting activity and
 * closes. On failure it shows the error and stays open for another try.
 */
package com.talrotix.vivi.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.views.HeaderView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值: an amount in yuan goes to recharge/create (cents); paid returns 10001, unpaid shows the
 * message and credits nothing.
 */
public class RechargeActivity extends FragmentActivity {

    private EditText mAmountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle("充值");
        header.hideRightImage();
        mAmountView = (EditText) findViewById(R.id.id_amount);
    }

    public void onSubmit(View view) {
        String amount = mAmountView.getText().toString().trim();
        // Empty or non-positive input stops here with a prompt, before any dialog or request is
        // made.
        if (TextUtils.isEmpty(amount) || Integer.parseInt(amount) <= 0) {
            Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uid", App.getInstance().getUser_2().getId());
        // The server takes cents, so typing 50 sends 5000.
        params.put("amount", Integer.parseInt(amount) * 100);
        final Dialog dialog = UIUtil.showLoadingDialog(this, "正在充值...", false);
        new JSONObjectAction(this, "https://www.viviks.com/lmk_hk3b1kskn/recharge/create", params).execute(new AbstractAction.UICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json, AbstractAction.ActionResult result) {
                // Both callbacks dismiss the dialog first, so it never outlives the request.
                dialog.dismiss();
                Toast.makeText(RechargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                // The caller sees 10001 only on this path; leaving by back gives the default
                // cancelled result.
                setResult(10001);
                finish();
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> result) {
                dialog.dismiss();
                Toast.makeText(RechargeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
