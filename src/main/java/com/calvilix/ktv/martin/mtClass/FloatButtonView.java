/*
 * Draws a floating button from one of two bitmap resources chosen by a status code. The bitmap's
 * size, read once in the constructor, becomes both the measured view size and the source and
 * target rectangles. Before Lollipop, a filled square with a white circle outline is drawn instead
 * of the bitmap.
 */
package com.calvilix.ktv.martin.mtClass;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import com.tw.chan.ktv.R;

public class FloatButtonView extends View {
    public int height = 50;
    public int width = 50;
    public int size = 40;
    private Paint paint = new Paint();

    private Bitmap bitmap;
    private Resources resources = this.getResources();
    private int bitmapWidth;
    private int bitmapHeight;
    private Rect srcRect;
    private Rect dstRect;

    public FloatButtonView(Context context, int status) {

        super(context);
        loadBitmap(status);
    }

    /**
     * Status 0 picks floatbutton1 and any other value picks floatbutton3; the cast needs the
     * drawable to be a BitmapDrawable.
     */
    private void loadBitmap(int status) {
        if (status == 0) {
            bitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.floatbutton1)).getBitmap();
        } else {
            bitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.floatbutton3)).getBitmap();
        }
        bitmapWidth = bitmap.getWidth();
        height = bitmapHeight = bitmap.getHeight();
        width = bitmapWidth;
        srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        // The target is 4 px smaller in each direction, so the whole bitmap is scaled into the
        // top-left corner, e.g. 60x60 drawn into 56x56.
        dstRect = new Rect(0, 0, bitmapWidth - 4, bitmapHeight - 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(this.getResources().getColor(R.color.state_one));

        // Older versions draw a size-by-size square in the state_one colour and a white ring
        // centred at size/2 with radius width/4, e.g. 15 px for a 60 px wide bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        } else {
            //绘制矩形
            canvas.drawRect(0, 0, size, size, paint);
            //设置为空心样式
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            //绘制空心圆
            canvas.drawCircle(size / 2, size / 2, (float) (width * 1.0 / 4), paint);
        }
    }

    //按位图尺寸设置视图大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever super measured, so the view always takes the bitmap size regardless
        // of the parent's specs.
        this.setMeasuredDimension(width, height);
    }
}
