/*
 * Lists live broadcasts in a two-column home grid, requesting page 1 with size 4 and the logged-in
 * user's id, or "0" when no user is logged in. Items arrive as JSONObjectModel wrappers, and each
 * tile reads img, name, is_live, purchased and one price field from the wrapped JSON object. Both
 * the tile and its button open live detail with that object, and view-more opens the live list.
 * CrowdfundingCoursesView extends this class and keeps its column count and item class.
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
import com.talrotix.vivi.ui.live.LiveDetailActivity;
import com.talrotix.vivi.ui.live.LiveListActivity;
import com.talrotix.vivi.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class LiveCoursesView extends HomeBaseListView<JSONObjectModel> {
    public LiveCoursesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A subclass constructor runs after this one and can call showViewMoreBtn again; the later
        // listener wins.
        showViewMoreBtn(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(new Intent(getContext(), LiveListActivity.class));
            }
        });
    }

    @Override
    protected String getRequestUrl() {
        return "https://www.course-site.example/lmk_hk3b1kskn/live_brodcast/index";
    }

    @Override
    protected int getGridColumns() {
        return 2;
    }

    @Override
    protected int getTitle() {
        return R.string.home_live_courses;
    }

    @Override
    protected Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageSize", "4");
        params.put("pageNum", "1");
        // Read while the base constructor loads data, so uid reflects the login state at view
        // creation.
        if (App.getInstance().isUserLogin()) {
            params.put("uid", App.getInstance().getUser_2().getId());
        } else {
            params.put("uid", "0");
        }
        return params;
    }

    @Override
    protected Class getObjectClass() {
        return JSONObjectModel.class;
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
        // optString never returns null, so the equals calls below are made on a real string.
        String isLive = model.getObj().optString("is_live");
        String price = "";
        // Both branches pick the same field, watch_price for "N" and "Y" and reminisce_price for
        // "E", so purchased does not change the result. For example, is_live "E" with
        // reminisce_price "500" shows ￥ followed by formatCentMoney(500).
        if (model.getObj().has("purchased") && model.getObj().optString("purchased").equals("Y")) {
            if (isLive.equals("N")) {
                price = model.getObj().optString("watch_price");
            } else if (isLive.equals("Y")) {
                price = model.getObj().optString("watch_price");
            } else if (isLive.equals("E")) {
                price = model.getObj().optString("reminisce_price");
            }
        }else {
            if (isLive.equals("N")||isLive.equals("Y")){
                price = model.getObj().optString("watch_price");
            }
            else if (isLive.equals("E")){
                price = model.getObj().optString("reminisce_price");
            }
        }
        // The chosen field holds whole cents, e.g. "1990" shows as the formatted 1990 cents. Any
        // other is_live value leaves price empty; that, or a price not in whole cents, shows no
        // price.
        try {
            txtViewPrice.setText("￥" + Utils.formatCentMoney(Integer.parseInt(price))); //TODO 单独处理不同版本（课程，点播，直播，回顾）的显示
        } catch (NumberFormatException e) {
            txtViewPrice.setText("");
        }
        // The button and the whole tile run the same action, so either tap opens the same live
        // detail screen.
        btnStudyNow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveDetailActivity.show(getContext(), model.getObj());

            }
        });

        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveDetailActivity.show(getContext(), model.getObj());
            }
        });
        return itemView;
    }

}
