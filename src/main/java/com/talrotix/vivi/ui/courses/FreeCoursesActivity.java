/*
 * Hosts one free-course list fragment, DataList, in the activity's content root. DataList requests
 * free, non-best-selling courses in a single paginated call and shows the returned items in a
 * grid. Each tile opens the course detail screen, and its buy button opens order submission for
 * that course.
 */
package com.talrotix.vivi.ui.courses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.model.Pagination;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.HeaderView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeCoursesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only when the container is empty, because after a recreation the
        // fragment manager has already restored the previous DataList, and adding another would
        // give two.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DataList()).commit();
        }

    }

    /**
     * Static, so the framework can recreate it without an outer activity instance.
     */
    public static class DataList extends Fragment {

        private View mContentView;
        private HeaderView mHeaderView;
        private GridView mGridView;
        private View mLoadingView;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The header is set up only on the first inflation; the cached view keeps the hidden
            // right image and the title.
            if (mContentView == null) {
                mContentView = inflater.inflate(R.layout.activity_free_courses, null);
                mHeaderView = mContentView.findViewById(R.id.header);
                mGridView = mContentView.findViewById(R.id.grid_view);
                mLoadingView = mContentView.findViewById(R.id.id_loading);

                mHeaderView.hideRightImage();
                mHeaderView.setTitle("免费课程");
            }
            return mContentView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // Runs on each view creation, so the list is refetched whenever the view is rebuilt.
            loadData();
        }

        private void loadData() {
            final String apiUrl = "https://www.courses.example/lmk_hk3b1kskn/Course/index";

            mLoadingView.setVisibility(View.VISIBLE);

            final Map<String, String> filterParams = new HashMap<>();
            // The request asks for courses with is_free=1 and is_best_selling=0.
            filterParams.put("is_best_selling", "0");
            filterParams.put("is_free", "1");

            // The integers 1 and 1000 are passed before the URL; only this one call is made and
            // only its items are shown, with no further pages fetched.
            new CommonPaginationAction<>(getContext(), 1, 1000, apiUrl, filterParams, Course.class).execute(new AbstractAction.UICallBack<Pagination<Course>>() {
                @Override
                public void onSuccess(Pagination<Course> dataObject, AbstractAction.ActionResult result) {
                    // The response can arrive after the fragment is detached; it is then dropped,
                    // as there is no activity to build the adapter with.
                    if (getActivity() == null) {
                        return;
                    }
                    mGridView.setAdapter(new Adapter(getActivity(), 0, dataObject.getItems()));
                    mLoadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult result) {
                    // The toast and the hidden loading view are the only failure handling; the
                    // grid stays as it was.
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        /**
         * Builds a new tile on each call, with the photo, name, current price and struck-through
         * original price; both prices go through Utils.formatCentMoney after a yuan sign.
         */
        protected View getItemView(LayoutInflater inflater, final Course o) {
            View itemView = inflater.inflate(R.layout.view_grid_item_hot_course, null);
            CustomizeImageView ivPhotoView = itemView.findViewById(R.id.photo_view);
            TextView tvTitle = itemView.findViewById(R.id.id_title);
            TextView tvPrice = itemView.findViewById(R.id.id_price);
            TextView tvOriginalPrice = itemView.findViewById(R.id.id_original_price);
            TextView tvBuyButton = itemView.findViewById(R.id.id_btn_buy);

            ivPhotoView.loadImage(o.getPhotoUrl());
            tvTitle.setText(o.getName());
            tvPrice.setText("￥" + Utils.formatCentMoney(o.getPrice()));
            tvOriginalPrice.setText("￥" + Utils.formatCentMoney(o.getOriginalPrice()));
            // setFlags replaces every paint flag with just strike-through and anti-aliasing.
            tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // The buy button opens order submission for the course, while a tap elsewhere on the
            // tile opens its detail screen.
            tvBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubmitOrderActivity.show(getContext(), o);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseDetailActivity.show(getContext(), o);
                }
            });

            return itemView;
        }

        public class Adapter extends ArrayAdapter<Course> {
            private LayoutInflater mInflater;

            public Adapter(Context context, int resource, List<Course> objects) {
                super(context, resource, objects);
                this.mInflater = LayoutInflater.from(context);
            }

            /**
             * convertView is never reused; each position gets a freshly inflated tile from
             * getItemView.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItemView(mInflater, getItem(position));
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
    
    
}
