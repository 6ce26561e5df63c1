/*
 * Fills a three-column home grid with free courses from the Course index endpoint, using
 * HomeBaseListView, which reads the getters below during its own constructor. Each tile shows a
 * photo, a name, a price and a struck-through original price. The buy label leads to the order
 * screen, the rest of the tile leads to course detail, and view-more opens the free-courses
 * screen.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.talrotix.vivi.R;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.ui.courses.CourseDetailActivity;
import com.talrotix.vivi.ui.courses.FreeCoursesActivity;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class FreeCoursesView extends HomeBaseListView<Course> {

    public FreeCoursesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loading has already begun in the base constructor; this call only makes view-more
        // visible and attaches its handler.
        showViewMoreBtn(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(new Intent(getContext(), FreeCoursesActivity.class));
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
        return R.string.home_free_courses;
    }

    @Override
    protected Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("is_best_selling", "0");
        // Same endpoint and is_best_selling value as BestCoursesView; only is_free differs ("1"
        // here, "-1" there).
        params.put("is_free", "1");
        return params;
    }

    @Override
    protected Class getObjectClass() {
        return Course.class;
    }

    @Override
    protected View getItemView(LayoutInflater inflater, final Course item) {
        // Passing no parent means the root's layout_* attributes are dropped and the grid sets the
        // layout params.
        View itemView = inflater.inflate(R.layout.view_grid_item_hot_course, null);
        CustomizeImageView photoView = (CustomizeImageView) itemView.findViewById(R.id.photo_view);
        TextView txtViewTitle = (TextView) itemView.findViewById(R.id.id_title);
        TextView txtViewPrice = (TextView) itemView.findViewById(R.id.id_price);
        TextView txtViewOriginPrice = (TextView) itemView.findViewById(R.id.id_original_price);
        photoView.loadImage(item.getPhotoUrl());
        txtViewTitle.setText(item.getName());
        // The price and original price are treated as cents by formatCentMoney.
        txtViewPrice.setText("￥" + Utils.formatCentMoney(item.getPrice()));
        txtViewOriginPrice.setText("￥" + Utils.formatCentMoney(item.getOriginalPrice()));
        // setFlags overwrites all paint flags, leaving only strike-through and anti-alias set.
        txtViewOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线

        TextView txtBtnBuy = (TextView) itemView.findViewById(R.id.id_btn_buy);
        // Because the buy label consumes its tap, it opens only the order screen and not the
        // tile's detail listener.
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
