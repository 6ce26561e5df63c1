/*
 * Shows videos from a paged server query in a pull-to-refresh list, with two videos in each row.
 * getRowCount and getListItemView both map row n to items 2n and 2n+1 of the adapter's flat item
 * list. The query is either a default one with is_hot and is_good sent as "0", or one injected
 * through setPaginationAction, which only affects later requests. Tapping a video's card or its
 * watch button goes through clickToDetail, which opens the live screen for live items and the
 * player for all others.
 */
package com.talrotix.vivi.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.model.Video;
import com.talrotix.vivi.ui.live.LiveDetailActivity;
import com.talrotix.vivi.ui.polyv.PolyvPlayerActivity;
import com.talrotix.vivi.util.ShopCarUtil;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentVideoList extends PTRListFragment<Video> {
    private static final String tag = "TT-FragNearbyShopList";

    /**
     * Cached root view, so the same view hierarchy is returned whenever the fragment's view is
     * recreated.
     */
    private View mContentView;

    /**
     * Optional query set by setPaginationAction; while it is null, getPaginationAction builds the
     * default query.
     */
    private PaginationAction<Video> mPaginationAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is built once and kept; on later calls it is detached from its old
        // parent first, if it still has one, since a view can only be added to one parent.
        if (mContentView == null) {
            mContentView = super.onCreateView(inflater, container, savedInstanceState);
        } else if (mContentView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            parent.removeView(mContentView);
        }
        // Runs on every call, including when the cached view is returned, so the base list's
        // header stays hidden.
        getHeaderView().setVisibility(View.GONE);
        return mContentView;
    }

    @Override
    public PaginationAction<Video> getPaginationAction() {
        // An injected action takes priority, and on each request the list receives whatever
        // cloneCurrentPageAction returns for it.
        if (mPaginationAction != null) {
            return mPaginationAction.cloneCurrentPageAction();
        }

        // The default query sends both flags as "0", with the fixed arguments 1 and 10 passed to
        // the shared pagination action.
        Map<String, String> params = new HashMap<>();
        params.put("is_hot", "0");
        params.put("is_good", "0");

        return new CommonPaginationAction<Video>(getActivity(), 1, 10,
                "https://www.school.example/lmk_hk3b1kskn/Video/index", params, Video.class);
    }

    /**
     * Only read by later getPaginationAction calls; passing null switches back to the default
     * query.
     */
    public void setPaginationAction(PaginationAction<Video> mPaginationAction) {
        this.mPaginationAction = mPaginationAction;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public void showDetailActivity(Video item) {

    }

    /**
     * Live items pass a JSON object holding only name and id to the live screen; if building it
     * throws, the trace is printed and nothing opens. Other items open the player with the video's
     * own id.
     */
    public void clickToDetail(Video item) {
        if (item.isLive()) {
            try {
                JSONObject object = new JSONObject();
                object.put("name", item.getName());
                object.put("id", item.getId());
                LiveDetailActivity.show(getContext(), object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Course course = new Course();
            course.setId(item.getCourseId());
            PolyvPlayerActivity.show(getContext(), item.getId());
        }
    }

    /**
     * Caches the views of both halves of a row so recycled rows skip findViewById; the fields
     * ending in 1 belong to the row's first item and those ending in 2 to its second.
     */
    class ViewHolder {
        View item1;
        CustomizeImageView imageView1;
        TextView title1;
        TextView price1;
        TextView btnStudyNow1;
        TextView btnAddToCar1;

        View item2;
        CustomizeImageView imageView2;
        TextView title2;
        TextView price2;
        TextView btnStudyNow2;
        TextView btnAddToCar2;
    }

    // Each row shows two videos side by side
    @Override
    public View getListItemView(Video model, View convertView, ViewGroup parent, LayoutInflater inflater, int position) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_search_list_item_video, parent, false);

            holder = new ViewHolder();

            holder.item1 = convertView.findViewById(R.id.id_item1);
            holder.imageView1 = convertView.findViewById(R.id.photo_view1);
            holder.title1 = convertView.findViewById(R.id.id_title1);
            holder.price1 = convertView.findViewById(R.id.id_price1);
            holder.btnStudyNow1 = convertView.findViewById(R.id.btn_study_now1);
            holder.btnAddToCar1 = convertView.findViewById(R.id.btn_add_to_shop_car1);

            holder.item2 = convertView.findViewById(R.id.id_item2);
            holder.imageView2 = convertView.findViewById(R.id.photo_view2);
            holder.title2 = convertView.findViewById(R.id.id_title2);
            holder.price2 = convertView.findViewById(R.id.id_price2);
            holder.btnStudyNow2 = convertView.findViewById(R.id.btn_study_now2);
            holder.btnAddToCar2 = convertView.findViewById(R.id.btn_add_to_shop_car2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may have had its second slot hidden when it last showed an odd final
        // item, so the slot is made visible again before rebinding.
        holder.item2.setVisibility(View.VISIBLE);
        // The position counts rows, not items, so row 3 shows items 6 and 7.
        int position1 = position * 2;
        final Video item = getPtrListAdapter().getItem(position1);
        holder.imageView1.loadImage(item.getPhotoUrl());
        holder.title1.setText(item.getName());
        holder.price1.setText("￥" + Utils.formatCentMoney(item.getPrice()));
        holder.btnStudyNow1.setText(item.isLive() ? "观看直播" : "观看点播");
        holder.btnStudyNow1.setBackgroundColor(item.isLive() ? getResources().getColor(R.color.orange) : getResources().getColor(R.color.main_color));
        // Listeners are reset on every bind because the row is recycled; each one captures this
        // row's item, so an old listener would open the video this row showed before.
        holder.btnStudyNow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickToDetail(item);
            }
        });
        holder.item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickToDetail(item);
            }
        });
        // The cart button is hidden; its listener adds the item as type "video" and shows a toast
        // naming it.
        holder.btnAddToCar1.setVisibility(View.GONE);
        holder.btnAddToCar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopCarUtil.addToShopCar(getContext(), "video", item.getId());
                Toast.makeText(getContext(), "成功将" + item.getName() + "加入购物车。", Toast.LENGTH_SHORT).show();
            }
        });

        int position2 = position1 + 1;
        // The second slot is bound only when a second item exists; with 5 items the last row,
        // position 2, shows item 4 and leaves slot 5 empty.
        if (getItemsCount() > position2) {
            final Video item2 = getPtrListAdapter().getItem(position2);
            holder.imageView2.loadImage(item2.getPhotoUrl());
            holder.title2.setText(item2.getName());
            holder.price2.setText("￥" + Utils.formatCentMoney(item2.getPrice()));
            holder.btnStudyNow2.setText(item2.isLive() ? "观看直播" : "观看点播");
            holder.btnStudyNow2.setBackgroundColor(item2.isLive() ? getResources().getColor(R.color.orange) : getResources().getColor(R.color.main_color));
            holder.btnStudyNow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickToDetail(item2);
                }
            });
            holder.item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickToDetail(item2);
                }
            });
            holder.btnAddToCar2.setVisibility(View.GONE);
            holder.btnAddToCar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShopCarUtil.addToShopCar(getContext(), "video", item2.getId());
                    Toast.makeText(getContext(), "成功将" + item2.getName() + "加入购物车。", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
            holder.item2.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getRowCount() {
        // Rows are the item count halved and rounded up: 5 items give (5 + 1) / 2 = 3 rows, and 4
        // items give 2.
        if (getItemsCount() == 0) {
            return 0;
        }

        return (getItemsCount() + 1) / 2;
    }
}
