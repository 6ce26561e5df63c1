package com.talrotix.vivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentTabHost;

import com.google.gson.JsonObject;
import com.talrotix.vivi.server.ViviServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen, its tabs, the update check at start and the crash handler.
 */
public class MainTest extends ServerTestBase {

    @After
    public void resetUpdateVersion() {
        ViviServer.setUpdateVersion(1);
    }

    private MainActivity main(Intent intent) {
        return start(MainActivity.class, intent);
    }

    private static FragmentTabHost tabs(MainActivity main) {
        return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
    }

    @Test
    public void tabsSwitchByTapNameAndBroadcastAndBackGoesHomeFirst() {
        MainActivity main = main(new Intent(app(), MainActivity.class));
        FragmentTabHost host = tabs(main);
        assertEquals(MainActivity.TAB_NAMES_HOME, host.getCurrentTabTag());
        host.setCurrentTab(1);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_NAMES_COURSE) instanceof FragmentCourses);

        MainActivity.show(main, MainActivity.TAB_NAMES_EXAM);
        MainActivity exam = startNext(MainActivity.class);
        assertEquals(MainActivity.TAB_NAMES_EXAM, tabs(exam).getCurrentTabTag());

        main.sendBroadcast(new Intent("ACTION_CHANGE_TAB").putExtra("EXTRA_DATA", MainActivity.TAB_NAMES_POLICY));
        settle();
        assertEquals(MainActivity.TAB_NAMES_POLICY, host.getCurrentTabTag());
        main.sendBroadcast(new Intent("ACTION_CHANGE_TAB").putExtra("EXTRA_DATA", "没有这个"));
        settle();
        assertEquals(MainActivity.TAB_NAMES_POLICY, host.getCurrentTabTag());

        main.onBackPressed();
        assertEquals(MainActivity.TAB_NAMES_HOME, host.getCurrentTabTag());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerIsDownloadedAndInstalled() {
        ViviServer.setUpdateVersion(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main(new Intent(app(), MainActivity.class));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update dialog", confirm);
        assertEquals("发现有新的版本，是否下载？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talrotix.vivi.fileprovider", install.getData().getAuthority());
        assertTrue(new File(app().getExternalCacheDir(), "ajf.apk").length() > 0);
    }

    @Test
    public void uncaughtExceptionIsWrittenAndUploaded() throws Exception {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        settle();
        File[] traces = new File(app().getExternalCacheDir(), "crash_log").listFiles();
        assertEquals(1, traces.length);
        assertTrue(new String(Files.readAllBytes(traces[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
        assertEquals(1, server.getCrashReports().size());
        JsonObject report = server.getCrashReports().get(0);
        assertEquals("boom", report.get("ExMessage").getAsString());
    }
}
