/*
 * Fills the window with a single FragmentPolicy built with "5" and "资讯".
 */
package com.talrotix.vivi.ui.common;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.FragmentPolicy;

public class NewsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped after recreation, when the restored fragment already occupies the content
        // container, so no second copy is added.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FragmentPolicy.newInstance("5", "资讯")).commit();
        }
    }
}
