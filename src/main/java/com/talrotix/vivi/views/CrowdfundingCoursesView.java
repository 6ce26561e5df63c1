/*
 * Reuses LiveCoursesView's two-column grid and JSONObjectModel items, but points them at the
 * crowdfunding index endpoint and gives its own title, tile layout and view-more target. The
 * request asks for page 1 with size 4 and sends the logged-in user's id, or "0" when no user is
 * logged in. Each tile shows the image, the name, the raw price and a cent-formatted deposit. Both
 * the tile and its button open crowdfunding detail with the item's JSON object.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.crowdfunding.CrowdfundingDetailActivity;
import com.talrotix.vivi.ui.crowdfunding.CrowdfundingListActivity;
import com.talrotix.vivi.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class CrowdfundingCoursesView extends LiveCoursesView {

    public CrowdfundingCoursesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The LiveCoursesView constructor has already attached a listener that opens the live
        // list. This second call replaces it, so view-more opens the crowdfunding list instead.
        showViewMoreBtn(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(new Intent(getContext(),
                        CrowdfundingListActivity.class));
            }
        });
    }

    @Override
    protected String getRequestUrl() {
        return "https://www.course-site.example/lmk_hk3b1kskn/crowdfunding/index";
    }

    @Override
    protected int getTitle() {
        return R.string.home_crowdfunding_courses;
    }

    @Override
    protected Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageSize", "4");
        params.put("pageNum", "1");
        if (App.getInstance().isUserLogin()) {
            params.put("uid", App.getInstance().getUser_2().getId());
        } else {
            params.put("uid", "0");
        }
        return params;
    }


    @Override
    protected View getItemView(LayoutInflater inflater, final JSONObjectModel model) {
        View itemView = inflater.inflate(R.layout.view_grid_item_best_video, null);
        CustomizeImageView photoView = (CustomizeImageView) itemView.findViewById(R.id.photo_view);
        TextView txtViewTitle = (TextView) itemView.findViewById(R.id.id_title);
        TextView txtViewPrice = (TextView) itemView.findViewById(R.id.id_price);
        TextView btnStudyNow = (TextView) itemView.findViewById(R.id.btn_study_now);
        photoView.loadImage(model.getObj().optString("img"));
        txtViewTitle.setText(model.getObj().optString("name"));
        // deposit must be a whole number of cents in string form. Any other value makes parseInt
        // throw NumberFormatException out of getItemView.
        String deposit = Utils.formatCentMoney(Integer.parseInt(model.getObj().optString("deposit")));
        // The price is shown exactly as sent, while the deposit is formatted. For example, price
        // "99" with deposit "500" shows "￥99  预付", then formatCentMoney(500), then "vib".
        txtViewPrice.setText("￥" + model.getObj().optString("price") + "  " + "预付" + deposit+"vib"); //TODO 单独处理不同版本（课程，点播，直播，回顾）的显示
        // Sets the button label in code because LiveCoursesView uses the same layout and keeps
        // whatever text the layout defines.
        btnStudyNow.setText("我要报名");
        btnStudyNow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CrowdfundingDetailActivity.show(getContext(), model.getObj());

            }
        });

        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CrowdfundingDetailActivity.show(getContext(), model.getObj());
            }
        });
        return itemView;
    }

}
