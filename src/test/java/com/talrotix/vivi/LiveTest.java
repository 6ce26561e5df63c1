/*
 * Drives the live broadcast, micro class and crowdfunding screens against the test server's seed
 * data, under Robolectric. Each test opens a list, picks a row by position, clicks one of its
 * buttons and checks what comes next: the detail screen, a toast, a video picker or the intent
 * queued for the order screen. The small helpers share one path. Rows are rebuilt from the list
 * adapter, and started intents are taken one at a time from the shadow application's queue. Clicks
 * that wait on a server reply are followed by settle before the dialog, toast or intent is read.
 */
package com.talrotix.vivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.talrotix.vivi.exceeddata.ExceedDateControl;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.crowdfunding.CrowdfundingDetailActivity;
import com.talrotix.vivi.ui.crowdfunding.CrowdfundingListActivity;
import com.talrotix.vivi.ui.live.LiveDetailActivity;
import com.talrotix.vivi.ui.live.LiveListActivity;
import com.talrotix.vivi.ui.micro.MicroDetailActivity;
import com.talrotix.vivi.ui.micro.MicroListActivity;
import com.talrotix.vivi.ui.micro.MyMicroListActivity;
import com.talrotix.vivi.ui.order.PayOrderActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.ui.polyv.LiveReviewActivity;
import com.talrotix.vivi.ui.settings.MyCrowdfundingingActivity;
import com.talrotix.vivi.ui.settings.MyLiveListActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Live broadcasts, micro classes and crowdfunding (seed: user 1 holds lives 1 and 2 (2 expired),
 * micro classes 1 and 2 (2 expired) and crowdfunding 2).
 */
public class LiveTest extends ServerTestBase {

    /**
     * Starts the given activity with an explicit intent for that same class and no extras.
     */
    private static <A extends Activity> A open(Class<A> cls) {
        return start(cls, new Intent(app(), cls));
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /**
     * Asks the adapter for a fresh view with no view to recycle, so the row is built from its item
     * even if the ListView has not laid out children. Every call builds a new view, so texts read
     * from one call and clicks made on another both reflect the same item data.
     */
    private static View row(Activity a, int position) {
        return list(a).getAdapter().getView(position, null, list(a));
    }

    /**
     * Passes the freshly built row, with both position and id set to the position, as a real tap
     * would. It then hands over to startNext for the screen class the tap is expected to launch.
     */
    private static <A extends Activity> A tapRow(Activity a, int position, Class<A> next) {
        list(a).performItemClick(row(a, position), position, position);
        return startNext(next);
    }

    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Each call takes the oldest queued intent off the shadow application's list, so two calls
     * never see the same launch. It returns null when nothing was started, which the expired-micro
     * check depends on.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets the order submission screen with the expected source kind. It
     * then returns the first item of the "EXTRA_DATA" parcelable list, which is the product being
     * bought.
     */
    private static JSONObjectModel ordered(Intent order, String kind) {
        assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(kind, order.getStringExtra(SubmitOrderActivity.INTENT_EXTRA_ORDER_SOURCE));
        return (JSONObjectModel) order.getParcelableArrayListExtra("EXTRA_DATA").get(0);
    }

    /**
     * The video view on the review screen is expected to show the play marker followed by the
     * chosen video id, and the title must appear somewhere in the window.
     */
    private static void assertPlays(String name, String vid) {
        LiveReviewActivity review = startNext(LiveReviewActivity.class);
        assertEquals("▶ " + vid, ((PolyvVideoView) review.findViewById(R.id.video_view)).getText().toString());
        assertTrue(shown(review).contains(name));
    }

    @Test
    public void liveListOpensTheDetailWithThePriceItsStatusPicks() {
        LiveListActivity live = open(LiveListActivity.class);
        // Four broadcasts are listed. Row 3 is the preview whose list price is checked right here,
        // and row 0 is the ended one opened below.
        assertEquals(4, list(live).getAdapter().getCount());
        assertTrue(texts(row(live, 3)).containsAll(Arrays.asList("税法直播预告", "主讲:陈老师", "￥12.00")));

        LiveDetailActivity detail = tapRow(live, 0, LiveDetailActivity.class);
        // ended: the replay price
        assertTrue(shown(detail).containsAll(Arrays.asList("会计实务直播回顾", "主讲:刘老师",
                "开始时间:2024-03-01 19:00:00", "￥5.00", "直播回顾", "立即购买")));
    }

    @Test
    public void buyingALiveOpensTheOrderScreenAtItsPrice() {
        login();
        // Row 3 is the broadcast with id "4", the same preview whose ￥12.00 price the list shows.
        LiveDetailActivity detail = tapRow(open(LiveListActivity.class), 3, LiveDetailActivity.class);
        detail.findViewById(R.id.btn_action).performClick();
        Intent order = nextIntent();
        assertEquals("4", ordered(order, "live_brodcast").getObj().optString("id"));
        // The order screen, started from the captured intent, must show the same price as the list
        // row.
        assertTrue(shown(start(SubmitOrderActivity.class, order)).contains("￥12.00"));
    }

    @Test
    public void myLivesListsTheUsersLivesToWatch() {
        login();
        MyLiveListActivity mine = open(MyLiveListActivity.class);
        // Only the user's own two broadcasts are listed. Row 1 is the expired one that the refusal
        // test taps.
        assertEquals(2, list(mine).getAdapter().getCount());
        assertTrue(texts(row(mine, 1)).containsAll(Arrays.asList("证券直播答疑", "￥8.00", "观看")));
        // The detail button opens the detail screen even for the expired row, because the expiry
        // check is reached only through the begin button.
        row(mine, 1).findViewById(R.id.btn_detail).performClick();
        assertTrue(shown(startNext(LiveDetailActivity.class)).containsAll(Arrays.asList("证券直播答疑", "直播中", "观看")));
    }

    @Test
    public void watchingAReplayOffersBothVideosAndPlaysTheChosenOne() {
        login();
        MyLiveListActivity mine = open(MyLiveListActivity.class);
        row(mine, 0).findViewById(R.id.btn_begin).performClick();
        // The begin button waits on the server's check, so settling first lets the picker dialog
        // appear before it is looked up.
        settle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("上半场", "下半场"), Arrays.asList(shadowOf(picker).getItems()));
        // Item 1 is the second half, so the expected video is the "b" id, not the first one.
        shadowOf(picker).clickOnItem(1);
        assertPlays("会计实务直播回顾", "vid_live_1b");
    }

