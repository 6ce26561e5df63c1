/*
 * Shows the user's saved exam questions as sections, each with a title and a grid of courses, and
 * starts a practice exam when a course is tapped. getCollection fetches a nested list and flattens
 * it into mArrayData, then updateUI rebuilds every section from scratch. Each grid carries its
 * parent section through setTempData, so the adapter can read the specialty and question type ids
 * when it wires a click. The fetch runs on create and again each time the activity resumes.
 */
package com.talrotix.vivi.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonObjectAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.ui.exam.ExamDetailActivity;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.views.HeaderView;
import com.talrotix.vivi.views.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends FragmentActivity {
    private static final String TAG = "XYK-FragmentNearby";
    /**
     * Holds the flattened sections from the last response, each a JSONObject with title, num and
     * course_list. Only updateUI reads it.
     */
    private List<JSONObject> mArrayData = new ArrayList<>();

    private View mLoadingView;
    private LinearLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_collection);

        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle("我的收藏");
        headerView.hideRightImage();

        mLoadingView = findViewById(R.id.id_loading);
        mLayout = (LinearLayout) findViewById(R.id.mainLayout);

        getCollection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the activity comes to the foreground, in addition to the call made
        // in onCreate.
        getCollection();
    }

    private void getCollection() {
        mLoadingView.setVisibility(View.VISIBLE);
        mArrayData.clear();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getInstance().getUser_2().getId());

        final Dialog dialog = UIUtil.showLoadingDialog(this, "正在获取专业列表...", false);
        JSONObjectAction action = new JSONObjectAction(this,
                "https://www.coursehub.example/lmk_hk3b1kskn/question_favorites/index", params);
        action.setSecurity(false);
        action.execute(new AbstractAction.UICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, AbstractAction.ActionResult from) {
                dialog.dismiss();
                try {
                    Log.d(TAG, "onSuccess: " + jsonObject.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // The list is cleared again inside the callback. When two requests overlap,
                    // for example from onCreate and onResume, the later response would otherwise
                    // append to the earlier one's sections.
                    mArrayData.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // list is an array of arrays, and every inner array's objects are
                        // flattened in order. A section whose num is the string 0 is dropped,
                        // while a missing num reads as an empty string and is kept. Example:
                        // [[{num:0},{num:3}],[{num:2}]] leaves two sections.
                        for (int j = 0; j < ((JSONArray) jsonArray.get(i)).length(); j++) {
                            JSONObject item = (JSONObject) ((JSONArray) jsonArray.get(i)).get(j);
                            if (!item.optString("num").equals("0")) {
                                mArrayData.add(item);
                            }
                        }
                    }
                    updateUI();
                } catch (JSONException e) {
                    // A parse error is only logged. updateUI is not called, so the loading view
                    // and the earlier rows stay as they were.
                    Log.e("MyCollectionActivity", "parse json object failed", e);
                }
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> from) {
                dialog.dismiss();
                mLoadingView.setVisibility(View.GONE);
                Toast.makeText(MyCollectionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUI() {
        mLoadingView.setVisibility(View.GONE);
        // All rows are removed before rebuilding, so each call draws exactly the current contents
        // of mArrayData.
        mLayout.removeAllViews();

        for (int i = 0; i < mArrayData.size(); i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_item_collection, null);
            TextView titleView = (TextView) layout.findViewById(R.id.id_title);
            NoScrollGridView gridView = (NoScrollGridView) layout.findViewById(R.id.grid_view);

            JSONObject item = mArrayData.get(i);
            JSONArray itemArray = item.optJSONArray("course_list");
            titleView.setText(item.optString("title"));

            List<JSONObject> jsonObjectList = new ArrayList<>();
            for (int j = 0; j < itemArray.length(); j++) {
                try {
                    jsonObjectList.add((JSONObject) itemArray.get(j));
                } catch (JSONException e) {
                }
            }

            // The section object is stored on the grid before the adapter is set, because
            // SpecialtyAdapter.getView reads it back from the parent grid.
            gridView.setTempData(item);
            // Resource id 0 is passed because getView below inflates its own layout; ArrayAdapter
            // uses that resource only in its default getView.
            gridView.setAdapter(new SpecialtyAdapter(this, 0, jsonObjectList));
            mLayout.addView(layout);
        }
    }

    /**
     * Requests an Exam for one course, identified by specialty, question type and course ids plus
     * uid. On success it opens the exam as free practice titled with the course name; on failure
     * it shows the server's message.
     */
    private void getExamQuestion(String specialtyId, String questionTypeId, String courseId, final String tempTitle) {
        final Dialog dialog = UIUtil.showLoadingDialog(this, getString(R.string.loading), false);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getUser_2().getId());
        params.put("specialty_id", specialtyId);
        params.put("question_type_id", questionTypeId);
        params.put("course_id", courseId);
        CommonObjectAction<Exam> action =
                new CommonObjectAction<>(this,
                        "https://www.coursehub.example/lmk_hk3b1kskn/question_favorites/start", params, Exam.class);
        action.setSecurity(false);
        action.execute(new AbstractAction.UICallBack<Exam>() {
            @Override
            public void onSuccess(Exam exam, AbstractAction.ActionResult from) {
                dialog.dismiss();
                ExamDetailActivity.viewFreeParticeExam(MyCollectionActivity.this, exam, tempTitle);
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult from) {
                dialog.dismiss();
                Toast.makeText(MyCollectionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class SpecialtyAdapter extends ArrayAdapter<JSONObject> {
        private LayoutInflater mInflater;

        public SpecialtyAdapter(Context context, int resource, List<JSONObject> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) mInflater.inflate(R.layout.view_grid_item_specialty, null);

            // The parent must be a NoScrollGridView that holds a section set through setTempData;
            // the cast fails for any other parent.
            final NoScrollGridView gridView = (NoScrollGridView) parent;
            final JSONObject supperItem = gridView.getTempData();
            final JSONObject item = getItem(position);
            // The label is the course name followed by the question count: course_name Math and
            // question_num 12 give Math(12).
            textView.setText(item.optString("course_name") + "(" + item.optString("question_num") + ")");

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The section-level ids come from the parent section, while the course id and
                    // title come from this course.
                    getExamQuestion(
                            supperItem.optString("specialty_id"),
                            supperItem.optString("question_type_id"),
                            item.optString("course_id"),
                            item.optString("course_name"));
                }
            });
            return textView;
        }
    }
}
