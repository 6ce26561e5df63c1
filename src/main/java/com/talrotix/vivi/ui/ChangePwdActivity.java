/*
 * Lets a signed-in user change the password. onCreate binds the three inputs, and the click
 * handler onSubmit checks them locally, posts the user id with the old and new passwords, and
 * reacts to the server's answer. A loading dialog stays up while the request runs.
 */
package com.talrotix.vivi.ui;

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
 * 修改密码: the old password and the new one typed twice.
 */
public class ChangePwdActivity extends FragmentActivity {

    private EditText mOldView;
    private EditText mNewView;
    private EditText mRepeatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle("修改密码");
        header.hideRightImage();
        mOldView = (EditText) findViewById(R.id.id_old_password);
        mNewView = (EditText) findViewById(R.id.id_new_password);
        mRepeatView = (EditText) findViewById(R.id.id_repeat_password);
    }

    public void onSubmit(View view) {
        String oldPwd = mOldView.getText().toString();
        String newPwd = mNewView.getText().toString();
        // Both checks run before any request, so empty fields or a mismatched repeat never reach
        // the server. The repeat field needs no emptiness check of its own, because it must equal
        // a non-empty new password.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, "请输入原密码和新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPwd.equals(mRepeatView.getText().toString())) {
            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getUser_2().getId());
        params.put("old_password", oldPwd);
        params.put("new_password", newPwd);
        // The dialog is dismissed in both callbacks below, so every outcome of the request removes
        // it.
        final Dialog dialog = UIUtil.showLoadingDialog(this, "正在提交...", false);
        new JSONObjectAction(this, "https://www.viviks.com/lmk_hk3b1kskn/User/changePwd", params).execute(new AbstractAction.UICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json, AbstractAction.ActionResult result) {
                dialog.dismiss();
                Toast.makeText(ChangePwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                // The screen closes only on success, so after a failure the typed values stay and
                // the user can retry.
                finish();
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> result) {
                dialog.dismiss();
                // The error's own message is shown as it is.
                Toast.makeText(ChangePwdActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
