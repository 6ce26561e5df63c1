/*
 * Renders a three-column grid of courses requested with is_best_selling set, through the same
 * HomeBaseListView hooks as the video lists, and adds a view-more action. Each cell shows the
 * image, name, current price and a struck-through original price. The buy button starts order
 * submission with the whole Course, and any other tap on the cell opens its detail screen.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrotix.vivi.R;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.ui.courses.CourseDetailActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 热点课程列表
 */
public class HotCoursesView extends HomeBaseListView<Course> {

    public HotCoursesView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // View more opens nothing itself: it broadcasts the custom action ACTION_CHANGE_TAB with
        // EXTRA_DATA "课程", so only a receiver registered for that action responds.
        showViewMoreBtn(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("ACTION_CHANGE_TAB");
                intent.putExtra("EXTRA_DATA", "课程");
                getContext().sendBroadcast(intent);
            }
        });
    }

    @Override
    protected int getGridColumns() {
        return 3;
    }

    @Override
    protected int getTitle() {
        return R.string.home_hot_courses;
    }

    @Override
    protected Map<String, String> getParameters() {
        final Map<String, String> map = new HashMap<>();
        map.put("is_best_selling", "1");
        return map;
    }

    @Override
    protected String getRequestUrl() {
        return "https://www.course-portal.example/lmk_hk3b1kskn/Course/index";
    }

    @Override
    protected Class getObjectClass() {
        return Course.class;
    }

    @Override
    protected View getItemView(LayoutInflater inflater, final Course item) {
        // Inflating with a null parent means the root layout_* attributes are not applied here.
        View view = inflater.inflate(R.layout.view_grid_item_hot_course, null);
        CustomizeImageView photoView = (CustomizeImageView) view.findViewById(R.id.photo_view);
        TextView titleView = (TextView) view.findViewById(R.id.id_title);
        TextView priceView = (TextView) view.findViewById(R.id.id_price);
        TextView oPriceView = (TextView) view.findViewById(R.id.id_original_price);
        photoView.loadImage(item.getPhotoUrl());
        titleView.setText(item.getName());
        priceView.setText("￥" + Utils.formatCentMoney(item.getPrice()));
        oPriceView.setText("￥" + Utils.formatCentMoney(item.getOriginalPrice()));
        // setFlags replaces the paint's whole flag set, so anti-aliasing is listed again beside
        // strike-through; any other flags are cleared.
        oPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        TextView btnBuy = (TextView) view.findViewById(R.id.id_btn_buy);
        // The button takes its own clicks, so a tap on it starts an order and does not reach the
        // cell listener below.
        btnBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitOrderActivity.show(getContext(), item);
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDetailActivity.show(getContext(), item);
            }
        });
        return view;
    }
}
