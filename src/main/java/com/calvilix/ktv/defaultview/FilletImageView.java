/*
 * Draws the image clipped to a rounded rectangle the size of the view, with only the top two
 * corners rounded.
 */
package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FilletImageView extends AppCompatImageView {

    /**
     * Path.addRoundRect reads these as x/y radius pairs in the order top-left, top-right,
     * bottom-right, bottom-left. So the top corners are rounded by 9 px and the bottom corners
     * stay square.
     */
    private float[] cornerRadii = {9, 9, 9, 9, 0, 0, 0, 0};

    public FilletImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilletImageView(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path mPath = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        RectF rect = new RectF(0, 0, w, h);
        mPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);

        // The clip is applied before super.onDraw, so the image itself is clipped. The path is
        // rebuilt from the current size on every draw.
        canvas.clipPath(mPath);

        super.onDraw(canvas);
    }
}
