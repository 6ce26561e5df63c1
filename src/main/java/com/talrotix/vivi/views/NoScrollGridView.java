package com.talrotix.vivi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import org.json.JSONObject;

/**
 * A GridView as tall as all its rows, for grids inside scrolling lists; it also carries the data
 * of the group it shows.
 */
public class NoScrollGridView extends GridView {

    private JSONObject mTempData;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can carry makes the grid measure every row
        // rather than scroll. The top two bits hold the mode, hence MAX_VALUE >> 2.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public JSONObject getTempData() {
        return mTempData;
    }

    public void setTempData(JSONObject tempData) {
        mTempData = tempData;
    }
}
