/*
 * Shows the courses of one Major as a grid of tiles, with a button that orders the whole Major.
 * The Major arrives in the fragment arguments, or in saved state after recreation, under
 * INTENT_EXTRA_CATEGORY. onViewCreated sets the title, wires the buy-all button and calls
 * loadData. loadData fetches the Major again from an endpoint chosen by its type and fills the
 * grid with a CourseAdapter, whose getView builds each tile through getItemView.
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

import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonObjectAction;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.model.Major;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCourseList extends Fragment {
    private View mContentView;
    /**
     * The same key is used to read the fragment arguments and to write and read the saved instance
     * state.
     */
    public static final String INTENT_EXTRA_CATEGORY = "category";

    private Major mMajor;
    private TextView mCategoryLabel;
    private TextView mBtnBuyAll;
    private GridView mGridView;
    private View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(INTENT_EXTRA_CATEGORY)) {
            mMajor = getArguments().getParcelable(INTENT_EXTRA_CATEGORY);
        }

        // restore
        if (savedInstanceState != null) {
            // This runs after the arguments are read, so a Major kept in saved state replaces the
            // one from the arguments.
            mMajor = savedInstanceState.getParcelable(INTENT_EXTRA_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view and its child views are inflated only once per fragment instance; later
        // calls return the same cached view.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.course_tab_fragment_view, null);
            mCategoryLabel = mContentView.findViewById(R.id.id_title);
            mBtnBuyAll = mContentView.findViewById(R.id.id_btn_buy_all);
            mGridView = mContentView.findViewById(R.id.grid_view);
            mLoadingView = mContentView.findViewById(R.id.id_loading);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Relies on onCreate having set mMajor from the arguments or from saved state.
        mCategoryLabel.setText(mMajor.getName());
        mBtnBuyAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitOrderActivity.show(getActivity(), mMajor);
            }
        });
        // Runs on every view creation, so each time the view is shown again the grid is reloaded.
        loadData();
    }

    private void loadData() {
        String API_URL = "https://www.courses.example/lmk_hk3b1kskn//Specialty/view";
        String ID_PARAM = "specialty_id";
        // GOODS majors use the Goods endpoint with goods_id; every other type uses the Specialty
        // endpoint with specialty_id. For example, a GOODS major with id "7" sends goods_id=7.
        if (mMajor.getType() == Major.Type.GOODS) {
            API_URL = "https://www.courses.example/lmk_hk3b1kskn//Goods/view";
            ID_PARAM = "goods_id";
        }

        mLoadingView.setVisibility(View.VISIBLE);

        final Map<String, String> filterParams = new HashMap<>();
        filterParams.put(ID_PARAM, mMajor.getId());

        // The response is parsed as a Major, and only its course list is used to fill the grid.
        new CommonObjectAction<>(getContext(), API_URL, filterParams, Major.class).execute(new AbstractAction.UICallBack<Major>() {
            @Override
            public void onSuccess(Major major, AbstractAction.ActionResult raw) {
                // The callback can arrive after the fragment has been detached; the result is
                // then dropped, as there is no activity to build the adapter with.
                if (getActivity() == null) {
                    return;
                }
                // Resource 0 is passed because getView is overridden and builds its views through
                // getItemView.
                mGridView.setAdapter(new CourseAdapter(getActivity(), 0, major.getCourseList()));
                mLoadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult raw) {
                // On failure the grid keeps whatever adapter it had before, and the error message
                // is shown as a toast.
                mLoadingView.setVisibility(View.INVISIBLE);
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Major is saved only when it is set, so a null Major writes nothing to the bundle.
        if (mMajor != null) {
            outState.putParcelable(INTENT_EXTRA_CATEGORY, mMajor);
        }
    }

    /**
     * Inflates a new tile each time, with the photo, name, current price and struck-through
     * original price; both prices are passed to Utils.formatCentMoney and shown after a yuan sign.
     */
    protected View getItemView(LayoutInflater inflater, final Course o) {
        View itemView = inflater.inflate(R.layout.view_grid_item_course, null);
        final CustomizeImageView ivPhotoView = itemView.findViewById(R.id.photo_view);
        TextView tvTitle = itemView.findViewById(R.id.id_title);
        TextView tvPrice = itemView.findViewById(R.id.id_price);
        TextView tvOriginalPrice = itemView.findViewById(R.id.id_original_price);
        TextView tvBtnStudy = itemView.findViewById(R.id.id_btn_study);

        ivPhotoView.loadImage(o.getPhotoUrl());
        tvTitle.setText(o.getName());
        tvPrice.setText("￥" + Utils.formatCentMoney(o.getPrice()));
        tvOriginalPrice.setText("￥" + Utils.formatCentMoney(o.getOriginalPrice()));
        // setFlags replaces every paint flag with just strike-through and anti-aliasing.
        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // The study button and the tile itself open the same course detail screen.
        tvBtnStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDetailActivity.show(getActivity(), o);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDetailActivity.show(getActivity(), o);
            }
        });

        return itemView;
    }

    public class CourseAdapter extends ArrayAdapter<Course> {
        private LayoutInflater mInflater;

        public CourseAdapter(Context context, int resource, List<Course> objects) {
            super(context, resource, objects);
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * convertView is ignored, so every call inflates a fresh tile through getItemView.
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
