/*
 * Lists the user's crowdfunding orders as a paged pull-to-refresh list of raw JSON objects. Each
 * row shows a cover, name, teacher, start and order times and a price line. Both the row and its
 * detail button open the crowdfunding detail screen with the item's JSON, and the begin button is
 * always hidden. The header's right image is hidden once the base fragment has built its view.
 */
package com.talrotix.vivi.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.crowdfunding.CrowdfundingDetailActivity;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的众筹订单
 */
public class MyCrowdfundingingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only if the content container is empty, so recreation does not
        // stack a second list on the restored one.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrderListFragment()).commit();
        }
    }

    public static class OrderListFragment extends PTRListFragment<JSONObjectModel> {

        @Override
        public PaginationAction<JSONObjectModel> getPaginationAction() {
            // uid is the only parameter, read from the current user when the action is built.
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", App.getInstance().getUser_2().getId());

            return new CommonPaginationAction<JSONObjectModel>(getActivity(), 1, 10,
                    "https://www.coursehub.example/lmk_hk3b1kskn/crowdfunding/my_crowdfunding", params, JSONObjectModel.class);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The header is adjusted only after super.onCreateView has built the fragment's view.
            View rootView = super.onCreateView(inflater, container, savedInstanceState);

            getHeaderView().hideRightImage();

            return rootView;
        }

        @Override
        public View getListItemView(final JSONObjectModel item, View view, ViewGroup parent, LayoutInflater inflater, int position) {
            // Holder pattern: child views are found once per inflated row and reused from the tag.
            // Every bind below sets all texts and listeners again for the current item.
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.view_list_item_crowd_funding, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.layout = (RelativeLayout) view.findViewById(R.id.layout_item);
                viewHolder.imageView = (CustomizeImageView) view.findViewById(R.id.imageview_show);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.tvTeacher = (TextView) view.findViewById(R.id.tv_teacher);
                viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tvRemark = (TextView) view.findViewById(R.id.tv_remark);
                viewHolder.tvMoney = (TextView) view.findViewById(R.id.tv_money);
                viewHolder.btnDetail = (Button) view.findViewById(R.id.btn_detail);

                viewHolder.btnBegin = (Button) view.findViewById(R.id.btn_begin);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Fields are read from the wrapped JSON with optString, which returns an empty string
            // for a missing key, so an absent field shows as an empty text.
            viewHolder.imageView.loadImage(item.getObj().optString("img"));
            viewHolder.tvTitle.setText(item.getObj().optString("name"));
            viewHolder.tvTeacher.setText("主讲:" + item.getObj().optString("teacher_name"));
            viewHolder.tvTime.setText("开始时间:" + item.getObj().optString("start_time"));
            viewHolder.tvRemark.setText("订购时间:" + item.getObj().optString("create_time"));
            // deposit must be an integer string, because Integer.parseInt throws
            // NumberFormatException on an empty or non-numeric value. The parsed value is
            // formatted by Utils.formatCentMoney, while price is shown as received. Example: price
            // 199 gives ￥199 followed by 预付, the formatted deposit and vib.
            String strPrice = Utils.formatCentMoney(Integer.parseInt(item.getObj().optString("deposit")));
            String tips = "￥" + item.getObj().optString("price") + "  预付" + strPrice + "vib";
            viewHolder.tvMoney.setText(tips);

            // The row and the detail button open the same detail screen, passing the item's JSON
            // and the flag true.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrowdfundingDetailActivity.show(getActivity(), item.getObj(), true);
                }
            });
            viewHolder.btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrowdfundingDetailActivity.show(getActivity(), item.getObj(), true);
                }
            });

            // The begin button is hidden on every bind, so it never shows in this list.
            viewHolder.btnBegin.setVisibility(View.GONE);
            return view;
        }

        @Override
        public int getTitleResId() {
            return 0;
        }

        @Override
        public String getTitle() {
            return "我的众筹";
        }

        /**
         * Row child views, cached in the row's tag by getListItemView.
         */
        class ViewHolder {
            RelativeLayout layout;
            CustomizeImageView imageView;
            TextView tvTitle;
            TextView tvTeacher;
            TextView tvTime;
            TextView tvRemark;
            TextView tvMoney;
            Button btnDetail;
            Button btnBegin;
        }
    }
}
