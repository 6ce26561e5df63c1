/*
 * Checks the news, policy and training-news lists, their paging and item links, and the famous
 * teachers screen, all filled from the test server. The policy list is a fragment, so it is
 * mounted in a bare FragmentActivity, while the other screens are started as activities. One test
 * also shows that a refused load leaves an empty list that a later refresh can fill.
 */
package com.talrotix.vivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.ui.FamousTeachersActivity;
import com.talrotix.vivi.ui.TrainingTrends.TrainingTrendsActivity;
import com.talrotix.vivi.ui.common.NewsActivity;
import com.talrotix.vivi.ui.micro.MyMicroListActivity;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * News, policy and training-news lists, and the famous teachers.
 */
public class NewsTest extends ServerTestBase {

    private static ListView list(android.app.Activity activity) {
        return (ListView) activity.findViewById(R.id.list_view);
    }

    @Test
    public void newsListsPageByPageAndOpensTheItem() {
        NewsActivity news = start(NewsActivity.class, new Intent(app(), NewsActivity.class));
        ListView listView = list(news);
        assertTrue(texts(news.getWindow().getDecorView()).contains("资讯"));
        // The first page holds 20 items.
        assertEquals(20, listView.getAdapter().getCount());

        // reaching the end of the first page loads the second one (23 news in category 5)
        listView.setSelection(19);
        settle();
        assertEquals(23, listView.getAdapter().getCount());

        // Position 22 is the last of the 23 items, so it comes from the second page. No view is
        // needed for the click handler.
        listView.performItemClick(null, 22, 22);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebpageActivity.class.getName(), web.getComponent().getClassName());
        // News items link to the server's own "/page/" paths, and the web page screen must load
        // that exact URL.
        assertTrue(web.getStringExtra("EXTRA_URL").startsWith(server.getBaseUrl() + "/page/"));
        WebpageActivity page = start(WebpageActivity.class, web);
        assertEquals(web.getStringExtra("EXTRA_URL"), shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void policyDefaultsToCategoryFourAndTrainingNewsToSeven() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the policy fragment at once, so its list exists before settle lets
        // the load finish.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentPolicy()).commitNow();
        settle();
        List<String> policy = texts(host.getWindow().getDecorView());
        assertTrue(policy.contains("政策动态"));
        assertEquals(3, list(host).getAdapter().getCount());

        TrainingTrendsActivity training = start(TrainingTrendsActivity.class, new Intent(app(), TrainingTrendsActivity.class));
        List<String> shown = texts(training.getWindow().getDecorView());
        assertTrue(shown.contains("培训动态"));
        assertEquals(3, list(training).getAdapter().getCount());
        // The first shown text is the screen title, so it is skipped. None of the training titles
        // may appear in the policy list, which shows the two screens load different categories.
        for (String title : shown.subList(1, shown.size())) {
            assertTrue(title, !policy.contains(title));
        }
    }

    @Test
    public void refusedLoadShowsTheServersMessageAndTheListStillReloads() throws Exception {
        // User 999 is unknown to the server, so the load is refused. The server's message is shown
        // as a toast, and the list stays empty.
        app().saveUser(new org.json.JSONObject("{\"id\":\"999\",\"real_name\":\"无此人\"}"));
        MyMicroListActivity micro = start(MyMicroListActivity.class, new Intent(app(), MyMicroListActivity.class));
        assertEquals("请先登录", lastToast());
        assertEquals(0, list(micro).getAdapter().getCount());

        login();
        ((PTRListFragment<?>) micro.getSupportFragmentManager().findFragmentById(android.R.id.content)).refresh();
        settle();
        assertTrue(list(micro).getAdapter().getCount() > 0);
    }

    @Test
    public void famousTeachersShowNameAndDescription() {
        FamousTeachersActivity teachers = start(FamousTeachersActivity.class, new Intent(app(), FamousTeachersActivity.class));
        List<String> shown = texts(teachers.getWindow().getDecorView());
        // The shown texts are used as the failure message, so a mismatch lists what was actually
        // on screen.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("名师风采", "刘老师", "注册会计师，十年教龄")));
    }
}
