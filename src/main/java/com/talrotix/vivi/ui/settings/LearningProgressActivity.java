/*
 * Shows the signed-in user's video courses as a paged pull-to-refresh list in the activity's
 * content area. Each LearningProgress row is bound with its cover, name and teacher, a QQ chat
 * button and a study button that opens the video player. showDetailActivity fetches the full order
 * for an item and opens the order screen with the order and its line items. Every request sends
 * the user id taken from App, so a user must be set before the fragment loads.
 */
package com.talrotix.vivi.ui.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.LearningProgress;
import com.talrotix.vivi.model.Order;
import com.talrotix.vivi.ui.order.ViewOrderActivity;
import com.talrotix.vivi.ui.polyv.PolyvPlayerActivity;
import com.talrotix.vivi.util.ShopCarUtil;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.ptr.PTRListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习进度
 */
public class LearningProgressActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only when the content container has none. After recreation the
        // fragment manager restores the earlier one, and adding another would stack two lists.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrderListFragment()).commit();
        }
    }

    public static class OrderListFragment extends PTRListFragment<LearningProgress> {

        @Override
        public PaginationAction<LearningProgress> getPaginationAction() {
            // uid is the only request parameter, read from the current user when the action is
            // built.
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", App.getInstance().getUser_2().getId());

            return new CommonPaginationAction<LearningProgress>(getActivity(), 1, 10,
                    "https://www.coursehub.example/lmk_hk3b1kskn/Video/myVideoList", params, LearningProgress.class);
        }

        @Override
        public View getListItemView(LearningProgress item, View view, ViewGroup parent, LayoutInflater inflater, int position) {
            // Holder pattern: a row is inflated and its child views cached in the tag only when no
            // view is recycled. A recycled row reuses those cached views, so every text and
            // listener below must be set again on each bind.
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.view_list_item_my_videos, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (CustomizeImageView) view.findViewById(R.id.id_video_cover);
                viewHolder.nameView = (TextView) view.findViewById(R.id.id_video_name);
                viewHolder.teacherView = (TextView) view.findViewById(R.id.id_teacher);
                viewHolder.qqBtn = (TextView) view.findViewById(R.id.id_open_qq);
                viewHolder.studyBtn = (TextView) view.findViewById(R.id.id_study);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.imageView.loadImage(item.getImageUrl());
            viewHolder.nameView.setText(item.getName());
            viewHolder.teacherView.setText("讲师: " + item.getTeacherName());

            // A row whose item has no QQ number gets no QQ listener, so a recycled row drops the
            // previous item's.
            if (!TextUtils.isEmpty(item.getQq())) {
                viewHolder.qqBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(item.getQq())) {
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + item.getQq();
                            // Without an app that handles the mqqwpa scheme, startActivity throws
                            // ActivityNotFoundException, and the user is told so.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity(), "未安装QQ", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                viewHolder.qqBtn.setOnClickListener(null);
            }

            // The study listener is replaced on every bind so that a recycled row opens the video
            // of its current item.
            viewHolder.studyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PolyvPlayerActivity.show(getContext(), item.getVideoId());
                }
            });
            return view;
        }

        @Override
        public void showDetailActivity(LearningProgress item) {
            // Looks up the full order for the chosen row by its id. A loading dialog stays up
            // until one of the two callbacks runs.
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", App.getInstance().getUser_2().getId());
            params.put("order_id", item.getId());

            final Dialog dialog = UIUtil.showLoadingDialog(getActivity(), "正在获取订单详情...", false);

            JSONObjectAction action = new JSONObjectAction(getActivity(),
                    "https://www.coursehub.example/lmk_hk3b1kskn/Orders/view", params);
            action.setSecurity(false);
            action.execute(new AbstractAction.UICallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject, AbstractAction.ActionResult from) {
                    // The dialog is dismissed first in both callbacks, so it closes whatever the
                    // outcome.
                    dialog.dismiss();

                    try {
                        // Line items come from the content object, while the order itself is built
                        // from the whole response. toArray into a Parcelable array throws
                        // ArrayStoreException if parseOrder returns any element that is not
                        // Parcelable.
                        List items = ShopCarUtil.parseOrder(jsonObject.getJSONObject("content"));
                        Order order = Order.fromJSON(jsonObject);
                        ViewOrderActivity.show(getActivity(), order, (Parcelable[]) items.toArray(new Parcelable[items.size()]));
                    } catch (JSONException e) {
                        // On a parse error the dialog is already closed; the user is told as on a
                        // failed request.
                        Log.e("MyOrdersActivity", "parse json object failed", e);
                        Toast.makeText(getActivity(), "获取订单详情失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> from) {
                    dialog.dismiss();

                    Toast.makeText(getActivity(), "获取订单详情失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getTitleResId() {
            // No title resource is given; the header text comes from getTitle instead.
            return 0;
        }

        @Override
        public String getTitle() {
            return "学习进度";
        }

        /**
         * Child views of one row, stored as the row's tag so that a recycled row skips the
         * findViewById lookups.
         */
        class ViewHolder {
            CustomizeImageView imageView;
            TextView nameView;
            TextView teacherView;
            TextView qqBtn;
            TextView studyBtn;
        }
    }
}
