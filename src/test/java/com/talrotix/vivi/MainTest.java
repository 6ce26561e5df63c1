/*
 * Exercises the main screen: switching tabs, the home sections and their taps, the "mine" tab's
 * login gate, the update check at start and the uncaught-exception handler. Tabs can change in
 * three ways, by selecting an index on the FragmentTabHost, by the static show call that starts a
 * new MainActivity, or by an "ACTION_CHANGE_TAB" broadcast carrying a tab name. Most checks read
 * the component of the next started intent through nextStarted, which takes intents off the queue
 * one at a time. Server state such as the update version is static and shared between tests, so
 * the @After hook restores it.
 */
package com.talrotix.vivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.ChangePwdActivity;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.common.NewsActivity;
import com.talrotix.vivi.ui.common.SearchActivity;
import com.talrotix.vivi.ui.courses.CourseDetailActivity;
import com.talrotix.vivi.ui.exam.FreePracticeListActivity;
import com.talrotix.vivi.ui.live.LiveListActivity;
import com.talrotix.vivi.ui.micro.MicroListActivity;
import com.talrotix.vivi.ui.micro.MyMicroListActivity;
import com.talrotix.vivi.ui.order.MyOrdersActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.ui.polyv.PolyvPlayerActivity;
import com.talrotix.vivi.ui.settings.LearningProgressActivity;
import com.talrotix.vivi.ui.settings.MyCollectionActivity;
import com.talrotix.vivi.ui.settings.MyCrowdfundingingActivity;
import com.talrotix.vivi.ui.settings.MyExamsActivity;
import com.talrotix.vivi.ui.settings.MyLiveListActivity;
import com.talrotix.vivi.ui.settings.MyPapersActivity;
import com.talrotix.vivi.ui.settings.MyRechargeActivity;
import com.talrotix.vivi.ui.settings.ServiceSupportActivity;
import com.talrotix.vivi.ui.settings.UserInfoActivity;
import com.talrotix.vivi.util.ShopCarUtil;
import com.talrotix.vivi.views.BestCoursesView;
import com.talrotix.vivi.views.BestVideosView;
import com.talrotix.vivi.views.CrowdfundingCoursesView;
import com.talrotix.vivi.views.FamousTeachersView;
import com.talrotix.vivi.views.FreeCoursesView;
import com.talrotix.vivi.views.HotCoursesView;
import com.talrotix.vivi.views.HotVideosView;
import com.talrotix.vivi.views.LiveCoursesView;
import com.talrotix.vivi.views.TraingNewsView;

import com.google.gson.JsonObject;
import com.talrotix.vivi.server.ViviServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen, its tabs, the update check at start and the crash handler.
 */
public class MainTest extends ServerTestBase {

    /**
     * The update version lives in a static on the test server, so the value 2 set by the download
     * test would otherwise carry over to later tests that start MainActivity.
     */
    @After
    public void resetUpdateVersion() {
        ViviServer.setUpdateVersion(1);
    }

    private MainActivity main(Intent intent) {
        return start(MainActivity.class, intent);
    }

    /**
     * The tab host uses the platform's standard tabhost id, so it is looked up through android.R
     * rather than the app's R.
     */
    private static FragmentTabHost tabs(MainActivity main) {
        return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
    }