    @Test
    public void anExpiredLiveOrMicroClassShowsTheServersRefusal() {
        login();
        MyLiveListActivity lives = open(MyLiveListActivity.class);
        row(lives, 1).findViewById(R.id.btn_begin).performClick();
        settle();
        assertEquals("观看期限已于2020-01-01 00:00:00到期", lastToast());
        // After a refusal no picker is shown, so no video can be chosen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MyMicroListActivity micro = open(MyMicroListActivity.class);
        // The expired micro row still offers the watch label, so the refusal can only come from
        // the server after the click.
        assertEquals("观看", ((TextView) row(micro, 1).findViewById(R.id.btn_begin)).getText().toString());
        row(micro, 1).findViewById(R.id.btn_begin).performClick();
        settle();
        assertEquals("观看期限已于2020-01-01 00:00:00到期", lastToast());
        // A refused micro class launches nothing, so the start queue stays empty.
        assertNull(nextIntent());
    }

    @Test
    public void isMoreMinusOneOpensTheReviewWithoutAsking() {
        login();
        LiveListActivity live = open(LiveListActivity.class);
        // Item 2 of the public live list is the open class, which the user never bought. It is
        // passed straight to the check instead of through a row button.
        JSONObjectModel openClass = (JSONObjectModel) list(live).getAdapter().getItem(2);
        // not bought: the server would refuse, but "-1" skips the check and the picker
        ExceedDateControl.CheckExceed(live, openClass);
        assertPlays("公开课回顾", "vid_live_3");
    }

    @Test
    public void microClassListDetailAndBuy() {
        login();
        // Row 2 of the micro list is the class with id "3". It costs ￥0.00 but still goes through
        // the order screen.
        MicroDetailActivity detail = tapRow(open(MicroListActivity.class), 2, MicroDetailActivity.class);
        assertTrue(shown(detail).containsAll(Arrays.asList("微课堂详情", "证券入门微课", "主讲:王老师", "￥0.00",
                "证券市场基础知识", "我要订购")));
        detail.findViewById(R.id.btn_action).performClick();
        assertEquals("3", ordered(nextIntent(), "class_room").getObj().optString("id"));
    }

    @Test
    public void myMicroClassesWatchABoughtOne() {
        login();
        MyMicroListActivity mine = open(MyMicroListActivity.class);
        assertEquals(2, list(mine).getAdapter().getCount());
        row(mine, 0).findViewById(R.id.btn_begin).performClick();
        settle();
        assertPlays("五分钟学会计分录", "vid_micro_1");
    }

    @Test
    public void crowdfundingSignUpOrdersTheDeposit() {
        login();
        // Row 0 is crowdfunding 1, which the user has not joined, so the sign-up button is shown.
        CrowdfundingDetailActivity detail = tapRow(open(CrowdfundingListActivity.class), 0, CrowdfundingDetailActivity.class);
        assertTrue(shown(detail).containsAll(Arrays.asList("注会冲刺班众筹", "主讲:刘老师",
                "开始时间:2030-06-01 09:00:00", "￥999.00  预付10.00vib", "我要报名")));
        detail.findViewById(R.id.btn_action).performClick();
        Intent intent = nextIntent();
        assertEquals("1", ordered(intent, "crowdfunding").getObj().optString("id"));
        // the order screen and Orders/step1 charge the deposit
        SubmitOrderActivity order = start(SubmitOrderActivity.class, intent);
        // The order screen charges the ￥10.00 deposit shown in the detail, not the ￥999.00 full
        // price.
        assertTrue(shown(order).contains("￥10.00"));
        order.onActionClick(null);
        settle();
        Intent pay = nextIntent();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        // The price extra is an int in hundredths, so the ￥10.00 deposit arrives as 10.00 × 100 =
        // 1000.
        assertEquals(1000, pay.getIntExtra("EXTRA_ORDER_PRICE", 0));
    }

    @Test
    public void myCrowdfundingShowsTheJoinedOneWithoutSignUp() {
        login();
        MyCrowdfundingingActivity mine = open(MyCrowdfundingingActivity.class);
        // Only the joined crowdfunding 2 from the seed is listed.
        assertEquals(1, list(mine).getAdapter().getCount());
        assertTrue(texts(row(mine, 0)).containsAll(Arrays.asList("税务师精讲众筹", "订购时间:2024-01-01 00:00:00")));
        row(mine, 0).findViewById(R.id.btn_detail).performClick();
        CrowdfundingDetailActivity detail = startNext(CrowdfundingDetailActivity.class);
        assertTrue(shown(detail).contains("税务师精讲众筹"));
        // Having joined already, the user gets a detail screen with no sign-up button.
        assertFalse(shown(detail).contains("我要报名"));
    }
}
