/*
 * Builds the personal-center tab: a header, the user's avatar and name, entries that open account
 * screens, and a logout button. Each entry first calls showLoginPage. That method refreshes the
 * name and avatar and returns false when a user is logged in. Otherwise it starts LoginActivity
 * for a result and returns true, and the entry's screen is not opened. The name and avatar are
 * also refreshed by a receiver for the login and user-update broadcasts, which is registered in
 * onCreate and unregistered in onDestroy, and by onActivityResult after a successful login.
 */
package com.talrotix.vivi;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrotix.vivi.ui.ChangePwdActivity;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.micro.MyMicroListActivity;
import com.talrotix.vivi.ui.order.MyOrdersActivity;
import com.talrotix.vivi.ui.settings.LearningProgressActivity;
import com.talrotix.vivi.ui.settings.MyCollectionActivity;
import com.talrotix.vivi.ui.settings.MyCrowdfundingingActivity;
import com.talrotix.vivi.ui.settings.MyExamsActivity;
import com.talrotix.vivi.ui.settings.MyLiveListActivity;
import com.talrotix.vivi.ui.settings.MyPapersActivity;
import com.talrotix.vivi.ui.settings.MyRechargeActivity;
import com.talrotix.vivi.ui.settings.ServiceSupportActivity;
import com.talrotix.vivi.ui.settings.UserInfoActivity;
import com.talrotix.vivi.views.HeaderView;
import com.talrotix.vivi.views.RoundCustomizeImageView;

public class FragmentSetting extends Fragment {
    /**
     * Both views are set in onCreateView and read by the receiver, showLoginPage, onActivityResult
     * and the logout handler.
     */
    private TextView mUserName;
    private RoundCustomizeImageView mUserImage;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's two actions, so any other intent delivered here is ignored.
            // Either action reloads the name and avatar from App's current user.
            if ("ACTION_USER_LOGIN".equals(intent.getAction()) || "ACTION_USER_UPDATE".equals(intent.getAction())) {
                mUserName.setText(App.getInstance().getUser_2().getRealName());
                mUserImage.loadImageToSrc(App.getInstance().getUser_2().getProfileImage());
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("ACTION_USER_LOGIN");
        filter.addAction("ACTION_USER_UPDATE");
        // Registered on the host activity rather than the fragment, so onDestroy must unregister
        // it from that same activity.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate. Without it, the host activity would keep
        // holding this receiver after the fragment is gone.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        HeaderView headerView = view.findViewById(R.id.header);
        headerView.setTitle("个人中心");
        // The header shows only the title; the left button, right image and right text are all
        // hidden.
        headerView.hideLeftBtn();
        headerView.hideRightImage();
        headerView.hideRightText();
        mUserImage = view.findViewById(R.id.id_user_photo);
        mUserName = view.findViewById(R.id.id_user_name);
        if (App.getInstance().isUserLogin()) {
            mUserName.setText(App.getInstance().getUser_2().getRealName());
            mUserImage.loadImageToSrc(App.getInstance().getUser_2().getProfileImage());
        } else {
            mUserName.setText("未登录");
            Resources r = getResources();
            Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + r.getResourcePackageName(R.drawable.img_default_header)
                    + '/' + r.getResourceTypeName(R.drawable.img_default_header)
                    + '/' + r.getResourceEntryName(R.drawable.img_default_header));
            mUserImage.loadImageToSrc(imageUri.toString());
        }
        // A tap on the avatar or the name either opens login or, when a user is logged in, only
        // refreshes both views; the boolean result is ignored here.
        View.OnClickListener loginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginPage();
            }
        };
        mUserImage.setOnClickListener(loginListener);
        mUserName.setOnClickListener(loginListener);

        view.findViewById(R.id.btn_my_vivi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means the login screen was started instead, so the recharge screen
                // is skipped and the user has to tap the entry again after logging in.
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), MyRechargeActivity.class));
                }
            }
        });

        view.findViewById(R.id.btn_change_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), ChangePwdActivity.class));
                }
            }
        });

        view.findViewById(R.id.btn_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            }
        });

        view.findViewById(R.id.id_btn_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), MyOrdersActivity.class));
                }
            }
        });

        view.findViewById(R.id.id_btn_transcripts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), MyPapersActivity.class));
                }
            }
        });

        view.findViewById(R.id.id_learning_progress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), LearningProgressActivity.class));
                }
            }
        });

        view.findViewById(R.id.id_btn_my_exams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), MyExamsActivity.class));
                }
            }
        });

        view.findViewById(R.id.id_btn_my_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), MyCollectionActivity.class));
                }
            }
        });

        view.findViewById(R.id.id_btn_my_crowdfunding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), MyCrowdfundingingActivity.class));
                }
            }
        });

        view.findViewById(R.id.id_btn_my_micro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), MyMicroListActivity.class));
                }
            }
        });

        view.findViewById(R.id.id_btn_my_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), MyLiveListActivity.class));
                }
            }
        });

        // The service support entry also requires login and follows the same gate as the entries
        // above.
        view.findViewById(R.id.id_btn_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showLoginPage()) {
                    startActivity(new Intent(getContext(), ServiceSupportActivity.class));
                }
            }
        });

        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the login through App, then sets the name label back to the logged-out
                // text and confirms with a short toast.
                App.getInstance().logout();
                mUserName.setText("未登录");
                Toast.makeText(getActivity(), "您已退出登录", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    /**
     * Returns true only when it had to start login, and false when a user is logged in. In the
     * logged-in case it also refreshes the name and avatar as a side effect. Request code 100
     * links the login result to onActivityResult.
     */
    private boolean showLoginPage() {
        if (App.getInstance().isUserLogin()) {
            mUserName.setText(App.getInstance().getUser_2().getRealName());
            mUserImage.loadImageToSrc(App.getInstance().getUser_2().getProfileImage());
            return false;
        } else {
            startActivityForResult(new Intent(getContext(), LoginActivity.class), 100);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the login request with code 100 are handled, and any other result code
        // leaves the views unchanged.
        if (requestCode == 100) {
            // 1001: login succeeded
            if (resultCode == 1001) {
                mUserName.setText(App.getInstance().getUser_2().getRealName());
                mUserImage.loadImageToSrc(App.getInstance().getUser_2().getProfileImage());
            }
        }
    }
}
