/*
 * Searches videos by keyword. onSearchClick trims the typed keyword, refuses an empty one, and
 * puts a fresh video list fragment with its own paging action into the content panel. Because the
 * fragment is replaced rather than added, each search drops the previous result list.
 */
package com.talrotix.vivi.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.model.Video;
import com.talrotix.vivi.views.HeaderView;

import java.util.HashMap;
import java.util.Map;

/**
 * Searches videos by keyword; each search shows a new FragmentVideoList.
 */
public class SearchActivity extends FragmentActivity {

    private EditText mKeywordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle("搜索");
        header.hideRightImage();
        mKeywordView = (EditText) findViewById(R.id.id_keyword);
    }

    public void onSearchClick(View v) {
        String keyword = mKeywordView.getText().toString().trim();
        // A keyword of only spaces is empty after trim and is rejected the same way.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        FragmentVideoList fragment = new FragmentVideoList();
        // The action carries the keyword as a request parameter and is handed to the fragment
        // before the transaction commits.
        fragment.setPaginationAction(new CommonPaginationAction<Video>(this, 1, 10,
                "https://www.school.example/lmk_hk3b1kskn/Video/index", params, Video.class));
        getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, fragment).commit();
    }
}
