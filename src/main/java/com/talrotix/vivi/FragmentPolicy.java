/*
 * Shows a pull-to-refresh, paged list of news items for one category by overriding the
 * PTRListFragment hooks that supply the request, the row views and the action taken on an item.
 * The category and title come from the arguments set by newInstance. When an argument is absent,
 * category "4" and a fixed default title are used. Each row shows only the item title, and
 * choosing an item opens its URL in WebpageActivity.
 */
package com.talrotix.vivi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.Ad;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentPolicy extends PTRListFragment<Ad> {
    public static final String INTENT_EXTRA_CATEGORY = "EXTRA_CATEGORY";
    public static final String INTENT_EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * The news list of one category under the given title; both are passed as string arguments.
     */
    public static FragmentPolicy newInstance(String category, String title) {
        FragmentPolicy fragment = new FragmentPolicy();
        Bundle args = new Bundle();
        args.putString(INTENT_EXTRA_CATEGORY, category);
        args.putString(INTENT_EXTRA_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public PaginationAction<Ad> getPaginationAction() {
        // The category falls back to "4" when there are no arguments or no category key. If the
        // key is present with a null value, null is sent as is.
        Map<String, String> params = new HashMap<>();
        if (getArguments() != null && getArguments().containsKey(INTENT_EXTRA_CATEGORY)) {
            params.put("category_id", getArguments().getString(INTENT_EXTRA_CATEGORY));
        } else {
            params.put("category_id", "4");
        }
        // Requests page 1 with 20 items per page. A new action is built on each call, so it always
        // reads the current arguments.
        return new CommonPaginationAction<>(getActivity(),
                1, 20, "https://www.viviks.com/lmk_hk3b1kskn/News/index", params, Ad.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The header exists only once the base view has been built, so the right image is hidden
        // after super.onCreateView returns.
        getHeaderView().hideRightImage();
        return view;
    }

    @Override
    public void showDetailActivity(Ad data) {
        WebpageActivity.show(getActivity(), data.getUrl(), data.getTitle());
    }

    @Override
    public View getListItemView(Ad item, View convertView, ViewGroup parent, LayoutInflater inflater, int position) {
        final ViewHolder viewHolder;
        // View-holder reuse: a recycled row carries its ViewHolder in the tag, so findViewById
        // runs only when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_list_item_policy, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(item.getTitle());
        return convertView;
    }

    @Override
    public String getTitle() {
        // Uses the same fallback pattern as the category: without a title argument, the fixed
        // default title string is returned.
        if (getArguments() != null && getArguments().containsKey(INTENT_EXTRA_TITLE)) {
            return getArguments().getString(INTENT_EXTRA_TITLE);
        }
        return "政策动态";
    }

    class ViewHolder {
        TextView nameView;
    }
}
