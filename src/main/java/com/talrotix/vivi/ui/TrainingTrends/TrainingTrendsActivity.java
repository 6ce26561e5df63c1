/*
 * Hosts the training news list in the content view. The list is created through
 * FragmentPolicy.newInstance with category "7" and its title, and only when no fragment is there
 * yet, so a recreated activity keeps the restored one.
 */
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
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FragmentPolicy.newInstance("7", "培训动态")).commit();
        }
    }
}
