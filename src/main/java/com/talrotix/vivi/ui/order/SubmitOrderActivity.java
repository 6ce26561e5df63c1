/*
 * Builds an order-confirmation screen from the items passed in its launch intent, lists them in
 * one titled group per kind, totals their prices, and submits the order to the server before
 * opening the payment screen. Each resume runs initView and then updateUI, which rebuilds the rows
 * and refills the shared ids map that onActionClick posts as the "order" parameter. After a
 * successful submit, PayOrderActivity is started with request code 104. Its result comes back
 * through onActivityResult, which may close this screen and report onward to whoever launched it
 * with request code 105.
 */
package com.talrotix.vivi.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.MainActivity;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.model.Major;
import com.talrotix.vivi.model.Video;
import com.talrotix.vivi.ui.courses.CourseDetailActivity;
import com.talrotix.vivi.ui.polyv.PolyvPlayerActivity;
import com.talrotix.vivi.util.JSONUtil;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.util.Utils;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubmitOrderActivity extends FragmentActivity {
    /**
     * Extra key for the order source, read in onCreate into mJsonObjectModelType, which picks the
     * section title, the price field and the ids key for JSONObjectModel items.
     */
    public static final String INTENT_EXTRA_ORDER_SOURCE = "INTENT_EXTRA_ORDER_SOURCE";
    private LinearLayout mContentPanel;
    private CheckBox mCheckbox;
    private TextView mTotalAmountView;
    /**
     * Items taken from the "EXTRA_DATA" extra in intent order; null when the extra is absent, in
     * which case updateUI adds no rows.
     */
    private ArrayList<Parcelable> mItems;
    /**
     * Maps each order category key ("video", "course", "papers", "package" and so on) to the ids
     * of the items listed under it, in list order; filled only by updateOrderIds.
     */
    private Map<String, List<String>> ids = new HashMap<>();
    /**
     * The "none" default is replaced in onCreate by getStringExtra, which gives null when the
     * extra was not set; only the three-argument showForResult sets it.
     */
    private String mJsonObjectModelType = "none";

    /**
     * Every launcher copies the varargs into an ArrayList under "EXTRA_DATA"; the showForResult
     * variants start with request code 105 so the caller can receive the result set in
     * onActivityResult.
     */
    public static void showForResult(Fragment from, Parcelable... vs) {
        Intent intent = new Intent(from.getActivity(), SubmitOrderActivity.class);
        ArrayList<Parcelable> c = new ArrayList<>();
        for (Parcelable v : vs) {
            c.add(v);
        }
        intent.putParcelableArrayListExtra("EXTRA_DATA", c);
        from.startActivityForResult(intent, 105);
    }

    public static void showForResult(Activity from, Parcelable... vs) {
        Intent intent = new Intent(from, SubmitOrderActivity.class);
        ArrayList<Parcelable> c = new ArrayList<>();
        for (Parcelable v : vs) {
            c.add(v);
        }
        intent.putParcelableArrayListExtra("EXTRA_DATA", c);
        from.startActivityForResult(intent, 105);
    }

    /**
     * @param type  order source
     */
    public static void showForResult(Activity from,String type, Parcelable... vs) {
        Intent intent = new Intent(from, SubmitOrderActivity.class);
        ArrayList<Parcelable> c = new ArrayList<>();
        for (Parcelable v : vs) {
            c.add(v);
        }
        intent.putExtra(SubmitOrderActivity.INTENT_EXTRA_ORDER_SOURCE, type);
        intent.putParcelableArrayListExtra("EXTRA_DATA", c);
        from.startActivityForResult(intent, 105);
    }

    /**
     * Starts without requesting a result, so the result set in onActivityResult reaches no caller.
     */
    public static void show(Context context,Parcelable... vs) {
        Intent intent = new Intent(context, SubmitOrderActivity.class);
        ArrayList<Parcelable> c = new ArrayList<>();
        for (Parcelable v : vs) {
            c.add(v);
        }
        intent.putParcelableArrayListExtra("EXTRA_DATA", c);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Read once here, but updateUI walks mItems again on every resume, so the rows are rebuilt
        // from the same intent data each time.
        mItems = getIntent().getParcelableArrayListExtra("EXTRA_DATA");
        mJsonObjectModelType = getIntent().getStringExtra(INTENT_EXTRA_ORDER_SOURCE);
    }

    @Override
    public void onResume() {
        // initView and updateUI run on each return to the foreground, for example after a detail,
        // player or pay screen, so every view reference is re-fetched and the list is redrawn from
        // scratch.
        super.onResume();
        initView();

        updateUI();
    }

    /**
     * Protected so a subclass can call it and then change the title or hide panels; it also hides
     * the header's right image and the checkbox.
     */
    protected void initView() {
        HeaderView mHeader = (HeaderView) findViewById(R.id.header);
        mHeader.hideRightImage();
        mHeader.setTitle("提交订单");

        mContentPanel = (LinearLayout) findViewById(R.id.contentPanel);
        mCheckbox = (CheckBox) findViewById(R.id.id_checkbox);
        mCheckbox.setVisibility(View.GONE);
        mTotalAmountView = (TextView) findViewById(R.id.total_amount);
        ((TextView) findViewById(R.id.btn_action)).setText("确认提交");
    }

    /**
     * Posts the current user id and the ids map built by updateUI, so updateUI must have run first
     * or the map is empty. On success it reads order_id, total_price and user_vib, each with a
     * null fallback, and hands them to PayOrderActivity with request code 104.
     */
    public void onActionClick(View view) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", App.getInstance().getUser_2().getId());
        params.put("order", ids);
        // The dialog is not cancelable and is dismissed in both the success and failure callbacks,
        // so the screen stays blocked until the request ends.
        final Dialog dialog = UIUtil.showLoadingDialog(SubmitOrderActivity.this, "正在提交订单...", false);
        JSONObjectAction action = new JSONObjectAction(this, "https://www.learning-shop.example/lmk_hk3b1kskn/Orders/step1", params);
        action.setSecurity(false);
        action.execute(new AbstractAction.UICallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject, AbstractAction.ActionResult result) {
                dialog.dismiss();

                String orderId = JSONUtil.getString(jsonObject, "order_id", null);
                Integer price = JSONUtil.getInteger(jsonObject, "total_price", null);
                Integer vib = JSONUtil.getInteger(jsonObject, "user_vib", null);

                PayOrderActivity.show(SubmitOrderActivity.this, orderId, vib, price, 104);
            }

            @Override
            public void onFailure(AbstractAction.ActionError actionError, AbstractAction.ActionResult<JSONObject> actionResult) {
                dialog.dismiss();
                // The error message from the action is shown as a short toast, and the user stays
                // on this screen to retry.
                Toast.makeText(SubmitOrderActivity.this, actionError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 104 is the request code passed to PayOrderActivity.show. When it returns 1003, this
        // screen reports 10001 to its own caller and closes, so the user does not come back to the
        // submitted order; other results leave it open.
        if (requestCode == 104 && resultCode == 1003) {
            setResult(10001);
            finish();
        }
    }

    /**
     * Walks mItems once, appending a row per item to its kind's group, adding its price to t and
     * recording its id under a category key. The groups are attached to mContentPanel only after
     * the loop.
     */
    private void updateUI() {
        mContentPanel.removeAllViews();
        // rebuilt on every resume, so the collected ids start over
        ids.clear();

        // Each group is inflated only when its first item appears. Groups are always attached in
        // the fixed order video, course, major, exam, JSON model, whatever the item order: [Course
        // A, Video B, Course C] gives a video group holding B, then a course group holding A and
        // C.
        LinearLayout videoList = null, courseList = null, majorList = null, examList = null, crowdfundingList = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        // With no items the panel is left empty and mTotalAmountView keeps its previous text.
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        // t sums the same price strings that createItem shows per row, parsed with
        // Integer.parseInt, so each price must be an integer string. For example, "1200" and "350"
        // give t = 1550, which is formatted at the end.
        int t = 0;
        for (int i = 0; i < mItems.size(); i++) {
            Parcelable item = mItems.get(i);
            View v = null;
            LinearLayout list = null;
            if (item instanceof Video) {
                final Video video = (Video) item;
                if (videoList == null) {
                    videoList = (LinearLayout) inflater.inflate(R.layout.view_list_item_order_group, null);
                    videoList.findViewById(R.id.sum_section).setVisibility(View.GONE);
                    ((TextView) videoList.findViewById(R.id.id_title)).setText("视频");
                }
                // Only Video rows get a subtitle (the course name); tapping a row opens the player
                // for that video id.
                t += Integer.parseInt(video.getPrice());
                list = (LinearLayout) videoList.findViewById(R.id.list_view);
                v = createItem(
                        inflater,
                        video.getPhotoUrl(),
                        ((Video) item).getName(),
                        ((Video) item).getCourseName(),
                        ((Video) item).getPrice());

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PolyvPlayerActivity.show(SubmitOrderActivity.this, video.getId());
                    }
                });
                updateOrderIds("video", video.getId());
            } else if (item instanceof Course) {
                final Course course = (Course) item;
                if (courseList == null) {
                    courseList = (LinearLayout) inflater.inflate(R.layout.view_list_item_order_group, null);
                    courseList.findViewById(R.id.sum_section).setVisibility(View.GONE);
                    ((TextView) courseList.findViewById(R.id.id_title)).setText("课程");
                }
                t += Integer.parseInt(course.getPrice());
                list = (LinearLayout) courseList.findViewById(R.id.list_view);
                v = createItem(
                        inflater,
                        ((Course) item).getPhotoUrl(),
                        ((Course) item).getName(),
                        null,
                        ((Course) item).getPrice());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CourseDetailActivity.show(SubmitOrderActivity.this, course);
                    }
                });
                updateOrderIds("course", course.getId());
            } else if (item instanceof Major) {
                final Major major = (Major) item;
                if (majorList == null) {
                    majorList = (LinearLayout) inflater.inflate(R.layout.view_list_item_order_group, null);
                    majorList.findViewById(R.id.sum_section).setVisibility(View.GONE);
                    ((TextView) majorList.findViewById(R.id.id_title)).setText("专业");
                }
                t += Integer.parseInt(major.getPrice());
                list = (LinearLayout) majorList.findViewById(R.id.list_view);
                v = createItem(
                        inflater,
                        null,
                        ((Major) item).getName(),
                        null,
                        ((Major) item).getPrice());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.show(SubmitOrderActivity.this, "课程");
                    }
                });
                // Majors go under "specialty" when their type is Major.Type.MAJOR and under
                // "goods" otherwise, though both share the same visual group.
                updateOrderIds(Major.Type.MAJOR == major.getType() ? "specialty" : "goods", major.getId());
            } else if (item instanceof Exam) {
                final Exam exam = (Exam) item;
                if (examList == null) {
                    examList = (LinearLayout) inflater.inflate(R.layout.view_list_item_order_group, null);
                    examList.findViewById(R.id.sum_section).setVisibility(View.GONE);
                    ((TextView) examList.findViewById(R.id.id_title)).setText("考试");
                }
                t += Integer.parseInt(exam.getPrice());
                list = (LinearLayout) examList.findViewById(R.id.list_view);
                v = createItem(
                        inflater,
                        null,
                        ((Exam) item).getName(),
                        null,
                        ((Exam) item).getPrice());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.show(SubmitOrderActivity.this, "考试");
                    }
                });
                updateOrderIds("papers", exam.getId());
            }  else if (item instanceof JSONObjectModel) {
                JSONObjectModel jsonObjectModel = (JSONObjectModel) item;
                String sectionTitle = "";
                // The title depends only on the source type and is applied when the group is first
                // created. All JSON items therefore share one section, and an unrecognised type
                // leaves the title empty.
                if (mJsonObjectModelType.equals("crowdfunding")) {
                    sectionTitle = "众筹";
                } else if (mJsonObjectModelType.equals("package")) {
                    sectionTitle = "精品套餐";
                } else if (mJsonObjectModelType.equals("live_brodcast")) {
                    sectionTitle = "直播课程";
                } else if (mJsonObjectModelType.equals("class_room")) {
                    sectionTitle = "微课堂";
                }
                if (crowdfundingList == null) {
                    crowdfundingList = (LinearLayout) inflater.inflate(R.layout.view_list_item_order_group, null);
                    crowdfundingList.findViewById(R.id.sum_section).setVisibility(View.GONE);
                    ((TextView) crowdfundingList.findViewById(R.id.id_title)).setText(sectionTitle);
                }
                list = (LinearLayout) crowdfundingList.findViewById(R.id.list_view);
                if (mJsonObjectModelType.equals("crowdfunding")) {
                    // A crowdfunding item with an empty "deposit" is charged and shown at "price"
                    // with no image. Otherwise the deposit is both the amount charged and the
                    // amount shown, with "img" as the picture. optString returns "" for a missing
                    // key, which is what the isEmpty check catches.
                    if(jsonObjectModel.getObj().optString("deposit").isEmpty()) {
                        t += Integer.parseInt(jsonObjectModel.getObj().optString("price"));
                        v = createItem(
                                inflater,
                                null,
                                jsonObjectModel.getObj().optString("name"),
                                null,
                                jsonObjectModel.getObj().optString("price"));
                    } else {
                        t += Integer.parseInt(jsonObjectModel.getObj().optString("deposit"));
                        v = createItem(
                                inflater,
                                jsonObjectModel.getObj().optString("img"),
                                jsonObjectModel.getObj().optString("name"),
                                null,
                                jsonObjectModel.getObj().optString("deposit"));
                    }
                    updateOrderIds("crowdfunding", jsonObjectModel.getObj().optString("id"));
                } else if (mJsonObjectModelType.equals("package")) {
                    t += Integer.parseInt(jsonObjectModel.getObj().optString("now_price"));
                    v = createItem(
                            inflater,
                            jsonObjectModel.getObj().optString("img_1"),
                            jsonObjectModel.getObj().optString("name"),
                            null,
                            jsonObjectModel.getObj().optString("now_price"));
                    updateOrderIds("package", jsonObjectModel.getObj().optString("id"));
                } else if (mJsonObjectModelType.equals("live_brodcast")) {
                    String price = "";
                    String status = jsonObjectModel.getObj().optString("status");
                    // A broadcast whose status is "wait" or "live" costs "watch_price"; any other
                    // status, including a missing one, costs "reminisce_price".
                    if (status.equals("wait") || status.equals("live")) {
                        price = jsonObjectModel.getObj().optString("watch_price");
                    } else {
                        price = jsonObjectModel.getObj().optString("reminisce_price");
                    }
                    t += Integer.parseInt(price);
                    v = createItem(
                            inflater,
                            jsonObjectModel.getObj().optString("img"),
                            jsonObjectModel.getObj().optString("name"),
                            null,
                            price);
                    updateOrderIds("live_brodcast", jsonObjectModel.getObj().optString("id"));
                } else if (mJsonObjectModelType.equals("class_room")) {
                    String price = "";
                    jsonObjectModel.getObj().optString("status");
                    price = jsonObjectModel.getObj().optString("now_price");
                    t += Integer.parseInt(price);
                    v = createItem(
                            inflater,
                            jsonObjectModel.getObj().optString("img"),
                            jsonObjectModel.getObj().optString("name"),
                            null,
                            price);
                    updateOrderIds("class_room", jsonObjectModel.getObj().optString("id"));
                }
            }
            // Each recognised item type sets both list and v in its branch; the row lands in the
            // list_view of its group.
            list.addView(v);
        }
        if (videoList != null) {
            mContentPanel.addView(videoList);
        }
        if (courseList != null) {
            mContentPanel.addView(courseList);
        }
        if (majorList != null) {
            mContentPanel.addView(majorList);
        }
        if (examList != null) {
            mContentPanel.addView(examList);
        }
        if (crowdfundingList != null) {
            mContentPanel.addView(crowdfundingList);
        }
        // The total uses the same cent formatter as the rows, so it equals the sum of the
        // displayed prices.
        mTotalAmountView.setText("￥" + Utils.formatCentMoney(t));
    }

    /**
     * Creates the list for a category on its first id; duplicates are kept, so an item passed
     * twice sends its id twice.
     */
    private void updateOrderIds(String type, String id) {
        List<String> l = ids.get(type);
        if (l == null) {
            l = new ArrayList<>();
            ids.put(type, l);
        }
        l.add(id);
    }

    /**
     * Inflates one order row. A null logo hides the image and a null subTitle hides the subtitle
     * line, and the selection checkbox is always hidden. The price string is formatted with the
     * same cent formatter used for the total.
     */
    private View createItem(LayoutInflater inflater, String logo, String name, String subTitle, String price) {
        View v = inflater.inflate(R.layout.view_list_item_order, null);
        ((CheckBox) v.findViewById(R.id.id_checkbox_male)).setVisibility(View.GONE);
        CustomizeImageView im = (CustomizeImageView) v.findViewById(R.id.photo_view);
        if (logo != null) {
            im.loadImage(logo);
        } else {
            im.setVisibility(View.GONE);
        }
        ((TextView) v.findViewById(R.id.id_title)).setText(name);
        final TextView id_sub_title = (TextView) v.findViewById(R.id.id_sub_title);
        if (subTitle != null) {
            id_sub_title.setText(subTitle);
        } else {
            id_sub_title.setVisibility(View.GONE);
        }
        ((TextView) v.findViewById(R.id.id_price)).setText("￥" + Utils.formatCentMoney(price));
        return v;

    }


}
