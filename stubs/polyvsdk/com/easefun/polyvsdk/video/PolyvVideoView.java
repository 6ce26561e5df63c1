/*
 * Stand-in for the Polyv SDK's video view, which can't be had here (a video renderer): it plays
 * nothing and shows which vid it was given. See README.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PolyvVideoView extends TextView {

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
    }

    public void setVid(String vid, int bitRate) {
        setText("▶ " + vid);
    }
}
