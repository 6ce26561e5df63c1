/*
 * Shows the titled support screen, and a tap on the QQ button hands the service_qq string resource
 * to UIUtil.showQQChatActivity.
 */
package com.talrotix.vivi.ui.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.R;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.views.HeaderView;

/**
 * 服务支持: the support contact and a button to the QQ chat.
 */
public class ServiceSupportActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_support);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle("服务支持");
        header.hideRightImage();
    }

    public void onQQClick(View view) {
        UIUtil.showQQChatActivity(this, getString(R.string.service_qq));
    }
}
