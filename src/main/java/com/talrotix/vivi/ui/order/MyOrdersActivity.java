/*
 * Lists the current user's orders page by page and opens a detail screen for a tapped order.
 * OrderListFragment, attached once by the activity, supplies the paginated request and binds each
 * Order to a cached row. In showDetailActivity it fetches the full order with a second request
 * before starting ViewOrderActivity. A loading dialog covers that request and is dismissed first
 * in both callbacks.
 */
package com.talrotix.vivi.ui.order;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.Order;
import com.talrotix.vivi.util.ShopCarUtil;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // Adds the fragment only when none was restored, so recreating the activity does not
        // produce two lists.
        if (fragment == null) {
            fragment = new OrderListFragment();
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
	}
	
	public static class OrderListFragment extends PTRListFragment<Order> {

		@Override
		public PaginationAction<Order> getPaginationAction() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", App.getInstance().getUser_2().getId());
            // Pages are requested with the user id and the constant arguments 1 and 10, and each
            // item is mapped to Order.
            return new CommonPaginationAction<Order>(getActivity(), 1, 10, "https://www.shop.example/lmk_hk3b1kskn/Orders/index", params, Order.class);
		}
		
		@Override
        public View getListItemView(final Order order, View convertView, ViewGroup parent,
        		LayoutInflater inflater, int position) {
			ViewHolder holder;
			// Row views are looked up once and cached in the tag, and all four texts are rewritten
			// on every bind because rows are recycled.
			if (convertView == null) {
	            convertView = inflater.inflate(R.layout.view_list_item_order_history, parent, false);
	            holder = new ViewHolder();
	            holder.orderId = (TextView) convertView.findViewById(R.id.id_no);
	            holder.createDate = (TextView) convertView.findViewById(R.id.id_create_date);
	            holder.price = (TextView) convertView.findViewById(R.id.id_price);
	            holder.status = (TextView) convertView.findViewById(R.id.id_status);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			holder.orderId.setText("订单编号: " + order.getId());
			holder.createDate.setText(order.getCreateTime());
			// Only status 1 shows the paid label; every other value, including 0 or any unknown
			// code, shows the pending label.
			holder.status.setText(order.getStatus() == 1 ? "已支付" : "待支付");
			// The price is passed through formatCentMoney and prefixed with the yuan sign.
			holder.price.setText("￥" + Utils.formatCentMoney(order.getPrice()));
			return convertView;
		}
		
		@Override
		public void showDetailActivity(final Order order) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", App.getInstance().getUser_2().getId());
			params.put("order_id", order.getId());
			final Dialog dialog = UIUtil.showLoadingDialog(getActivity(), "正在获取订单详情...", false);
        	JSONObjectAction action = new JSONObjectAction(getActivity(), "https://www.shop.example/lmk_hk3b1kskn/Orders/view", params);
            action.setSecurity(false);
            action.execute(new AbstractAction.UICallBack<JSONObject>() {
					@Override
					public void onSuccess(JSONObject json, AbstractAction.ActionResult result) {
						// The dialog is dismissed before parsing, so it closes even when parsing
						// throws.
						dialog.dismiss();
						try {
							// A response without a "content" object throws JSONException, which is
							// only logged: no screen opens and the user sees no message.
							JSONObject content = json.getJSONObject("content");
							List list = ShopCarUtil.parseOrder(content);
							// The Order is built from the whole response, while the line items
							// come from its content object. This local order hides the method
							// parameter, which only supplied the id.
							Order order = Order.fromJSON(json);
							// toArray into a Parcelable array needs every element returned by
							// parseOrder to be Parcelable; otherwise ArrayStoreException is
							// thrown, and it is not caught here.
							ViewOrderActivity.show(getActivity(), order, (Parcelable[]) list.toArray(new Parcelable[list.size()]));
						} catch (JSONException e) {
							Log.e("MyOrdersActivity", "parse json object failed", e);
						}
					}

					@Override
					public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> result) {
						// On failure the dialog closes and the action error's message is shown as
						// a short toast.
						dialog.dismiss();
						Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
					}
	            });
		}

	
		@Override
		public String getTitle() {
			return "我的订单";
		}

		@Override
		public int getTitleResId() {
			return 0;
		}
		
		/**
		 * Cached row views, filled once per inflated row.
		 */
		class ViewHolder {
	        TextView orderId;
	        TextView createDate;
	        TextView status;
	        TextView price;
	    }
	}
}
