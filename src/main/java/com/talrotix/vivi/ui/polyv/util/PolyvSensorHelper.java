/*
 * Switches an activity between portrait and landscape as the device turns, once enable has started
 * orientation callbacks and toggle has set the two flags that gate each switch. Readings within 10
 * degrees of upright or upside down count as portrait, and readings within 10 degrees of 90 or 270
 * count as landscape. Readings between those bands change nothing, and neither does the unknown
 * reading -1. isLandscape flips once the activity is found in the matching orientation, so
 * automatic switches alternate direction.
 */
package com.talrotix.vivi.ui.polyv.util;

import android.app.Activity;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

public class PolyvSensorHelper {
    private OrientationEventListener eventListener;
    private boolean switchFlag;
    private boolean isLandscape;

    public PolyvSensorHelper(Activity activity) {
        // The activity is held weakly and the listener is built on the application context, so
        // callbacks do nothing once the activity is gone.
        final WeakReference<Activity> wr_activity = new WeakReference<Activity>(activity);
        eventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                Activity theActivity = wr_activity.get();
                if (theActivity != null) {
                    // 横屏变成竖屏,竖屏变成横屏 ，设置当前的竖屏状态
                    boolean curPortrait = PolyvScreenUtils.isPortrait(theActivity);
                    // 正方向：0：默认方向 90：右转90 180：反转180 270：左转270
                    if ((rotation > -1 && rotation <= 10) || rotation >= 350 || (rotation <= 190 && rotation >= 170)) {
                        // 正方向
                        if (!curPortrait && switchFlag && !isLandscape)
                            PolyvScreenUtils.setPortrait(theActivity);

                        // Example: after toggle(true, false), an upright reading on a landscape
                        // activity calls setPortrait. A later upright reading that finds the
                        // activity portrait sets isLandscape, arming the next switch to landscape.
                        if (curPortrait && !isLandscape)
                            isLandscape = !isLandscape;

                    } else if ((rotation <= 100 && rotation >= 80) || (rotation <= 280 && rotation >= 260)) {
                        // 反正方向
                        if (curPortrait && switchFlag && isLandscape)
                            PolyvScreenUtils.setLandscape(theActivity);

                        if (!curPortrait && isLandscape)
                            isLandscape = !isLandscape;
                    }
                }
            }
        };
    }

    public void enable() {
        eventListener.enable();

    }

    public void disable() {
        eventListener.disable();
    }

    /**
     * 设置是否开启竖屏状态的开关
     *
     * @param switchFlag 是否开启开关
     * @param isLandscape 是否之前设置的模式是横竖屏
     */
    public void toggle(boolean switchFlag, boolean isLandscape) {
        this.switchFlag = switchFlag;
        this.isLandscape = isLandscape;
    }

}
