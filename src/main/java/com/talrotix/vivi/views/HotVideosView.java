/*
 * Reuses the two-column video grid, cells and click handling of BestVideosView, changing only the
 * title and the query flags.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.util.AttributeSet;

import com.talrotix.vivi.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 最受欢迎的视频列表
 */
public class HotVideosView extends BestVideosView {

    public HotVideosView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getTitle() {
        return R.string.home_hot_videos;
    }

    @Override
    protected Map<String, String> getParameters() {
        // Uses the same keys as the parent with swapped values: is_hot is 1 and is_good is 0.
        final Map<String, String> map = new HashMap<>();
        map.put("is_hot", "1");
        map.put("is_good", "0");
        return map;
    }
}
