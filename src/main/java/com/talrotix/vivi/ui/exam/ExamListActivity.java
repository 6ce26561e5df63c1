/*
 * Hosts the paper list fragment and gives it the starting intent's extras as its arguments. Extras
 * that a subclass sets before calling super.onCreate, as the common basic course screen does,
 * therefore reach the fragment. This happens only on a first creation.
 */
package com.talrotix.vivi.ui.exam;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Papers of the specialty given as "EXTRA_DATA", titled "INTENT_EXTRA_TITLE".
 */
public class ExamListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            FragmentExamList fragment = new FragmentExamList();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
