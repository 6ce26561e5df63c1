/*
 * Runs the app once on the host and records its home screen. It starts the replacement server on
 * the port given by vivi.port (0 when unset) and points vivi.server at it. It then grants storage
 * permissions and launches whatever activity the package manager reports as the launcher. After
 * settling, it draws the window into a bitmap saved as target/screens/home.png and prints every
 * text found on screen. The server is stopped in finally, even when a step fails.
 */
package com.talrotix.vivi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrotix.vivi.server.ViviServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the host's part only. Starts the server replacement, launches
 * the app's launcher activity with the storage permission granted, waits for the home screen,
 * writes target/screens/home.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ServerTestBase.trackTasks();
        ViviServer server = ViviServer.start(Integer.getInteger("vivi.port", 0));
        System.setProperty("vivi.server", server.getBaseUrl());
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher class is looked up by the name in the launch intent, so this code keeps
            // working if the manifest names a different launcher.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            ServerTestBase.settle();
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. A zero width or height would make
            // createBitmap throw, so the activity must have been set up and settled first.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // mkdirs is harmless when the folder already exists.
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "home.png"))) {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screens/home.png\nOn screen:");
            for (String text : ServerTestBase.texts(screen)) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }
}
