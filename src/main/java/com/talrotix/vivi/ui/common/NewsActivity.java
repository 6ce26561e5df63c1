package com.talrotix.vivi.ui.common;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.FragmentPolicy;

public class NewsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the fragment only on a fresh start; after recreation the manager restores it, and
        // adding again would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            FragmentPolicy fragment = new FragmentPolicy();
            Bundle args = new Bundle();
            // Arguments are passed as strings: category "5" with the news title.
            args.putString(FragmentPolicy.INTENT_EXTRA_CATEGORY, "5");
            args.putString(FragmentPolicy.INTENT_EXTRA_TITLE, "资讯");
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
