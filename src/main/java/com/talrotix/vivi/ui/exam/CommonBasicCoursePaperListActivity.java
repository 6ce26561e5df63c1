package com.talrotix.vivi.ui.exam;

import android.os.Bundle;

/**
 * Papers of the common basic course (公共基础课), the specialty id "-1".
 */
public class CommonBasicCoursePaperListActivity extends ExamListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be set before super.onCreate, which hands them to the list fragment.
        getIntent().putExtra("INTENT_EXTRA_TITLE", "公共基础课");
        getIntent().putExtra("EXTRA_DATA", "-1");
        super.onCreate(savedInstanceState);
    }
}
