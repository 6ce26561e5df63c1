/*
 * Shows a grid of exam specialties and opens the matching exam screen when one is tapped.
 * loadMajorCategories fills the categories list, either from the majors cached on App or from the
 * Specialty endpoint, and only then calls loadSpecialCategories. That method does the same for the
 * special list from the Goods endpoint. updateUI then appends the special items after the majors
 * and installs SpecialtyAdapter. Both fetched lists are copied into App's caches so later loads
 * skip the network, and the loading view is hidden either by updateUI or by a failure callback.
 */
package com.talrotix.vivi.ui.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.model.Major;
import com.talrotix.vivi.model.Pagination;
import com.talrotix.vivi.views.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentSelectSpecialty extends Fragment {
    private static final String TAG = "XYK-FragmentNearby";

    /**
     * Inflated once per fragment instance and returned again on later onCreateView calls, so the
     * header setup and view lookups run only the first time.
     */
    private View mContentView;
    private GridView mSpecialtiesGrid1;
    private View mLoadingView;
    /**
     * Holds the majors and, after updateUI, the special items too; this same list object is the
     * one the grid adapter shows.
     */
    private List<Major> categories = new ArrayList<>();
    /**
     * Filled by loadSpecialCategories and appended to categories in updateUI.
     */
    private List<Major> specialCategories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_select_specialty, container, false);
            HeaderView header = (HeaderView) mContentView.findViewById(R.id.header);
            header.setTitle("考试");

            header.hideRightImage();
            header.hideLeftBtn();

            TextView tvTitle = (TextView) mContentView.findViewById(R.id.id_title);
            tvTitle.setText("请选择您的专业");

            mSpecialtiesGrid1 = (GridView) mContentView.findViewById(R.id.grid_view_1);
            mLoadingView = mContentView.findViewById(R.id.id_loading);
        }

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs each time the view is created, including when the kept mContentView is returned
        // again, so the grid is rebuilt each time while the App caches avoid repeat requests.
        loadMajorCategories();
    }

    public void loadMajorCategories() {
        Log.d(TAG, "loadMajors");
        // Cleared first because updateUI appends the special items to this list; without it a
        // second load would show duplicate entries.
        categories.clear();
        mLoadingView.setVisibility(View.VISIBLE);

        List<Major> majors = App.getInstance().getMajors();
        // A null cache and an empty cache both fall through to the request, which asks for page 1
        // with up to 100 items.
        if (majors != null && !majors.isEmpty()) {
            categories.addAll(majors);
            loadSpecialCategories();
        } else {
            HashMap<String, Object> params = new HashMap<>();
            CommonPaginationAction action = new CommonPaginationAction<Major>(getActivity(),
                    1, 100, "https://www.exam-portal.example/lmk_hk3b1kskn/Specialty/index", params, Major.class);
            action.setSecurity(false);
            action.execute(new AbstractAction.UICallBack<Pagination<Major>>() {
                @Override
                public void onSuccess(Pagination<Major> result, AbstractAction.ActionResult callback) {
                    for (int i = 0; i < result.getItems().size(); i++) {
                        Major major = result.getItems().get(i);
                        // Tagged MAJOR so that SpecialtyAdapter opens ExamListActivity for these
                        // items instead of the basic course screen.
                        major.setType(Major.Type.MAJOR);
                        categories.add(major);
                    }

                    // Stores the fetched majors in App's cache, so the next loadMajorCategories
                    // takes the cached branch.
                    App.getInstance().getMajors().addAll(categories);
                    // Chained here so the special list loads only after the majors are in place;
                    // on failure neither updateUI nor the grid adapter is reached.
                    loadSpecialCategories();
                }

                @Override
                public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult callback) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void loadSpecialCategories() {
        Log.d(TAG, "loadSpecialCategories");
        // Cleared so that a reload does not append the same special items twice.
        specialCategories.clear();
        mLoadingView.setVisibility(View.VISIBLE);

        List<Major> specialMajors = App.getInstance().getSpecialMajors();
        if (specialMajors != null && !specialMajors.isEmpty()) {
            specialCategories.addAll(specialMajors);
            updateUI();
        } else {
            HashMap<String, Object> params = new HashMap<>();
            CommonPaginationAction action = new CommonPaginationAction<Major>(getActivity(),
                    1, 100, "https://www.exam-portal.example/lmk_hk3b1kskn/Goods/index", params, Major.class);
            action.setSecurity(false);
            action.execute(new AbstractAction.UICallBack<Pagination<Major>>() {
                @Override
                public void onSuccess(Pagination<Major> result, AbstractAction.ActionResult callback) {
                    for (int i = 0; i < result.getItems().size(); i++) {
                        Major major = result.getItems().get(i);
                        // Tagged GOODS before the name filter, and only matching items are kept;
                        // for example, three returned items with one named 公共基础课 give a one-item
                        // list.
                        major.setType(Major.Type.GOODS);
                        // Only the common basic course is kept, marked with the id "-1"
                        if (major.getName().equals("公共基础课")) {
                            major.setId("-1");
                            specialCategories.add(major);
                        }
                    }

                    // If no returned item matched the name, nothing is cached here and the next
                    // load requests the list again.
                    App.getInstance().getSpecialMajors().addAll(specialCategories);
                    updateUI();
                }

                @Override
                public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult callback) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void updateUI() {
        mLoadingView.setVisibility(View.GONE);

        // Puts the special items after the majors, so they appear at the end of the grid; this
        // changes categories itself rather than a copy.
        categories.addAll(specialCategories);
        // The resource id 0 is not used to build cells, because getView is overridden and inflates
        // its own item layout.
        mSpecialtiesGrid1.setAdapter(new SpecialtyAdapter(getActivity(), 0, categories));
    }

    public class SpecialtyAdapter extends ArrayAdapter<Major> {
        private LayoutInflater mInflater;

        public SpecialtyAdapter(Context context, int resource, List<Major> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is a TextView inflated fresh, and its click listener sits on the cell
            // itself, so taps are handled here rather than through the GridView.
            TextView itemView = (TextView) mInflater.inflate(R.layout.view_grid_item_specialty, null);
            final Major item = getItem(position);
            itemView.setText(item.getName());
            // GOODS items are shown in orange and open the basic course paper list with no extras.
            // All other items open ExamListActivity, passing the item's name as the title and its
            // id as the data.
            if (item.getType() == Major.Type.GOODS) {
                itemView.setTextColor(getResources().getColor(R.color.orange));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CommonBasicCoursePaperListActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ExamListActivity.class);
                        intent.putExtra("INTENT_EXTRA_TITLE", item.getName());
                        intent.putExtra("EXTRA_DATA", item.getId());
                        startActivity(intent);
                    }
                });
            }

            return itemView;
        }
    }
}
