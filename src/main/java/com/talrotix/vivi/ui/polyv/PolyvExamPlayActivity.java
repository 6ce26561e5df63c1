/*
 * Opens a video explanation screen with a fixed title. show() passes the vid as a string extra,
 * and onCreate hands it to the video view with the ziDong bit rate.
 */
package com.talrotix.vivi.ui.polyv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.talrotix.vivi.R;
import com.talrotix.vivi.views.HeaderView;

/**
 * Plays a question's video explanation by its vid.
 */
public class PolyvExamPlayActivity extends FragmentActivity {

    public static void show(Context context, String vid) {
        Intent intent = new Intent(context, PolyvExamPlayActivity.class);
        intent.putExtra("EXTRA_DATA", vid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polyv_player);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle("视频解析");
        header.hideRightImage();
        PolyvVideoView videoView = (PolyvVideoView) findViewById(R.id.video_view);
        // The vid goes from the extra straight to the view; getStringExtra returns null when the
        // extra is absent.
        videoView.setVid(getIntent().getStringExtra("EXTRA_DATA"), PolyvBitRate.ziDong.getNum());
    }
}
