/*
 * Collects the payment password for one order and submits the payment when the user's balance
 * covers the price. Callers start it through show, which stores the order id, price and balance in
 * the intent. initView displays the price, and onActionClick, wired from the layout, validates the
 * input and posts the payment. If the balance is short the user can recharge; onActivityResult
 * then reloads the user and writes the new balance back into the intent, so the next click
 * compares against it.
 */
package com.talrotix.vivi.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.model.User;
import com.talrotix.vivi.ui.settings.RechargeActivity;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayOrderActivity extends FragmentActivity {
	
	/**
	 * Intent extra keys. The intent is the only place the order data is kept, and onActivityResult
	 * overwrites the balance entry in place.
	 */
	private static final String INTENT_EXTRA_ORDER_ID = "EXTRA_ORDER_ID";
	private static final String INTENT_EXTRA_ORDER_PRICE = "EXTRA_ORDER_PRICE";
	private static final String INTENT_EXTRA_ORDER_BALANCE_VIB = "EXTRA_ORDER_BALANCE_VIB";

	private EditText mPasswordView;

	private TextView mTotalAmountView;
	
	/**
	 * With a null requestCode the screen is started without expecting a result, so the 1003 result
	 * set after payment does not reach the caller.
	 */
	public static void show(Activity context, String orderId, Integer balanceVib, Integer price, Integer requestCode) {
		Intent intent = new Intent(context, PayOrderActivity.class);
		intent.putExtra(INTENT_EXTRA_ORDER_ID, orderId);
		intent.putExtra(INTENT_EXTRA_ORDER_PRICE, price);
		intent.putExtra(INTENT_EXTRA_ORDER_BALANCE_VIB, balanceVib);
		if (requestCode != null) {
			context.startActivityForResult(intent, requestCode);
		}
		else {
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initView();
	}

	private void initView() {
		mTotalAmountView = (TextView) findViewById(R.id.id_amount);
		// The displayed amount reads the price extra with a default of 1000000, while
		// onActionClick reads the same extra separately with a default of -1.
		mTotalAmountView.setText("￥" + Utils.formatCentMoney(getIntent().getIntExtra(INTENT_EXTRA_ORDER_PRICE, 1000000)));
		mPasswordView = (EditText) findViewById(R.id.id_txt_password);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// 106: recharge started from this screen; 10001: recharge succeeded
		if (requestCode == 106) {
			if (resultCode == 10001) {
				String uid = App.getInstance().getUser_2().getId();
				// The reloaded balance is stored only in the intent extra, and nothing on screen
				// changes. If loading fails, the old balance stays, so a later click may ask to
				// recharge again.
				App.getInstance().loadUserInfo(uid, this, true, new App.CallBack<User>() {
					@Override
					public void onLoadSuccess(User user) {
						getIntent().putExtra(INTENT_EXTRA_ORDER_BALANCE_VIB, user.getVib());
					}

					@Override
					public void onLoadFailed(AbstractAction.ActionError error) {
						Toast.makeText(PayOrderActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Checks run in this order: an empty password shakes the field and stops; a missing or
	 * negative price finishes the screen; a balance below the price offers a recharge; otherwise
	 * the payment is sent. For example, balance 500 with price 800 opens the recharge dialog,
	 * while balance 800 with price 800 submits.
	 */
	public void onActionClick(View view) {
		Editable password = mPasswordView.getText();
		if (TextUtils.isEmpty(password)) {
			// 显示一个抖动的动画
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			mPasswordView.startAnimation(shake);
		} else {
			// The values are boxed into Integer, and the comparisons below unbox them, so numbers
			// are compared, not references.
			Integer totalPrice = getIntent().getIntExtra(INTENT_EXTRA_ORDER_PRICE, -1);
			Integer balanceVib = getIntent().getIntExtra(INTENT_EXTRA_ORDER_BALANCE_VIB, 0);
			if (totalPrice < 0) {
				Toast.makeText(this, "订单出错，请重新提交订单！", Toast.LENGTH_LONG).show();
				this.finish();
			}
			// 余额不足
			else if (balanceVib < totalPrice) {
				UIUtil.showConfirmDialog(this, "余额不足，是否立即充值？", "立即充值", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PayOrderActivity.this, RechargeActivity.class);
						// Request code 106 is the value onActivityResult checks before refreshing
						// the balance after a recharge.
						PayOrderActivity.this.startActivityForResult(intent, 106);
					}
				}, "取消支付", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayOrderActivity.this.finish();
					}
				});	
			}
			else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uid", App.getInstance().getUser_2().getId());
				// The password is sent as typed, together with the intent's order id and price.
				params.put("password", password.toString());
				params.put("order_id", getIntent().getStringExtra(INTENT_EXTRA_ORDER_ID));
				params.put("total_price", totalPrice);
				
				final Dialog dialog = UIUtil.showLoadingDialog(this, "正在提交订单...", false);
	        	JSONObjectAction action = new JSONObjectAction(this, "https://www.shop.example/lmk_hk3b1kskn/Orders/step2", params);
	            action.setSecurity(false);
	            action.execute(new AbstractAction.UICallBack<JSONObject>() {
						@Override
						public void onSuccess(JSONObject json, AbstractAction.ActionResult result) {
							dialog.dismiss();
							// The result is set before finish so a caller that passed a request
							// code receives 1003.
							setResult(1003);
							Toast.makeText(PayOrderActivity.this, "支付成功", Toast.LENGTH_LONG).show();
							PayOrderActivity.this.finish();
						}

						@Override
						public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> result) {
							// On failure the screen stays open with the password still entered, so
							// the user can retry.
							dialog.dismiss();
							Toast.makeText(PayOrderActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
						}
		            });
			}
		}
	}

}
