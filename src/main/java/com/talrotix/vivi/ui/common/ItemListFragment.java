/*
 * Gives the list screens one shared, paged row layout. Subclasses supply the list URL, the time
 * text and the price text, and this class builds the paging action and fills each row from the
 * item's JSON object. Each request carries the user's id, or "0" when nobody is signed in.
 */
package com.talrotix.vivi.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The live, micro class and crowdfunding lists: picture, name, teacher, an optional time and the
 * price of each item, page by page for the user.
 */
public abstract class ItemListFragment extends PTRListFragment<JSONObjectModel> {

    protected abstract String getListUrl();

    /** The time line of a row, or null for none. */
    protected abstract String getTimeText(JSONObject obj);

    protected abstract String getPriceText(JSONObject obj);

    @Override
    public PaginationAction<JSONObjectModel> getPaginationAction() {
        Map<String, String> params = new HashMap<String, String>();
        // isUserLogin is checked first, so the stored user is read only for a signed-in user.
        params.put("uid", App.getInstance().isUserLogin() ? App.getInstance().getUser_2().getId() : "0");
        return new CommonPaginationAction<JSONObjectModel>(getActivity(), 1, 10, getListUrl(), params, JSONObjectModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getHeaderView().hideRightImage();
        return view;
    }

    @Override
    public View getListItemView(JSONObjectModel item, View view, ViewGroup parent, LayoutInflater inflater, int position) {
        if (view == null) {
            // The crowdfunding row layout is reused here. Its remark and two buttons are hidden
            // once for each inflated view, and recycled rows keep them hidden.
            view = inflater.inflate(R.layout.view_list_item_crowd_funding, parent, false);
            view.findViewById(R.id.tv_remark).setVisibility(View.GONE);
            view.findViewById(R.id.btn_detail).setVisibility(View.GONE);
            view.findViewById(R.id.btn_begin).setVisibility(View.GONE);
        }
        JSONObject obj = item.getObj();
        String time = getTimeText(obj);
        TextView timeView = (TextView) view.findViewById(R.id.tv_time);
        // Visibility is set on every bind, because a recycled row may have shown a time for an
        // earlier item. Null hides the line and any string shows it; for example, the crowdfunding
        // list returns "开始时间:" plus start_time, so its rows always show the time.
        timeView.setVisibility(time == null ? View.GONE : View.VISIBLE);
        timeView.setText(time);
        ((CustomizeImageView) view.findViewById(R.id.imageview_show)).loadImage(obj.optString("img"));
        ((TextView) view.findViewById(R.id.tv_title)).setText(obj.optString("name"));
        ((TextView) view.findViewById(R.id.tv_teacher)).setText("主讲:" + obj.optString("teacher_name"));
        ((TextView) view.findViewById(R.id.tv_money)).setText(getPriceText(obj));
        return view;
    }
}
