package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class FilletSurfaceView extends SurfaceView {
    public FilletSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilletSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Intersects any existing clip with the 8 px rounded rectangle, and clipping before
     * super.draw applies it to everything the view draws.
     */
    @Override
    public void draw(Canvas canvas) {
        Path mPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        mPath.addRoundRect(rect ,8, 8, Path.Direction.CCW);
        canvas.clipPath(mPath);
        super.draw(canvas);
    }
}
