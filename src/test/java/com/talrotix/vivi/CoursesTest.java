/*
 * Drives the course screens under Robolectric against the server from ServerTestBase: the course
 * tab's majors, course detail, free courses, the video player with its chapter list, and search.
 * Screens are opened through their own static show methods from a bare host activity, then picked
 * up with startNext. Screens that should open something else are checked through the application's
 * queue of started activities, which next() and nextOrder() consume one intent at a time. Orders
 * are compared as "SimpleClassName id" strings, such as "Course 1" or "Major 1". Two tests also
 * check that a screen closed before its data arrives shows no toast.
 */
package com.talrotix.vivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.google.android.material.tabs.TabLayout;
import com.talrotix.vivi.model.BaseModel;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.common.FragmentVideoList;
import com.talrotix.vivi.ui.common.SearchActivity;
import com.talrotix.vivi.ui.courses.CourseDetailActivity;
import com.talrotix.vivi.ui.courses.FragmentCourseList;
import com.talrotix.vivi.ui.courses.FreeCoursesActivity;
import com.talrotix.vivi.ui.exam.ExamDetailActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.ui.polyv.PolyvPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Course tab, course detail, free courses, the player with its chapter list, and search.
 */
public class CoursesTest extends ServerTestBase {

    /**
     * Asks the adapter for a fresh view of position i with no recycled view. Clicks on it still
     * reach whatever listeners the adapter sets, even though the view is not attached to the grid.
     */
    private static View cell(AdapterView<?> grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /** The next started activity's class and the ids of the items it got under EXTRA_DATA. */
    private static String nextOrder() {
        // Consumes one intent from the started-activity queue, so a later next() sees the intent
        // after it.
        Intent next = next();
        assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
        List<String> ids = new ArrayList<>();
        // Each parcelable must be a BaseModel; for a Course with id 1 this yields "Course 1", and
        // several items are joined with commas.
        for (Parcelable p : next.<Parcelable>getParcelableArrayListExtra("EXTRA_DATA")) {
            ids.add(p.getClass().getSimpleName() + " " + ((BaseModel) p).getId());
        }
        return String.join(",", ids);
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** An activity to start the screens from, as the app's screens do. */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The detail of a course as the lists pass it (a Course/index item). */
    private CourseDetailActivity detail(String id) throws Exception {
        // pageSize 100 asks for every course in one page, so the activity gets the same list-item
        // form the app's lists pass, not the fuller view form. If no id matches, nothing is shown.
        JSONArray all = post("Course/index", Collections.singletonMap("pageSize", 100)).getJSONArray("contents");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                CourseDetailActivity.show(host(), Course.fromJSON(all.getJSONObject(i)));
            }
        }
        return startNext(CourseDetailActivity.class);
    }

    private static PolyvPlayerActivity player(String videoId) {
        PolyvPlayerActivity.show(host(), videoId);
        return startNext(PolyvPlayerActivity.class);
    }

