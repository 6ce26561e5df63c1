/*
 * onLoginClick is the only path to the server. It checks the two fields, posts them, and the
 * success callback runs the steps in the class comment before finishing. A failure keeps the
 * screen open and shows the error message.
 */
package com.talrotix.vivi.ui;

import android.app.Dialog;
import android.content.Intent;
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
 * 登录: keeps the user, broadcasts ACTION_USER_LOGIN and returns 1001.
 */
public class LoginActivity extends FragmentActivity {

    private EditText mAccountView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle("登录");
        header.hideRightImage();
        mAccountView = (EditText) findViewById(R.id.id_account);
        mPasswordView = (EditText) findViewById(R.id.id_txt_password);
    }

    public void onLoginClick(View view) {
        // Only the account is trimmed. The password is sent exactly as typed, so leading or
        // trailing spaces stay part of it.
        String account = mAccountView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        final Dialog dialog = UIUtil.showLoadingDialog(this, "正在登录...", false);
        new JSONObjectAction(this, "https://www.viviks.com/lmk_hk3b1kskn/User/login", params).execute(new AbstractAction.UICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject user, AbstractAction.ActionResult result) {
                dialog.dismiss();
                // The user is stored before the broadcast, so receivers of ACTION_USER_LOGIN can
                // already read the logged-in user from the app.
                App.getInstance().saveUser(user);
                sendBroadcast(new Intent("ACTION_USER_LOGIN"));
                // setResult must come before finish for the caller to receive 1001.
                setResult(1001);
                finish();
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> result) {
                dialog.dismiss();
                // The dialog is dismissed first in both callbacks, so it never stays up after the
                // request returns.
                Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
