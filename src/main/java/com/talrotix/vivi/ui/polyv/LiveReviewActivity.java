/*
 * Plays a recorded video named by an item's vid. show() hands the whole JSONObjectModel over as a
 * parcelable extra. onCreate reads it back, sets the header title from "name" and starts the video
 * view on "vid" with the ziDong bit rate.
 */
package com.talrotix.vivi.ui.polyv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.talrotix.vivi.R;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.views.HeaderView;

/**
 * Plays a live broadcast's replay (or a micro class): the item's "vid", titled with its name.
 */
public class LiveReviewActivity extends FragmentActivity {

    public static void show(Activity act, JSONObjectModel item) {
        Intent intent = new Intent(act, LiveReviewActivity.class);
        // This extra needs JSONObjectModel to be Parcelable, and onCreate reads it back with
        // getParcelableExtra under the same key.
        intent.putExtra("EXTRA_DATA", item);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_review);
        // show() is the expected entry point; without this extra, item is null here.
        JSONObjectModel item = getIntent().getParcelableExtra("EXTRA_DATA");
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.hideRightImage();
        header.setTitle(item.getObj().optString("name"));
        PolyvVideoView videoView = (PolyvVideoView) findViewById(R.id.video_view);
        videoView.setVid(item.getObj().optString("vid"), PolyvBitRate.ziDong.getNum());
    }
}
