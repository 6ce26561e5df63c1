/*
 * Shows the signed-in user's micro-class entries as a paginated pull-to-refresh list inside an
 * activity. The activity only attaches DataListFragment to the content area. The fragment's base
 * class calls getPaginationAction to fetch pages of JSON objects for the current user id, and
 * getListItemView to bind each object to a recycled row. Each row opens MicroDetailActivity. Its
 * main button sends the user to login, to the exceed-date check for a paid entry, or to order
 * submission for an unpaid one, depending on the login state and the entry's is_enable field.
 */
package com.talrotix.vivi.ui.micro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.exceeddata.ExceedDateControl;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

public class MyMicroListActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The fragment manager restores the fragment after recreation, so a new one is added only
        // when the content area holds none; otherwise the list would be stacked twice.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new DataListFragment();
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
	}
	
	public static class DataListFragment extends PTRListFragment<JSONObjectModel> {

		@Override
		public PaginationAction<JSONObjectModel> getPaginationAction() {
			// The request carries only the user id, so getUser_2 must already return a user object
			// when this list is built.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", App.getInstance().getUser_2().getId());
            // Pages are requested with the constant arguments 1 and 10, and each returned item is
            // wrapped as a JSONObjectModel.
            return new CommonPaginationAction<JSONObjectModel>(getActivity(), 1, 10, "https://www.shop.example/lmk_hk3b1kskn/class_room/my_class_room", 
            params, JSONObjectModel.class);
		}
		
		@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		View view = super.onCreateView(inflater, container, savedInstanceState);
    		getHeaderView().hideRightImage();
    		return view;
    	}
		
		@Override
        public View getListItemView(final JSONObjectModel item, View convertView, ViewGroup parent,
        		LayoutInflater inflater, int position) {
			ViewHolder holder;
			// Views are looked up once per inflated row and cached in the view's tag, and a
			// recycled convertView reuses that holder. Every field below must therefore be set on
			// each bind, or it keeps the previous item's state.
			if (convertView == null) {
	            convertView = inflater.inflate(R.layout.view_list_item_crowd_funding, parent, false);
	            holder = new ViewHolder();
	            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_item);
	            holder.imageView = (CustomizeImageView) convertView.findViewById(R.id.imageview_show);
	            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
	            holder.tvTeacher = (TextView) convertView.findViewById(R.id.tv_teacher);
	            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
	            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
	            holder.btnDetail = (Button) convertView.findViewById(R.id.btn_detail);
	            holder.btnBegin = (Button) convertView.findViewById(R.id.btn_begin);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			
			// The remark view is not kept in the holder, so it is found again and hidden on every
			// bind.
			TextView remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
			remarkView.setVisibility(View.GONE);
			holder.imageView.loadImage(item.getObj().optString("img"));
			holder.tvTitle.setText(item.getObj().optString("name"));
			holder.tvTeacher.setText("主讲:" + item.getObj().optString("teacher_name"));
			holder.tvTime.setVisibility(View.INVISIBLE);
			//已经支付
			if (item.getObj().has("is_enable") && item.getObj().optString("is_enable").equals("1")) {
				holder.btnBegin.setText("观看");
			} else {
				holder.btnBegin.setText("我要订购");
			}
			// optString returns an empty string for a missing key, so a missing or non-numeric
			// now_price makes Integer.parseInt throw and hides the price. For example, "1500" is
			// shown through formatCentMoney, while "" is hidden. Visibility is set in both
			// branches because the row may be recycled.
			try {
				String priceStr = "￥" + Utils.formatCentMoney(Integer.parseInt(item.getObj().optString("now_price")));
				holder.tvMoney.setText(priceStr);
				holder.tvMoney.setVisibility(View.VISIBLE);
			}
			catch(Exception ex){
				holder.tvMoney.setVisibility(View.GONE);
			}
			// Tapping the row and tapping the detail button both open the same detail screen,
			// passing the raw JSON object and the flag true.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MicroDetailActivity.show(getActivity(), item.getObj(),true);
				}
			});
			holder.btnDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MicroDetailActivity.show(getActivity(), item.getObj(),true);
				}
			});
			holder.btnBegin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Login is checked when the button is tapped, not when the row is bound, so a
					// signed-out user still sees the paid or order label; the tap then only starts
					// LoginActivity and returns.
					boolean isLogin = App.getInstance().isUserLogin();
					// 未登录
					if (!isLogin) {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						getActivity().startActivity(intent);
						return;
					}
					else{
						// This is the same test that chose the label: is_enable must be present
						// and exactly the string "1". Any other value, or a missing key, counts as
						// unpaid, so the label and the action agree only while both checks stay
						// identical.
						boolean isPay = item.getObj().has("is_enable") && item.getObj().optString("is_enable").equals("1");
						if (isPay) {
							ExceedDateControl.CheckMicroExceed(getActivity(), item);
						} else {
							// "class_room" is passed as the order type, and SubmitOrderActivity is
							// started for a result through the hosting activity.
							SubmitOrderActivity.showForResult(getActivity(), "class_room", item);
						}
					}
				}
			});
			return convertView;
        }

		@Override
		public String getTitle() {
			return "我的微课堂";
		}

		@Override
		public int getTitleResId() {
			return 0;
		}
		
		/**
		 * Holds the row's child views, filled once when the row is inflated.
		 */
		class ViewHolder {
	        RelativeLayout layout;
	        CustomizeImageView imageView;
	        TextView tvTitle;
	        TextView tvTeacher;
	        TextView tvTime;
	        TextView tvMoney;
	        Button btnDetail;
	        Button btnBegin;
	    }
	}
}
