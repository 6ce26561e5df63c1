/*
 * Clips drawing to a circle centred in the view, with a radius of half the shorter side; image
 * loading is inherited unchanged.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A CustomizeImageView drawn as a circle.
 */
public class RoundCustomizeImageView extends CustomizeImageView {

    private final Path mClip = new Path();

    public RoundCustomizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImageToSrc(String uri) {
        loadImage(uri);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // A 120 by 80 view gives centre (60, 40) and radius 40. The path is rebuilt on every draw,
        // so size changes take effect.
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mClip);
        super.onDraw(canvas);
    }
}
