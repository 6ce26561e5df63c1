/*
 * Checks the order flow end to end against the local server replacement, driving the app's
 * activities under Robolectric. Each test logs in first, because every request built by params
 * carries the logged-in user's id. Items are fetched from the server as model objects and handed
 * to SubmitOrderActivity. Each screen is picked up from the intent the previous one started, and
 * results are checked through toasts, result codes and later server queries. The billing flag on
 * ViviServer is static and shared, so it is reset after every test.
 */
package com.talrotix.vivi;

import static com.talrotix.vivi.AccountTest.click;
import static com.talrotix.vivi.AccountTest.returnTo;
import static com.talrotix.vivi.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.server.ViviServer;
import com.talrotix.vivi.ui.order.MyOrdersActivity;
import com.talrotix.vivi.ui.order.PayOrderActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.ui.order.ViewOrderActivity;
import com.talrotix.vivi.ui.polyv.PolyvPlayerActivity;
import com.talrotix.vivi.ui.settings.LearningProgressActivity;
import com.talrotix.vivi.ui.settings.RechargeActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Submitting and paying orders, my orders and learning progress.
 */
public class OrdersTest extends ServerTestBase {

    /**
     * Resets the static billing flag, since pricedOrderAsks… sets it to paid and later tests
     * expect recharges to stay unpaid.
     */
    @After
    public void billingUnpaid() {
        // Without this reset, every following test would see recharges succeed.
        ViviServer.setBillingPaid(false);
    }

    /**
     * Builds request parameters from alternating key/value arguments, so an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. The uid is
     * added first, so a "uid" pair in kv overrides it.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> p = new HashMap<>();
        p.put("uid", app().getUser_2().getId());
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    /**
     * Fetches a course through the app's own action and parses it with the app's model. The result
     * is passed to submit as a Parcelable.
     */
    private static Course course(String id) throws Exception {
        return Course.fromJSON(post("Course/view", params("cid", id)));
    }

    private static Exam paper(String id) throws Exception {
        return Exam.fromJSON(post("Papers/view", params("papers_id", id)));
    }

    /** An order placed and, when asked, paid as the order screens do it; its id. */
    private static String order(String kind, String id, boolean pay) {
        // The step1 order maps a kind ("course" or "papers") to a list of ids, here exactly one.
        Map<String, Object> ids = new HashMap<>();
        ids.put(kind, Arrays.asList(id));
        JSONObject o = post("Orders/step1", params("order", ids));
        if (pay) {
            // Pays with the seed password and echoes back the step1 reply's order_id and
            // total_price. optString yields "" for a missing field rather than throwing.
            post("Orders/step2", params("password", "123456", "order_id", o.optString("order_id"),
                    "total_price", o.optString("total_price")));
        }
        return o.optString("order_id");
    }

    private static SubmitOrderActivity submit(Object... items) {
        // showForResult needs an activity to start from, so a bare Activity serves as the host.
        // startNext then takes the intent it fired.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The copy must be typed Parcelable[]; passing anything that is not Parcelable throws
        // ArrayStoreException here.
        SubmitOrderActivity.showForResult(host, Arrays.copyOf(items, items.length, Parcelable[].class));
        return startNext(SubmitOrderActivity.class);
    }

    private static PayOrderActivity pay(String password) {
        // This only works right after a click that started PayOrderActivity; otherwise startNext
        // fails with "no activity started".
        PayOrderActivity pay = startNext(PayOrderActivity.class);
        type(pay, R.id.id_txt_password, password);
        click(pay, "确认支付");
        return pay;
    }

    private static List<String> shown(Activity a) {
        return texts(a.findViewById(android.R.id.content));
    }

    @Test
    public void freeOrderOfACourseAndAPaperPaysWithAnEmptyBalance() throws Exception {
        login();
        // Course 2 and paper 2 are priced so the total is ￥0.00, which lets payment succeed
        // although the seed user's balance is empty.
        SubmitOrderActivity submit = submit(course("2"), paper("2"));
        assertTrue(shown(submit).containsAll(Arrays.asList("课程", "财经法规", "考试", "财经法规练习卷", "￥0.00")));
        click(submit, "确认提交");
        PayOrderActivity pay = pay("123456");
        assertEquals("支付成功", lastToast());
        // Pay reports 1003 to its caller. Once that result is handed back, submit itself finishes
        // with 10001.
        assertEquals(1003, shadowOf(pay).getResultCode());
        returnTo(submit, pay);
        assertEquals(10001, shadowOf(submit).getResultCode());
        assertTrue(submit.isFinishing());
    }

