/*
 * Renders a two-column grid of videos requested with is_good set and is_hot cleared, by overriding
 * the hooks of HomeBaseListView. The column count, title, request URL, query parameters and model
 * class are returned to the base view, and getItemView builds one cell per Video. Each cell shows
 * the image, name and price, and wires three taps. The cell and the study-now button both open the
 * player by id, and the cart button adds the video to the shopping cart. HotVideosView subclasses
 * this class, reusing the grid and cells with other flags.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.vivi.R;
import com.talrotix.vivi.model.Video;
import com.talrotix.vivi.ui.polyv.PolyvPlayerActivity;
import com.talrotix.vivi.util.ShopCarUtil;
import com.talrotix.vivi.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 精品视频列表
 */
public class BestVideosView extends HomeBaseListView<Video> {

    public BestVideosView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getGridColumns() {
        return 2;
    }

    @Override
    protected int getTitle() {
        return R.string.home_best_videos;
    }

    @Override
    protected Map<String, String> getParameters() {
        // A new map is built on each call, with both flags as strings; HotVideosView sends the
        // same keys with the values swapped.
        final Map<String, String> map = new HashMap<>();
        map.put("is_good", "1");
        map.put("is_hot", "0");
        return map;
    }

    @Override
    protected String getRequestUrl() {
        return "https://www.course-portal.example/lmk_hk3b1kskn/Video/index";
    }

    @Override
    protected Class getObjectClass() {
        return Video.class;
    }

    @Override
    protected View getItemView(LayoutInflater inflater, final Video item) {
        // Inflating with a null parent means the layout_* attributes on the cell's root are not
        // applied here, so the returned cell carries no layout params from XML.
        View view = inflater.inflate(R.layout.view_grid_item_best_video, null);
        CustomizeImageView photoView = (CustomizeImageView) view.findViewById(R.id.photo_view);
        TextView titleView = (TextView) view.findViewById(R.id.id_title);
        TextView priceView = (TextView) view.findViewById(R.id.id_price);
        TextView btnStudyNow = (TextView) view.findViewById(R.id.btn_study_now);
        TextView btnAddToCar = (TextView) view.findViewById(R.id.btn_add_to_shop_car);
        photoView.loadImage(item.getPhotoUrl());
        titleView.setText(item.getName());
        // The price goes through Utils.formatCentMoney before the ￥ sign is prepended.
        priceView.setText("￥" + Utils.formatCentMoney(item.getPrice()));
        btnStudyNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoDetail(item);
            }
        });
        btnAddToCar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is added to the cart under the type "video" with the video id, and then
                // a short toast names the video.
                ShopCarUtil.addToShopCar(getContext(), "video", item.getId());
                Toast.makeText(getContext(), "成功将" + item.getName() + "加入购物车。", Toast.LENGTH_SHORT).show();
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoDetail(item);
            }
        });
        return view;
    }

    /**
     * Playback is keyed by the video id alone.
     */
    private void showVideoDetail(Video item) {
        PolyvPlayerActivity.show(getContext(), item.getId());
    }
}
