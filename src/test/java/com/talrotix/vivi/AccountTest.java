/*
 * Robolectric tests that drive the account screens by typing into fields and tapping labelled
 * views. They then check toasts, result codes, broadcasts and the logged-in user that App keeps.
 * Requests go to a ViviServer whose billing can be switched to paid, and the @After hook switches
 * it back after each test. click, type and returnTo are shared helpers that work on any activity's
 * view tree.
 */
package com.talrotix.vivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrotix.vivi.server.ViviServer;
import com.talrotix.vivi.ui.ChangePwdActivity;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.settings.MyRechargeActivity;
import com.talrotix.vivi.ui.settings.RechargeActivity;
import com.talrotix.vivi.ui.settings.ServiceSupportActivity;
import com.talrotix.vivi.ui.settings.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Login, logout, password, user info, VIVI coins, recharge and service support.
 */
public class AccountTest extends ServerTestBase {

    @After
    public void billingUnpaid() {
        // Reset after each test so that a paid recharge in one test cannot leave billing paid for
        // another.
        ViviServer.setBillingPaid(false);
    }

    /** Taps the visible tappable view showing this text, as a user would. */
    static void click(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        // performClick returns true only when a listener handled the tap, so this also fails if
        // the view has none.
        assertTrue(v.performClick());
        settle();
    }

    /**
     * Searches depth-first, skipping any view that is not VISIBLE together with its children, and
     * returns the first match in child order.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Requiring a click listener skips plain labels that happen to show the same text.
        if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Hands the finished activity's result to the one that started it for a result. */
    static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished activity's own start intent lets the caller's shadow match the result to
        // its pending request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    private static LoginActivity loginWith(String account, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.id_account, account);
        type(login, R.id.id_txt_password, password);
        click(login, "登录");
        return login;
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void loginKeepsTheUserAndLogoutForgetsIt() {
        // An empty password must be rejected with a toast, and the screen must stay open.
        LoginActivity empty = loginWith("13800000001", "");
        assertEquals("请输入账号和密码", lastToast());
        assertFalse(empty.isFinishing());

        LoginActivity wrong = loginWith("13800000001", "000000");
        assertEquals("账号或密码错误", lastToast());
        assertFalse(wrong.isFinishing());
        assertFalse(app().isUserLogin());

        LoginActivity ok = loginWith("13800000001", "123456");
        assertTrue(ok.isFinishing());
        // 1001 is the result code that a successful login returns to its caller.
        assertEquals(1001, shadowOf(ok).getResultCode());
        assertEquals("张三", app().getUser_2().getRealName());
        assertTrue(broadcasts().contains("ACTION_USER_LOGIN"));

        app().logout();
        assertFalse(app().isUserLogin());
        assertNull(app().getUser_2());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        login();
        ChangePwdActivity change = start(ChangePwdActivity.class, new Intent(app(), ChangePwdActivity.class));
        type(change, R.id.id_old_password, "123456");
        type(change, R.id.id_new_password, "abc123");
        // A mismatched repeat must be caught with a toast before the matching one is accepted.
        type(change, R.id.id_repeat_password, "abc124");
        click(change, "提交");
        assertEquals("两次输入的新密码不一致", lastToast());
        type(change, R.id.id_repeat_password, "abc123");
        click(change, "提交");
        assertEquals("密码修改成功", lastToast());
        assertTrue(change.isFinishing());

        app().logout();
        // After the change, the old password must fail and the new one must succeed.
        assertFalse(loginWith("13800000001", "123456").isFinishing());
        assertTrue(loginWith("13800000001", "abc123").isFinishing());
        assertTrue(app().isUserLogin());
    }

    @Test
    public void userInfoShowsTheBalanceAfterPayingAndKeepsTheEditedRealName() {
        login();
        buy("video", "3", 1250);
        UserInfoActivity info = start(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
        assertEquals("VIVI币: ￥4.50", ((TextView) info.findViewById(R.id.id_vib)).getText().toString());
        assertEquals("张三", ((EditText) info.findViewById(R.id.id_real_name)).getText().toString());
        type(info, R.id.id_real_name, "张小三");
        click(info, "保存");
        assertTrue(info.isFinishing());
        assertTrue(broadcasts().contains("ACTION_USER_UPDATE"));
        assertEquals("张小三", app().getUser_2().getRealName());
        // Logging in again must still give the edited name.
        login();
        assertEquals("张小三", app().getUser_2().getRealName());
    }

    @Test
    public void myViviCoinsShowTheBalanceAndRecordsOfAPaidRecharge() {
        login();
        MyRechargeActivity coins = start(MyRechargeActivity.class, new Intent(app(), MyRechargeActivity.class));
        assertEquals("￥0.00", ((TextView) coins.findViewById(R.id.id_balance)).getText().toString());
        click(coins, "立即充值");
        RechargeActivity recharge = startNext(RechargeActivity.class);
        type(recharge, R.id.id_amount, "50");
        // Billing is switched to paid before submitting; the typed 50 is sent as 5000 cents.
        ViviServer.setBillingPaid(true);
        click(recharge, "立即充值");
        assertEquals(10001, shadowOf(recharge).getResultCode());

        returnTo(coins, recharge);
        List<String> shown = texts(coins.findViewById(android.R.id.content));
        // 5000 cents formats as 50.00, which appears both in the balance and in the record row.
        assertTrue(shown.toString(), shown.contains("￥50.00"));
        assertTrue(shown.toString(), shown.contains("充值"));
        assertTrue(shown.toString(), shown.contains("50.00"));
        assertTrue(shown.toString(), shown.contains("余额: ￥50.00"));
    }

    @Test
    public void serviceSupportShowsTheContactAndOpensQQChat() {
        login();
        ServiceSupportActivity support = start(ServiceSupportActivity.class, new Intent(app(), ServiceSupportActivity.class));
        assertTrue(texts(support.findViewById(android.R.id.content)).contains(support.getString(R.string.service_support_text)));
        click(support, "QQ在线咨询");
        Intent qq = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", qq.getDataString());
        // With activity checking on, starting an intent that no app resolves fails, so the second
        // tap must end in the not-installed toast.
        shadowOf(app()).checkActivities(true);
        click(support, "QQ在线咨询");
        assertEquals("未安装QQ", lastToast());
    }
}