    @Test
    public void tabsSwitchByTapNameAndBroadcastAndBackGoesHomeFirst() {
        MainActivity main = main(new Intent(app(), MainActivity.class));
        FragmentTabHost host = tabs(main);
        assertEquals(MainActivity.TAB_NAMES_HOME, host.getCurrentTabTag());
        // Index 1 is the course tab, and its fragment must be attached under the course tag once
        // the main looper settles.
        host.setCurrentTab(1);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_NAMES_COURSE) instanceof FragmentCourses);

        // show starts a new MainActivity aimed at a tab instead of switching the current one, so
        // the new instance is picked up and checked on its own.
        MainActivity.show(main, MainActivity.TAB_NAMES_EXAM);
        MainActivity exam = startNext(MainActivity.class);
        assertEquals(MainActivity.TAB_NAMES_EXAM, tabs(exam).getCurrentTabTag());

        main.sendBroadcast(new Intent("ACTION_CHANGE_TAB").putExtra("EXTRA_DATA", MainActivity.TAB_NAMES_POLICY));
        settle();
        assertEquals(MainActivity.TAB_NAMES_POLICY, host.getCurrentTabTag());
        // A broadcast naming a tab that does not exist leaves the current tab unchanged.
        main.sendBroadcast(new Intent("ACTION_CHANGE_TAB").putExtra("EXTRA_DATA", "没有这个"));
        settle();
        assertEquals(MainActivity.TAB_NAMES_POLICY, host.getCurrentTabTag());

        // Back on any tab other than home first returns to home without finishing. Only a second
        // back, now on home, finishes the activity.
        main.onBackPressed();
        assertEquals(MainActivity.TAB_NAMES_HOME, host.getCurrentTabTag());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Depth-first, pre-order search that also tests the root itself. Children are visited in index
     * order, so the first match in layout order wins. It returns null when no view in the tree is
     * of the class.
     */
    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Class<V> cls) {
        if (cls.isInstance(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails with "nothing started" when the last click launched no activity, instead of failing
     * later on a null intent.
     */
    private static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next.getComponent().getClassName();
    }

    /**
     * getChildAt counts only the grid cells that currently have child views, so the index picks a
     * laid-out cell rather than an adapter position.
     */
    private static View cell(View home, Class<? extends View> section, int index) {
        return ((GridView) find(home, section).findViewById(R.id.grid_view)).getChildAt(index);
    }

    @Test
    public void homeShowsTheServersAdsAndSectionsAndTheirTapsLeadOn() throws Exception {
        MainActivity main = main(new Intent(app(), MainActivity.class));
        View home = main.getWindow().getDecorView();
        ViewPager ads = find(home, ViewPager.class);
        // The server supplies three ads, and tapping the first opens it in the web page screen.
        assertEquals(3, ads.getAdapter().getCount());
        ads.getChildAt(0).performClick();
        assertEquals(WebpageActivity.class.getName(), nextStarted());

        // Every home section must get at least one item from the server. asSubclass fails fast if
        // an entry here is not a View type.
        Class<?>[] sections = {HotCoursesView.class, BestCoursesView.class, FreeCoursesView.class, BestVideosView.class,
                HotVideosView.class, LiveCoursesView.class, CrowdfundingCoursesView.class, FamousTeachersView.class, TraingNewsView.class};
        for (Class<?> section : sections) {
            GridView grid = (GridView) find(home, section.asSubclass(View.class)).findViewById(R.id.grid_view);
            assertTrue(section.getSimpleName(), grid.getAdapter().getCount() > 0);
        }
        // a live broadcast in a state the section doesn't know shows without a price
        GridView lives = (GridView) find(home, LiveCoursesView.class).findViewById(R.id.grid_view);
        ((JSONObjectModel) lives.getAdapter().getItem(0)).getObj().put("is_live", "X");
        assertEquals("", ((TextView) lives.getAdapter().getView(0, null, lives).findViewById(R.id.id_price)).getText().toString());

        cell(home, HotCoursesView.class, 0).performClick();
        assertEquals(CourseDetailActivity.class.getName(), nextStarted());
        // The buy button inside a course cell goes straight to the order screen, while tapping the
        // cell itself opens the course detail.
        cell(home, HotCoursesView.class, 0).findViewById(R.id.id_btn_buy).performClick();
        assertEquals(SubmitOrderActivity.class.getName(), nextStarted());
        cell(home, BestVideosView.class, 0).performClick();
        assertEquals(PolyvPlayerActivity.class.getName(), nextStarted());
        cell(home, BestVideosView.class, 0).findViewById(R.id.btn_add_to_shop_car).performClick();
        // Adding the first best video stores its id "1" in the shop car's "video" array, so the
        // array serializes as ["1"].
        assertEquals("[\"1\"]", ShopCarUtil.getShopCar(app()).getJSONArray("video").toString());

        // shortcuts[i] must open opened[i], so both arrays have to keep the same length and order.
        int[] shortcuts = {R.id.id_news, R.id.id_search, R.id.btn_free_practice, R.id.btn_player, R.id.btn_micro_class};
        Class<?>[] opened = {NewsActivity.class, SearchActivity.class, FreePracticeListActivity.class, LiveListActivity.class, MicroListActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            main.findViewById(shortcuts[i]).performClick();
            assertEquals(opened[i].getName(), nextStarted());
        }
        // The mock exam shortcut switches the main screen's own tab instead of starting an
        // activity, so the tab is read after settling.
        main.findViewById(R.id.btn_mock_exam).performClick();
        settle();
        assertEquals(MainActivity.TAB_NAMES_EXAM, tabs(main).getCurrentTabTag());
        // Home is selected again so its sections are back in the view tree before "view more" is
        // searched for.
        tabs(main).setCurrentTab(0);
        settle();
        find(main.getWindow().getDecorView(), HotCoursesView.class).findViewById(R.id.btn_view_more).performClick();
        settle();
        assertEquals(MainActivity.TAB_NAMES_COURSE, tabs(main).getCurrentTabTag());
    }

    @Test
    public void mineAsksForLoginUntilLoggedInThenOpensEachEntry() {
        MainActivity main = main(new Intent(app(), MainActivity.class));
        // Index 4 is the "mine" tab.
        tabs(main).setCurrentTab(4);
        settle();
        TextView name = (TextView) main.findViewById(R.id.id_user_name);
        assertEquals("未登录", name.getText().toString());
        // Each entry here pairs by index with the screens array used after login. While logged
        // out, every one of them leads to the login screen.
        int[] entries = {R.id.btn_my_vivi, R.id.btn_change_pwd, R.id.btn_user_info, R.id.id_btn_orders, R.id.id_btn_transcripts,
                R.id.id_learning_progress, R.id.id_btn_my_exams, R.id.id_btn_my_collection, R.id.id_btn_my_crowdfunding,
                R.id.id_btn_my_micro, R.id.id_btn_my_live, R.id.id_btn_contacts};
        for (int entry : entries) {
            main.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted());
        }

        // Tapping the user name also opens login, and that login screen is driven directly here.
        main.findViewById(R.id.id_user_name).performClick();
        LoginActivity login = startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.id_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.id_txt_password)).setText("123456");
        login.onLoginClick(null);
        settle();
        assertTrue(login.isFinishing());
        // The name view captured before login is updated in place once the login screen finishes.
        assertEquals("张三", name.getText().toString());

        Class<?>[] screens = {MyRechargeActivity.class, ChangePwdActivity.class, UserInfoActivity.class, MyOrdersActivity.class,
                MyPapersActivity.class, LearningProgressActivity.class, MyExamsActivity.class, MyCollectionActivity.class,
                MyCrowdfundingingActivity.class, MyMicroListActivity.class, MyLiveListActivity.class, ServiceSupportActivity.class};
        // After login, each entry opens its own screen, in the same order as the entries array.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted());
        }

        // Logout resets both the shown name and the application's login state without starting any
        // screen.
        main.findViewById(R.id.logout).performClick();
        assertEquals("未登录", name.getText().toString());
        assertTrue(!app().isUserLogin());
    }

    @Test
    public void newerVersionOnTheServerIsDownloadedAndInstalled() throws Exception {
        // Version 2 on the server triggers the update dialog when MainActivity starts. The storage
        // permissions are granted first so the download can be written.
        ViviServer.setUpdateVersion(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main(new Intent(app(), MainActivity.class));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update dialog", confirm);
        assertEquals("发现有新的版本，是否下载？", shadowOf(confirm).getMessage().toString());
        // The positive button starts the download, and settling lets it finish before the install
        // intent is read.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed to the installer as a content URI under the app's FileProvider
        // authority, and the downloaded file must not be empty.
        assertEquals("com.talrotix.vivi.fileprovider", install.getData().getAuthority());
        assertTrue(new File(app().getExternalCacheDir(), "ajf.apk").length() > 0);
        // Android 8 and later refuse the installer to an app that does not ask for this.
        assertTrue(Arrays.asList(app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
    }

    @Test
    public void uncaughtExceptionIsWrittenAndUploaded() throws Exception {
        // The handler installed as the default is called directly with the exception, so the test
        // thread does not die. Settling then lets the upload reach the server.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        settle();
        // Exactly one trace file must be in the crash_log folder under the external cache, and it
        // holds the exception's class and message.
        File[] traces = new File(app().getExternalCacheDir(), "crash_log").listFiles();
        assertEquals(1, traces.length);
        assertTrue(new String(Files.readAllBytes(traces[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
        assertEquals(1, server.getCrashReports().size());
        JsonObject report = server.getCrashReports().get(0);
        // The report's "ExMessage" field carries the exception message alone, without the class
        // name.
        assertEquals("boom", report.get("ExMessage").getAsString());
    }
}