    /** The lesson rows of the player's chapter list. */
    private static List<View> lessons(PolyvPlayerActivity player) {
        // The player's fragment in contentPanel holds its own contentPanel. Each child of that is
        // a chapter with a list_view of lesson rows, and the rows come back flattened in chapter
        // order.
        ViewGroup chapters = player.getSupportFragmentManager().findFragmentById(R.id.contentPanel).getView()
                .findViewById(R.id.contentPanel);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < chapters.getChildCount(); i++) {
            LinearLayout list = chapters.getChildAt(i).findViewById(R.id.list_view);
            for (int j = 0; j < list.getChildCount(); j++) {
                rows.add(list.getChildAt(j));
            }
        }
        return rows;
    }

    /**
     * The four majors the course tab shows as tabs, in order. The exam tab's specialty grid has
     * only three entries.
     */
    private static final List<String> MAJORS = Arrays.asList("会计从业", "证券从业", "公共基础课", "考前冲刺套餐");

    private static List<String> tabNames(MainActivity main) {
        Fragment courses = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_NAMES_COURSE);
        TabLayout tabs = courses.getView().findViewById(R.id.tabLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }

    @Test
    public void courseTabShowsMajorsAsTabsWithTheirCoursesAndBuysAll() {
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("EXTRA_DATA", MainActivity.TAB_NAMES_COURSE));
        Fragment courses = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_NAMES_COURSE);
        TabLayout tabs = courses.getView().findViewById(R.id.tabLayout);
        assertEquals(MAJORS, tabNames(main));

        ViewPager pager = courses.getView().findViewById(R.id.view_pager);
        // Tab 2 is the third major, so the pager must follow to item 2.
        tabs.getTabAt(2).select();
        settle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page, which finds the fragment behind position 2.
        View page = courses.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2").getView();
        AdapterView<?> grid = page.findViewById(R.id.grid_view);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, grid.getCount());
        assertTrue(texts(page).containsAll(Arrays.asList("公共基础课", "购买全部")));
        assertEquals(Arrays.asList("职业道德", "￥9.90", "￥19.90", "立即学习"), texts(cell(grid, 0)));

        page.findViewById(R.id.id_btn_buy_all).performClick();
        // Buying all orders the major itself (id 1), not each course in it.
        assertEquals("Major 1", nextOrder());
        cell(grid, 0).performClick();
        assertEquals(CourseDetailActivity.class.getName(), next().getComponent().getClassName());
        cell(grid, 0).findViewById(R.id.id_btn_study).performClick();
        assertEquals(CourseDetailActivity.class.getName(), next().getComponent().getClassName());

        // a page left before its courses arrive drops them
        FragmentCourseList left = new FragmentCourseList();
        // new Bundle copies the mappings, so the extra fragment gets the same major as page 2
        // without sharing that page's Bundle.
        left.setArguments(new Bundle(courses.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":2").getArguments()));
        holdingTasks(() -> {
            main.getSupportFragmentManager().beginTransaction().add(left, null).commitNow();
            main.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        });
        // It was added and removed within holdingTasks, so it is gone before its load finishes,
        // and no toast may appear afterwards.
        assertNull(lastToast());
    }

    @Test
    public void courseAndExamTabsShareTheMajorsButNotTheGoods() {
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("EXTRA_DATA", MainActivity.TAB_NAMES_EXAM));
        // The specialty grid is fetched once, before the tab switches, so the last check reads the
        // same grid after the course tab has loaded four majors.
        AdapterView<?> specialties = main.findViewById(R.id.grid_view_1);
        assertEquals(3, specialties.getCount());
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        host.setCurrentTab(1);
        settle();
        assertEquals(MAJORS, tabNames(main));
        host.setCurrentTab(2);
        settle();
        assertEquals(3, specialties.getCount());
    }

    @Test
    public void courseDetailShowsCourseChaptersAndDescriptionOpensLessonAndOrder() throws Exception {
        // Course 1 is opened as it appears in Course/index, so its chapters and paper count here
        // come from that list item.
        CourseDetailActivity detail = detail("1");
        View root = detail.findViewById(android.R.id.content);
        assertTrue(texts(root).containsAll(Arrays.asList("会计基础", "￥19.90", "评测(共8题)", "购买课程",
                "第一章 总论", "课时1.", "会计概述", "12:30", "课时2.", "会计要素", "第二章 会计科目", "会计科目与账户")));

        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        // The first tab shows only the description text, with no chapter rows.
        assertEquals(Collections.singletonList("会计基础知识精讲"), texts(detail.findViewById(R.id.contentPanel)));

        tabs.getTabAt(1).select();
        LinearLayout lessons = detail.findViewById(R.id.contentPanel).findViewById(R.id.list_view);
        // Row 1 is the second lesson, so the player must receive id "2".
        lessons.getChildAt(1).performClick();
        Intent play = next();
        assertEquals(PolyvPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("2", play.getStringExtra("EXTRA_DATA"));

        detail.findViewById(R.id.id_btn_buy).performClick();
        assertEquals("Course 1", nextOrder());
    }

    @Test
    public void testButtonShowsForAPaperAndStartsItOnlyForItsOwner() throws Exception {
        // Course 4 carries no paper, so its test button stays hidden.
        assertEquals(View.GONE, detail("4").findViewById(R.id.id_btn_take_test).getVisibility());

        detail("1").findViewById(R.id.id_btn_take_test).performClick();
        // Before login(), the test button must send the user to log in first.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        login();
        detail("1").findViewById(R.id.id_btn_take_test).performClick();
        settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The user is logged in but does not own course 1, so the button asks to buy, and
        // confirming must order the exam (paper 1) rather than the course.
        assertEquals(app().getString(R.string.buy_course_confirmation), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Exam 1", nextOrder());

        // Once course 2 is owned, the button skips the purchase and opens the exam. Its record id
        // must equal the one Course/superView reports for this user and course.
        buy("course", "2", 0);
        CourseDetailActivity owned = detail("2");
        owned.findViewById(R.id.id_btn_take_test).performClick();
        settle();
        Intent exam = next();
        assertEquals(ExamDetailActivity.class.getName(), exam.getComponent().getClassName());
        Map<String, String> p = new HashMap<>();
        p.put("cid", "2");
        p.put("uid", app().getUser_2().getId());
        assertEquals(post("Course/superView", p).optString("user_resource_papers_id"),
                exam.getStringExtra(ExamDetailActivity.INTENT_EXTRA_USER_RESOURCE_PAPER_ID));
    }

    @Test
    public void freeCoursesListOpensDetailAndOrder() {
        FreeCoursesActivity free = start(FreeCoursesActivity.class, new Intent(app(), FreeCoursesActivity.class));
        AdapterView<?> grid = free.findViewById(R.id.grid_view);
        // Only two courses are free, in this order; cell 0's texts show its ￥0.00 price before
        // ￥9.90.
        assertEquals(2, grid.getCount());
        assertEquals(Arrays.asList("财经法规", "￥0.00", "￥9.90", "购买"), texts(cell(grid, 0)));
        assertEquals("证券法律法规", texts(cell(grid, 1)).get(0));

        cell(grid, 1).findViewById(R.id.id_btn_buy).performClick();
        assertEquals("Course 4", nextOrder());
        cell(grid, 1).performClick();
        assertEquals("证券法律法规", texts(startNext(CourseDetailActivity.class).findViewById(R.id.id_course_name)).get(0));

        // left before the list arrives: it is dropped
        holdingTasks(() -> Robolectric.buildActivity(FreeCoursesActivity.class).setup().pause().stop().destroy());
        assertNull(lastToast());
    }

    @Test
    public void playerPlaysAWatchableVideoAndItsChapterListPlaysOrBuys() {
        PolyvPlayerActivity.show(host(), "4");
        // Without a logged-in user the player finishes at once and starts LoginActivity.
        assertTrue(startNext(PolyvPlayerActivity.class).isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        login();
        PolyvPlayerActivity free = player("4");
        PolyvVideoView video = free.findViewById(R.id.video_view);
        // Video 4 is free, so it plays its own video; tapping the second row's action switches to
        // that lesson's video.
        assertEquals("▶ vid_law_01", video.getText().toString());
        List<View> rows = lessons(free);
        assertEquals(Arrays.asList("课时2.", "会计工作管理", "11:00", "播放"), texts(rows.get(1)));
        rows.get(1).findViewById(R.id.id_action).performClick();
        assertEquals("▶ vid_law_02", video.getText().toString());

        PolyvPlayerActivity paid = player("3");
        // Video 3 is not owned, so the view shows a buy prompt instead of a video.
        assertEquals("购买后可观看", ((PolyvVideoView) paid.findViewById(R.id.video_view)).getText().toString());
        rows = lessons(paid);
        assertEquals(3, rows.size());
        assertEquals("购买", texts(rows.get(2)).get(3));
        rows.get(2).findViewById(R.id.id_action).performClick();
        settle();
        // The intent is only peeked here because receiveResult below needs the intent that started
        // the order; nextOrder then consumes the application's copy.
        Intent order = shadowOf(paid).peekNextStartedActivityForResult().intent;
        assertEquals("Video 3", nextOrder());
        buy("video", "3", 800);
        // Handing the player a result for request code 10001 after the purchase must make it
        // reload, so that video 3 plays and its row turns to play.
        shadowOf(paid).receiveResult(order, 10001, null);
        settle();
        assertEquals("▶ vid_acc_03", ((PolyvVideoView) paid.findViewById(R.id.video_view)).getText().toString());
        assertEquals("播放", texts(lessons(paid).get(2)).get(3));
    }

    @Test
    public void superViewMarksOwnedLessonsPlayableAndOthersToBuy() {
        login();
        // The user owns video 1 only, so in video 2's player only the first lesson row offers
        // play.
        buy("video", "1", 500);
        PolyvPlayerActivity player = player("2");
        PolyvVideoView video = player.findViewById(R.id.video_view);
        assertEquals("购买后可观看", video.getText().toString());
        List<String> actions = new ArrayList<>();
        for (View row : lessons(player)) {
            actions.add(texts(row.findViewById(R.id.id_action)).get(0));
        }
        assertEquals(Arrays.asList("播放", "购买", "购买"), actions);
        // Tapping the owned row plays it, even though the player opened on a video that cannot be
        // watched.
        lessons(player).get(0).findViewById(R.id.id_action).performClick();
        assertEquals("▶ vid_acc_01", video.getText().toString());
    }

    /** The texts of each row of the search results. */
    private static List<List<String>> results(SearchActivity search) {
        // Search results live in a FragmentVideoList in contentPanel. Each list row holds up to
        // two videos, so one row's texts may cover two items.
        FragmentVideoList list = (FragmentVideoList) search.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
        AdapterView<?> rows = list.getView().findViewById(R.id.list_view);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(texts(cell(rows, i)));
        }
        return out;
    }

    @Test
    public void searchShowsMatchingVideosTwoPerRowAndRefusesAnEmptyKeyword() {
        SearchActivity search = start(SearchActivity.class, new Intent(app(), SearchActivity.class));
        EditText keyword = search.findViewById(R.id.id_keyword);
        // A keyword of only spaces counts as empty: a toast appears, and no result fragment is
        // ever added.
        keyword.setText("  ");
        search.onSearchClick(null);
        assertEquals("请输入搜索关键字", lastToast());
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.contentPanel));

        keyword.setText("会计");
        search.onSearchClick(null);
        settle();
        List<List<String>> rows = results(search);
        // "会计" matches five videos, which fill two full rows and a third row with one video.
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList("会计概述", "￥5.00", "观看点播", "会计要素", "￥5.00", "观看点播"), rows.get(0));
        assertEquals(Arrays.asList("会计工作管理", "￥0.00", "观看点播"), rows.get(2));

        keyword.setText("证券");
        search.onSearchClick(null);
        settle();
        rows = results(search);
        assertEquals(Arrays.asList(Arrays.asList("证券市场的产生", "￥6.00", "观看点播", "证券市场参与者", "￥6.00", "观看点播"),
                Arrays.asList("证券法总则", "￥0.00", "观看点播")), rows);
        FragmentVideoList list = (FragmentVideoList) search.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
        AdapterView<?> listView = list.getView().findViewById(R.id.list_view);
        // id_item2 is the second video in row 0, so the player must receive that video's id "7"
        // rather than the first video's.
        cell(listView, 0).findViewById(R.id.id_item2).performClick();
        Intent play = next();
        assertEquals(PolyvPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("7", play.getStringExtra("EXTRA_DATA"));

        // the list's view rebuilt, as on its return from the back stack
        search.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        search.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        settle();
        assertEquals(2, results(search).size());
    }
}