    @Test
    public void pricedOrderAsksForARechargeAndPaysOnceTheRechargeIsPaid() throws Exception {
        login();
        SubmitOrderActivity submit = submit(course("1"), paper("1"));
        // The total ￥29.80 is 19.90 for course 1 plus 9.90 for paper 1.
        assertTrue(shown(submit).containsAll(Arrays.asList("课程", "会计基础", "￥19.90", "考试", "会计基础模拟试卷", "￥9.90", "￥29.80")));
        click(submit, "确认提交");
        PayOrderActivity pay = pay("123456");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足，是否立即充值？", shadowOf(dialog).getMessage().toString());
        // The positive button of the low-balance dialog should start RechargeActivity. settle lets
        // that start go through before startNext looks for it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        RechargeActivity recharge = startNext(RechargeActivity.class);
        type(recharge, R.id.id_amount, "30");
        click(recharge, "立即充值");
        // With billing left unpaid, the recharge fails, the screen stays open and the balance
        // remains 0.
        assertEquals("支付未完成，余额未变", lastToast());
        assertFalse(recharge.isFinishing());
        assertEquals(0, post("User/view", params()).getInt("vib"));

        ViviServer.setBillingPaid(true);
        click(recharge, "立即充值");
        returnTo(pay, recharge);
        click(pay, "确认支付");
        assertEquals("支付成功", lastToast());
        assertEquals(1003, shadowOf(pay).getResultCode());
        // The balance of 20 matches 30.00 recharged minus 29.80 paid, counted in hundredths: 3000
        // − 2980 = 20.
        assertEquals(20, post("User/view", params()).getInt("vib"));
        JSONArray papers = post("Papers/myPapersList", params()).getJSONArray("contents");
        // The paid order grants paper 1, so it appears in the user's paper list as takeable.
        assertEquals("1", papers.getJSONObject(0).getString("id"));
        assertEquals("true", papers.getJSONObject(0).getString("can_take"));
    }

    @Test
    public void payRefusesAWrongPasswordAndAMissingPrice() throws Exception {
        login();
        click(submit(course("2")), "确认提交");
        PayOrderActivity pay = pay("000000");
        assertEquals("密码错误", lastToast());
        assertFalse(pay.isFinishing());

        // what SubmitOrderActivity passes when the reply lacks total_price
        PayOrderActivity noPrice = start(PayOrderActivity.class, new Intent(app(), PayOrderActivity.class).putExtra("EXTRA_ORDER_ID", "1"));
        type(noPrice, R.id.id_txt_password, "123456");
        click(noPrice, "确认支付");
        assertEquals("订单出错，请重新提交订单！", lastToast());
        assertTrue(noPrice.isFinishing());
    }

    @Test
    public void myOrdersShowStatesOpenDetailsAndPayAnUnpaidOne() {
        login();
        // One paid and one unpaid order, both for free items, so every row shows ￥0.00 and they
        // differ only in state.
        order("course", "2", true);
        order("papers", "2", false);
        MyOrdersActivity orders = start(MyOrdersActivity.class, new Intent(app(), MyOrdersActivity.class));
        ListView list = (ListView) orders.findViewById(R.id.list_view);
        int unpaid = -1;
        // The row order is not fixed, so the loop finds which row is unpaid. If the list were
        // empty, unpaid would stay −1, and the count check after the loop catches that.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = texts(list.getAdapter().getView(i, null, list));
            assertTrue(row.toString(), row.contains("￥0.00"));
            if (row.contains("待支付")) {
                unpaid = i;
            } else {
                assertTrue(row.toString(), row.contains("已支付"));
            }
        }
        assertEquals(2, list.getAdapter().getCount());

        // With exactly two rows at indexes 0 and 1, 1 − unpaid is the paid row.
        list.performItemClick(null, 1 - unpaid, 0);
        settle();
        ViewOrderActivity paid = startNext(ViewOrderActivity.class);
        assertTrue(shown(paid).containsAll(Arrays.asList("订单详情", "课程", "财经法规")));
        // A paid order's detail hides the action panel, so it offers no way to pay again.
        assertEquals(View.GONE, paid.findViewById(R.id.id_action_panel).getVisibility());

        list.performItemClick(null, unpaid, 0);
        settle();
        ViewOrderActivity detail = startNext(ViewOrderActivity.class);
        assertTrue(shown(detail).containsAll(Arrays.asList("考试", "财经法规练习卷")));
        // From the unpaid order's detail, submitting leads to the same pay screen as a new order.
        // After payment, the detail closes.
        click(detail, "确认提交");
        PayOrderActivity pay = pay("123456");
        assertEquals("支付成功", lastToast());
        returnTo(detail, pay);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void learningProgressListsBoughtVideosAndStudyOpensThePlayer() {
        login();
        order("course", "2", true);
        LearningProgressActivity progress = start(LearningProgressActivity.class, new Intent(app(), LearningProgressActivity.class));
        ListView list = (ListView) progress.findViewById(R.id.list_view);
        // Buying course 2 lists its two lessons.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("讲师: 陈老师"));
        String name = texts(row).get(0);
        row.findViewById(R.id.id_study).performClick();
        Intent player = shadowOf(app()).getNextStartedActivity();
        assertEquals(PolyvPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The row order is not fixed, so the expected video id follows the first row's name:
        // "会计法概述" plays "4", the other lesson "5".
        assertEquals(name.equals("会计法概述") ? "4" : "5", player.getStringExtra("EXTRA_DATA"));
        row.findViewById(R.id.id_open_qq).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10002", shadowOf(app()).getNextStartedActivity().getDataString());

        // a row recycled for a lesson without a QQ number opens no chat
        order("course", "4", true);
        progress = start(LearningProgressActivity.class, new Intent(app(), LearningProgressActivity.class));
        list = (ListView) progress.findViewById(R.id.list_view);
        assertEquals("证券法总则", texts(list.getAdapter().getView(0, null, list)).get(0));
        // Row 1's view is passed in as convertView for row 0. The click must start nothing,
        // proving the adapter clears the QQ action a recycled row carried over.
        list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list).findViewById(R.id.id_open_qq).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // without QQ installed, the user is told so
        shadowOf(app()).checkActivities(true);
        // This reuses the row from the first progress screen, whose lesson does have a QQ number.
        row.findViewById(R.id.id_open_qq).performClick();
        assertEquals("未安装QQ", lastToast());
    }
}
