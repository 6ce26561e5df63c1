/*
 * Fills a three-column home grid with courses from the Course index endpoint, using
 * HomeBaseListView's loading and adapter flow, which calls the getters below from the base
 * constructor. Each tile shows a photo, a name, a price and a struck-through original price.
 * Tapping the buy label opens the order screen and tapping anywhere else on the tile opens course
 * detail. The view-more label does not start an activity; it sends a broadcast asking for a tab
 * change.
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

public class BestCoursesView extends HomeBaseListView<Course> {
    public BestCoursesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base constructor has already started loading by this point, so this call only
        // reveals the view-more label and attaches its click handler.
        showViewMoreBtn(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The broadcast goes out through the context, and any receiver registered for
                // ACTION_CHANGE_TAB decides what to do with the EXTRA_DATA text.
                intent.setAction("ACTION_CHANGE_TAB");
                intent.putExtra("EXTRA_DATA", "课程");
                getContext().sendBroadcast(intent);
            }
        });
    }

    @Override
    protected String getRequestUrl() {
        return "https://www.course-site.example/lmk_hk3b1kskn/Course/index";
    }

    @Override
    protected int getGridColumns() {
        return 3;
    }

    @Override
    protected int getTitle() {
        return R.string.home_best_courses;
    }

    @Override
    protected Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the same endpoint and is_best_selling value as FreeCoursesView; only the is_free
        // value differs ("-1" here, "1" there).
        params.put("is_best_selling", "0");
        params.put("is_free", "-1");
        return params;
    }

    @Override
    protected Class getObjectClass() {
        return Course.class;
    }

    @Override
    protected View getItemView(LayoutInflater inflater, final Course item) {
        // Inflating with no parent drops the layout_* attributes on the item layout's root, so the
        // GridView supplies its own layout params.
        View itemView = inflater.inflate(R.layout.view_grid_item_hot_course, null);
        CustomizeImageView photoView = (CustomizeImageView) itemView.findViewById(R.id.photo_view);
        TextView txtViewTitle = (TextView) itemView.findViewById(R.id.id_title);
        TextView txtViewPrice = (TextView) itemView.findViewById(R.id.id_price);
        TextView txtViewOriginPrice = (TextView) itemView.findViewById(R.id.id_original_price);
        photoView.loadImage(item.getPhotoUrl());
        txtViewTitle.setText(item.getName());
        // Both amounts go through formatCentMoney, so getPrice and getOriginalPrice are read as
        // cents.
        txtViewPrice.setText("￥" + Utils.formatCentMoney(item.getPrice()));
        txtViewOriginPrice.setText("￥" + Utils.formatCentMoney(item.getOriginalPrice()));
        // setFlags replaces every existing paint flag with just these two, so any other flag that
        // was on this paint is cleared.
        txtViewOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线

        TextView txtBtnBuy = (TextView) itemView.findViewById(R.id.id_btn_buy);
        // The buy label handles its own tap, so it opens the order screen without also firing the
        // tile listener below.
        txtBtnBuy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SubmitOrderActivity.show(getContext(), item);
            }
        });

        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CourseDetailActivity.show(getContext(), item);
            }
        });
        return itemView;
    }

}
