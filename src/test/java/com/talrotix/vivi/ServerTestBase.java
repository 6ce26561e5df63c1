package com.talrotix.vivi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.server.ViviServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server replacement on a free loopback port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ViviServer server;

    /** Background tasks handed out and not yet finished. */
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    /**
     * A cached pool gives each task its own thread, so a task never waits behind another.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    @Before
    public void startServer() throws Exception {
        // Tracking starts before any activity is built, so tasks from setup are counted too.
        trackTasks();
        // Port 0 lets the system pick a free port, which is why the base URL is read back
        // afterwards.
        server = ViviServer.start(0);
        System.setProperty("vivi.server", server.getBaseUrl());
    }

    /**
     * Counts every AsyncTask from its hand-out on, so settle() can't miss one whose thread has not
     * started yet.
     */
    public static void trackTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            IN_FLIGHT.incrementAndGet();
            POOL.execute(() -> {
                try {
                    task.run();
                } finally {
                    // This is in finally so a task that throws still lowers the count. Otherwise
                    // settle would wait out its full 20 s.
                    IN_FLIGHT.decrementAndGet();
                }
            });
        });
    }

    /**
     * Runs the steps with every background task held back, then lets the held tasks run and
     * settles: their results reach the UI only after the steps.
     */
    protected static void holdingTasks(Runnable steps) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        steps.run();
        // Tracking is restored first so that tasks started by the held ones are counted. The held
        // tasks themselves run right here on the test thread.
        trackTasks();
        held.forEach(Runnable::run);
        settle();
    }

    @After
    public void stopServer() {
        // Cleared so a later test cannot see this test's server URL.
        System.clearProperty("vivi.server");
        server.stop();
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until every background task has finished and its result has been
     * handed to the UI.
     */
    public static void settle() {
        // On timeout settle returns without failing, and the test's own asserts then report the
        // problem.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(getMainLooper()).idle();
            try {
                // The sleep gives pool threads time to finish between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while ((IN_FLIGHT.get() > 0 || !shadowOf(getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        // Delivers anything posted after the last check.
        shadowOf(getMainLooper()).idle();
    }

    /** Posts to the server through the app's own action and returns the reply's body. */
    protected static JSONObject post(final String path, Map<String, ?> params) {
        // This is a holder because the callback cannot assign a local. It stays null if no
        // callback ran.
        final JSONObject[] out = new JSONObject[1];
        new JSONObjectAction(app(), "https://www.viviks.com/lmk_hk3b1kskn/" + path, params)
                .execute(new AbstractAction.UICallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result, AbstractAction.ActionResult respResult) {
                        out[0] = result;
                    }

                    @Override
                    public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> respResult) {
                        // The callback runs on the main looper, which Robolectric drives on the
                        // test thread, so this error surfaces from settle().
                        throw new AssertionError(path + ": " + error.getMessage());
                    }
                });
        settle();
        return out[0];
    }

    /**
     * Logs the seed user in as LoginActivity would leave it.
     */
    protected static void login() {
        Map<String, String> params = new HashMap<>();
        params.put("account", "13800000001");
        params.put("password", "123456");
        app().saveUser(post("User/login", params));
    }

    /**
     * The logged-in user recharges the price (the billing stand-in set paid for this call only),
     * orders the item and pays for it.
     */
    protected static void buy(String kind, String id, int cents) {
        Map<String, Object> p = new HashMap<>();
        p.put("uid", app().getUser_2().getId());
        // Free items skip the recharge.
        if (cents > 0) {
            p.put("amount", cents);
            ViviServer.setBillingPaid(true);
            try {
                post("recharge/create", p);
            } finally {
                ViviServer.setBillingPaid(false);
            }
        }
        // The same map is reused, so step1 and step2 also carry any amount set above.
        p.put("order", Collections.singletonMap(kind, Collections.singletonList(id)));
        JSONObject order = post("Orders/step1", p);
        p.put("password", "123456");
        p.put("order_id", order.optString("order_id"));
        p.put("total_price", order.optString("total_price"));
        post("Orders/step2", p);
    }

    protected static <A extends Activity> A start(Class<A> cls, Intent intent) {
        // setup() runs create, start and resume. settle lets the screen's background loads finish.
        A activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected static <A extends Activity> A startNext(Class<A> cls) {
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels do not shift positions such as get(0).
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
