/*
 * Displays the signed-in user's photo, VIVI coin balance and real name, and saves an edited real
 * name to the server. The screen is filled first from the stored user, then again when
 * App.loadUserInfo returns a fresh copy. After a successful save, the server's reply replaces the
 * stored user and ACTION_USER_UPDATE is broadcast before the activity closes. On failure the error
 * is shown and editing can continue.
 */
package com.talrotix.vivi.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.model.User;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.HeaderView;
import com.talrotix.vivi.views.RoundCustomizeImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息: shows the user and edits the real name, then broadcasts ACTION_USER_UPDATE.
 */
public class UserInfoActivity extends FragmentActivity {

    private EditText mRealNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle("个人信息");
        header.hideRightImage();
        mRealNameView = (EditText) findViewById(R.id.id_real_name);
        // Filling from the stored copy first keeps the screen populated while the reload is in
        // flight.
        showUser(App.getInstance().getUser_2());
        // The saved user may hold an old balance, so the user is loaded again as MyRechargeActivity does.
        App.getInstance().loadUserInfo(App.getInstance().getUser_2().getId(), this, false, new App.CallBack<User>() {
            @Override
            public void onLoadSuccess(User user) {
                showUser(user);
            }

            // A failed reload leaves the stored values on screen and shows no message.
            @Override
            public void onLoadFailed(AbstractAction.ActionError error) {
            }
        });
    }

    /**
     * Each call rewrites the photo, the balance and the name field, so the reload's result
     * replaces the first fill. The balance is held in cents: 5000 shows as 50.00.
     */
    private void showUser(User user) {
        ((RoundCustomizeImageView) findViewById(R.id.id_user_photo)).loadImageToSrc(user.getProfileImage());
        ((TextView) findViewById(R.id.id_vib)).setText("VIVI币: ￥" + Utils.formatCentMoney(user.getVib()));
        mRealNameView.setText(user.getRealName());
    }

    public void onSubmit(View view) {
        String realName = mRealNameView.getText().toString().trim();
        // A blank or spaces-only name is refused, because trim runs before the check.
        if (TextUtils.isEmpty(realName)) {
            Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getUser_2().getId());
        params.put("real_name", realName);
        final Dialog dialog = UIUtil.showLoadingDialog(this, "正在保存...", false);
        new JSONObjectAction(this, "https://www.viviks.com/lmk_hk3b1kskn/User/update", params).execute(new AbstractAction.UICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject user, AbstractAction.ActionResult result) {
                dialog.dismiss();
                // The stored user is replaced before the broadcast, so any receiver that reads it
                // sees the new name.
                App.getInstance().saveUser(user);
                sendBroadcast(new Intent("ACTION_USER_UPDATE"));
                Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> result) {
                dialog.dismiss();
                Toast.makeText(UserInfoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
