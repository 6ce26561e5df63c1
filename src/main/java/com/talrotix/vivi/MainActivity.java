/*
 * Hosts the app's five bottom tabs in a FragmentTabHost, with one fragment class per tab and icon
 * and label arrays indexed the same way. A tab can be chosen by its label through
 * setTabHostWithName, through an "EXTRA_DATA" extra at launch (see show), or through an
 * "ACTION_CHANGE_TAB" broadcast that carries the label in "EXTRA_DATA". After setup it requests a
 * storage permission and checks for updates once the permission is held. Back returns to the first
 * tab before it leaves the activity.
 */
package com.talrotix.vivi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.talrotix.vivi.ui.exam.FragmentSelectSpecialty;
import com.talrotix.vivi.util.PermissionUtils;
import com.talrotix.vivi.util.UIUtil;

public class MainActivity extends FragmentActivity {
    public final static String TAB_NAMES_HOME = "首页";
    public final static String TAB_NAMES_COURSE = "课程";
    public final static String TAB_NAMES_EXAM = "考试";
    public final static String TAB_NAMES_POLICY = "政策";
    public final static String TAB_NAMES_USER = "我的";

    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

    /**
     * Entry i must match TAB_IMAGES[i] and TAB_NAMES[i]. initView loops over this array's length,
     * so a shorter image or name array would throw an index error.
     */
    private Class fragmentArray[] = {FragmentHome.class, FragmentCourses.class, FragmentSelectSpecialty.class,
            FragmentPolicy.class, FragmentSetting.class};

    private static final int[] TAB_IMAGES = new int[]{R.drawable.tab_home, R.drawable.tab_course, R.drawable.tab_exam, R.drawable.tab_policy, R.drawable.tab_user};
    /**
     * The labels serve as the tab tags and as the names matched by setTabHostWithName and the
     * receiver; for example, TAB_NAMES_EXAM selects index 2.
     */
    private static final String[] TAB_NAMES = new String[]{TAB_NAMES_HOME, TAB_NAMES_COURSE, TAB_NAMES_EXAM, TAB_NAMES_POLICY, TAB_NAMES_USER};

    private LayoutInflater layoutInflater;

    private FragmentTabHost mTabHost;

    /**
     * Starts MainActivity with a tab label in EXTRA_DATA; for example, passing TAB_NAMES_POLICY
     * opens it on index 3.
     */
    public static void show(Context context, String data) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EXTRA_DATA", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CHANGE_TAB");
        registerReceiver(mReceiver, intentFilter);
        // Asks for PERMISSIONS_STORAGE[1] with request code 2. The update check, with its 3000L
        // argument, runs only from the has-permission callback.
        PermissionUtils.checkAndRequestPermission(this, PermissionUtils.PERMISSIONS_STORAGE[1], 2, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                UIUtil.checkUpdates(MainActivity.this, true, 3000L);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void initView() {
        layoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab; the tab fragments are placed in the realTabContent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realTabContent);
        for (int i = 0; i < fragmentArray.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(TAB_NAMES[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        // Dividers between tabs are turned off only on API levels above GINGERBREAD_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        // Runs after all tabs are added so the label lookup can find its index. A label with no
        // match leaves the default first tab selected.
        if (getIntent().getStringExtra("EXTRA_DATA") != null) {
            setTabHostWithName(getIntent().getStringExtra("EXTRA_DATA"));
        }
    }

    /**
     * Scans TAB_NAMES for the given label. A null or unknown name matches nothing and leaves the
     * current tab as it is, and any exception from setCurrentTab is caught and printed.
     */
    public void setTabHostWithName(String name) {
        try {
            for (int i = 0; i < TAB_NAMES.length; i++) {
                if (TAB_NAMES[i].equals(name))
                    mTabHost.setCurrentTab(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View getTabItemView(int index) {
        // Inflated with a null parent; the tab widget attaches the returned view as the indicator.
        View view = layoutInflater.inflate(R.layout.main_tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(TAB_IMAGES[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(TAB_NAMES[index]);
        return view;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same label matching as setTabHostWithName, but without the try/catch.
            if ("ACTION_CHANGE_TAB".equals(intent.getAction())) {
                String name = intent.getStringExtra("EXTRA_DATA");
                for (int i = 0; i < TAB_NAMES.length; i++) {
                    if (TAB_NAMES[i].equals(name)) {
                        mTabHost.setCurrentTab(i);
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // From any tab except the first, Back switches to tab 0. Only on tab 0 does it run the
        // default back behavior.
        if (mTabHost.getCurrentTab() != 0) {
            mTabHost.setCurrentTab(0);
        } else {
            super.onBackPressed();
        }
    }
}
