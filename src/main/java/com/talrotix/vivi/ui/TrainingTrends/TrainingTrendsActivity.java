package com.talrotix.vivi.ui.TrainingTrends;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.FragmentPolicy;

/**
 * Training news: the news list of category "7".
 */
public class TrainingTrendsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            FragmentPolicy fragment = new FragmentPolicy();
            Bundle args = new Bundle();
            args.putString(FragmentPolicy.INTENT_EXTRA_CATEGORY, "7");
            args.putString(FragmentPolicy.INTENT_EXTRA_TITLE, "培训动态");
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
