/*
 * Lets a logged-in user build a free practice test by choosing a specialty, a course and a chapter
 * from three chained spinners, plus one question type and a question count, then requests the test
 * and opens it. Each spinner is backed by a list whose index 0 is a prompt entry. Choosing a
 * specialty fetches its courses, and choosing a course fetches its chapters; each fetch rebuilds
 * the next list in place and resets it to the prompt. The selected ids are kept in three fields
 * that onOkClick checks in cascade order before sending create_self_test. A user who is not logged
 * in is sent to LoginActivity, and this screen closes without building any view.
 */
package com.talrotix.vivi.ui.exam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonObjectAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.model.Pagination;
import com.talrotix.vivi.model.SimpleObj;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.views.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FreePracticeListActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "FreePracticeActivity";
    private Spinner mSpinnerSpeciality;
    private Spinner mSpinnerCourses;
    private Spinner mSpinnerChapter;
    private CheckBox mCheckBoxSingle;
    private CheckBox mCheckBoxMultiple;
    private CheckBox mCheckBoxJudge;
    private CheckBox mCheckBoxAnalysis;
    private CheckBox mCheckBox5;
    private CheckBox mCheckBox10;
    /**
     * The spinner's ArrayAdapter holds this same list object, and the fetch callbacks edit it in
     * place and then notify the adapter, so the field must not be reassigned to a new list.
     */
    private List<SimpleObj> mSpecialityItems = new ArrayList<>();
    private List<SimpleObj> mCoursesItems = new ArrayList<>();
    private List<SimpleObj> mChapterItems = new ArrayList<>();

    /**
     * Null until a specialty is chosen; onOkClick rejects a null or empty value for any of the
     * three ids.
     */
    private String mSelectedSpecialityId;
    private String mSelectedCourseId;
    private String mSelectedChapterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_free_practice_list);
        // When the user is logged out, views and listeners are never set up, and finish() closes
        // this screen right after LoginActivity is started.
        if (!App.getInstance().isUserLogin()) {
            Toast.makeText(App.getInstance().getApplicationContext(), "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 100);
            finish();
        } else {
            initView();
            addListener();
            initData();
        }
    }

    private void initView() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle("免费练习");

        mSpinnerSpeciality = (Spinner) findViewById(R.id.id_spinner_speciality);
        mSpinnerCourses = (Spinner) findViewById(R.id.id_spinner_courses);
        mSpinnerChapter = (Spinner) findViewById(R.id.id_spinner_chapter);

        mCheckBoxSingle = (CheckBox) findViewById(R.id.id_checkbox_single);
        mCheckBoxMultiple = (CheckBox) findViewById(R.id.id_checkbox_multiple);
        mCheckBoxJudge = (CheckBox) findViewById(R.id.id_checkbox_judge);
        mCheckBoxAnalysis = (CheckBox) findViewById(R.id.id_checkbox_info_analysis);

        // Starts with single-choice and 5 questions checked, which matches the one-box-per-group
        // state that onClick keeps.
        mCheckBoxSingle.setChecked(true);
        mCheckBoxMultiple.setChecked(false);
        mCheckBoxJudge.setChecked(false);
        mCheckBoxAnalysis.setChecked(false);

        mCheckBox5 = (CheckBox) findViewById(R.id.id_checkbox_count_5);
        mCheckBox10 = (CheckBox) findViewById(R.id.id_checkbox_count_10);

        mCheckBox5.setChecked(true);
        mCheckBox10.setChecked(false);
    }

    private void initData() {
        mSpecialityItems.clear();
        // Until getSpeciality returns, the spinner shows only this prompt; the list is then
        // refilled in place.
        mSpecialityItems.add(new SimpleObj("【请选择专业】"));
        ArrayAdapter<SimpleObj> specialtyAdapter = new ArrayAdapter<SimpleObj>(this,
                android.R.layout.simple_spinner_dropdown_item, mSpecialityItems);
        mSpinnerSpeciality.setAdapter(specialtyAdapter);
        mSpinnerSpeciality.setSelection(0);

        mCoursesItems.clear();
        mCoursesItems.add(new SimpleObj("【请选择课程】"));
        ArrayAdapter<SimpleObj> courseAdapter = new ArrayAdapter<SimpleObj>(this,
                android.R.layout.simple_spinner_dropdown_item, mCoursesItems);
        mSpinnerCourses.setAdapter(courseAdapter);
        mSpinnerCourses.setSelection(0);

        mChapterItems.clear();
        mChapterItems.add(new SimpleObj("【请选择章节】"));
        ArrayAdapter<SimpleObj> chapterAdapter = new ArrayAdapter<SimpleObj>(this,
                android.R.layout.simple_spinner_dropdown_item, mChapterItems);
        mSpinnerChapter.setAdapter(chapterAdapter);
        mSpinnerChapter.setSelection(0);

        // Only the specialty list is requested here; courses and chapters are fetched by the
        // spinner listeners once a choice is made.
        getSpeciality();
    }

    private void getSpeciality() {
        // The dialog is shown with false as its last argument and is dismissed in both callbacks.
        final Dialog dialog = UIUtil.showLoadingDialog(this, getString(R.string.loading), false);
        HashMap<String, Object> params = new HashMap<>();
        // Each request in this class sends the logged-in user's id, which relies on the login
        // check in onCreate having passed.
        params.put("uid", App.getInstance().getUser_2().getId());

        CommonPaginationAction<SimpleObj> action = new CommonPaginationAction<SimpleObj>(this, 1, 100,
                "https://www.exam-portal.example/lmk_hk3b1kskn/self_test/get_specialty_list", params, SimpleObj.class);
        action.execute(new AbstractAction.UICallBack<Pagination<SimpleObj>>() {
            @Override
            public void onSuccess(Pagination<SimpleObj> result, AbstractAction.ActionResult callback) {
                dialog.dismiss();
                // Rebuilds the list the adapter already holds, with the prompt kept at index 0,
                // then tells the adapter of the change and resets the selection.
                mSpecialityItems.clear();
                mSpecialityItems.add(new SimpleObj("【请选择专业】"));

                for (int i = 0; i < result.getItems().size(); i++) {
                    SimpleObj simpleObj = result.getItems().get(i);
                    mSpecialityItems.add(simpleObj);
                }

                // The adapter refresh and the selection reset act on views, so they are posted
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ArrayAdapter) mSpinnerSpeciality.getAdapter()).notifyDataSetChanged();
                        mSpinnerSpeciality.setSelection(0);
                    }
                });
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult callback) {
                dialog.dismiss();
                Toast.makeText(FreePracticeListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getCourses() {
        final Dialog dialog = UIUtil.showLoadingDialog(this, getString(R.string.loading), false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", App.getInstance().getUser_2().getId());
        // Sends the specialty chosen in the first spinner; on success the course list becomes the
        // prompt followed by the fetched courses.
        params.put("specialty_id", mSelectedSpecialityId);

        CommonPaginationAction<SimpleObj> action = new CommonPaginationAction<SimpleObj>(this, 1, 100,
                "https://www.exam-portal.example/lmk_hk3b1kskn/self_test/get_course_list", params, SimpleObj.class);
        action.execute(new AbstractAction.UICallBack<Pagination<SimpleObj>>() {
            @Override
            public void onSuccess(Pagination<SimpleObj> result, AbstractAction.ActionResult callback) {
                dialog.dismiss();
                mCoursesItems.clear();
                mCoursesItems.add(new SimpleObj("【请选择课程】"));
                for (int i = 0; i < result.getItems().size(); i++) {
                    SimpleObj simpleObj = result.getItems().get(i);
                    mCoursesItems.add(simpleObj);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ArrayAdapter) mSpinnerCourses.getAdapter()).notifyDataSetChanged();
                        mSpinnerCourses.setSelection(0);
                    }
                });
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult callback) {
                dialog.dismiss();
                Toast.makeText(FreePracticeListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getChapters() {
        final Dialog dialog = UIUtil.showLoadingDialog(this, getString(R.string.loading), false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", App.getInstance().getUser_2().getId());
        // Sends the course chosen in the second spinner; on success the chapter list becomes the
        // prompt followed by the fetched chapters.
        params.put("course_id", mSelectedCourseId);

        CommonPaginationAction<SimpleObj> action = new CommonPaginationAction<SimpleObj>(this, 1, 100,
                "https://www.exam-portal.example/lmk_hk3b1kskn/self_test/get_chapter_list", params, SimpleObj.class);
        action.execute(new AbstractAction.UICallBack<Pagination<SimpleObj>>() {
            @Override
            public void onSuccess(Pagination<SimpleObj> result, AbstractAction.ActionResult callback) {
                dialog.dismiss();
                mChapterItems.clear();
                mChapterItems.add(new SimpleObj("【请选择章节】"));
                for (int i = 0; i < result.getItems().size(); i++) {
                    SimpleObj simpleObj = result.getItems().get(i);
                    mChapterItems.add(simpleObj);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ArrayAdapter) mSpinnerChapter.getAdapter()).notifyDataSetChanged();
                        mSpinnerChapter.setSelection(0);
                    }
                });
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult callback) {
                dialog.dismiss();
                Toast.makeText(FreePracticeListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addListener() {
        mSpinnerSpeciality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: " + position);
                // The position indexes the same list the adapter shows, so position 0 is the
                // prompt entry.
                SimpleObj specialityObj = mSpecialityItems.get(position);
                mSelectedSpecialityId = specialityObj.getId();
                // Choosing a new specialty fetches courses, and their reset to the prompt clears
                // mSelectedCourseId. mSelectedChapterId is cleared here, as the chapter belonged
                // to the course of the previous specialty.
                mSelectedChapterId = null;
                // Courses are requested only for an item with a non-null id; an item without an id
                // sends no request and leaves the course list as it is.
                if (mSelectedSpecialityId != null) {
                    getCourses();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpinnerCourses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SimpleObj courseObj = mCoursesItems.get(position);
                mSelectedCourseId = courseObj.getId();
                // A chapter of the previous course no longer applies.
                mSelectedChapterId = null;
                // As with specialties, chapters are requested only when the chosen course item has
                // a non-null id.
                if (mSelectedCourseId != null) {
                    getChapters();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpinnerChapter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SimpleObj chapterObj = mChapterItems.get(position);
                // Stores whatever id the chosen item has, including the prompt's; onOkClick then
                // rejects it if it is null or empty.
                mSelectedChapterId = chapterObj.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // All six boxes share this activity's onClick, which makes each group behave as a single
        // choice.
        mCheckBoxSingle.setOnClickListener(this);
        mCheckBoxMultiple.setOnClickListener(this);
        mCheckBoxJudge.setOnClickListener(this);
        mCheckBoxAnalysis.setOnClickListener(this);
        mCheckBox5.setOnClickListener(this);
        mCheckBox10.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so tapping an already checked
        // box would uncheck it. Each branch therefore rechecks the tapped box and unchecks the
        // others in its group, keeping one type box and one count box checked.
        if (v == mCheckBoxSingle) {
            mCheckBoxSingle.setChecked(true);
            mCheckBoxMultiple.setChecked(false);
            mCheckBoxJudge.setChecked(false);
            mCheckBoxAnalysis.setChecked(false);
        } else if (v == mCheckBoxMultiple) {
            mCheckBoxSingle.setChecked(false);
            mCheckBoxMultiple.setChecked(true);
            mCheckBoxJudge.setChecked(false);
            mCheckBoxAnalysis.setChecked(false);
        } else if (v == mCheckBoxJudge) {
            mCheckBoxSingle.setChecked(false);
            mCheckBoxMultiple.setChecked(false);
            mCheckBoxJudge.setChecked(true);
            mCheckBoxAnalysis.setChecked(false);
        } else if (v == mCheckBoxAnalysis) {
            mCheckBoxSingle.setChecked(false);
            mCheckBoxMultiple.setChecked(false);
            mCheckBoxJudge.setChecked(false);
            mCheckBoxAnalysis.setChecked(true);
        } else if (v == mCheckBox5) {
            mCheckBox5.setChecked(true);
            mCheckBox10.setChecked(false);
        } else if (v == mCheckBox10) {
            mCheckBox5.setChecked(false);
            mCheckBox10.setChecked(true);
        }
    }

    public void onOkClick(View view) {
        // The checks run in cascade order, so only the first missing level is reported; for
        // example, with a specialty and a course but no chapter, only the chapter message appears.
        if (mSelectedSpecialityId == null || mSelectedSpecialityId.isEmpty()) {
            Toast.makeText(this, "专业不能为空", Toast.LENGTH_SHORT).show();
        } else if (mSelectedCourseId == null || mSelectedCourseId.isEmpty()) {
            Toast.makeText(this, "课程不能为空", Toast.LENGTH_SHORT).show();
        } else if (mSelectedChapterId == null || mSelectedChapterId.isEmpty()) {
            Toast.makeText(this, "章节不能为空", Toast.LENGTH_SHORT).show();
        } else {
            final Dialog dialog = UIUtil.showLoadingDialog(this, getString(R.string.loading), false);
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", App.getInstance().getUser_2().getId());
            // Of the three selections, only the chapter id is sent, together with the uid and
            // next_action "start".
            params.put("chapter_id", mSelectedChapterId);
            params.put("next_action", "start");

            // Maps the checked type box to type_id: single gives "1", multiple "2", judge "3" and
            // analysis "4". For example, with judge checked the request carries type_id "3".
            // Because the defaults and onClick keep one box checked per group, the final else acts
            // only as a fallback.
            if (mCheckBoxSingle.isChecked()) {
                params.put("type_id", "1");
            } else if (mCheckBoxMultiple.isChecked()) {
                params.put("type_id", "2");
            } else if (mCheckBoxJudge.isChecked()) {
                params.put("type_id", "3");
            } else if (mCheckBoxAnalysis.isChecked()) {
                params.put("type_id", "4");
            } else {
                Toast.makeText(this, "请选择试题类型", Toast.LENGTH_SHORT).show();
                return;
            }

            // Maps the count box to selected_question_num; for example, with the 10 box checked
            // the request carries "10".
            if (mCheckBox5.isChecked()) {
                params.put("selected_question_num", "5");
            } else if (mCheckBox10.isChecked()) {
                params.put("selected_question_num", "10");
            } else {
                Toast.makeText(this, "请选择试题数量", Toast.LENGTH_SHORT).show();
                return;
            }

            CommonObjectAction<Exam> action = new CommonObjectAction<Exam>(this,
                    "https://www.exam-portal.example/lmk_hk3b1kskn/self_test/create_self_test", params, Exam.class);
            action.setSecurity(false);
            action.execute(new AbstractAction.UICallBack<Exam>() {
                @Override
                public void onSuccess(Exam result, AbstractAction.ActionResult callback) {
                    dialog.dismiss();
                    // Passes the returned Exam and the screen title on to ExamDetailActivity.
                    ExamDetailActivity.viewFreePactice(FreePracticeListActivity.this, result, "免费练习");
                }

                @Override
                public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult callback) {
                    dialog.dismiss();
                    Toast.makeText(FreePracticeListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
