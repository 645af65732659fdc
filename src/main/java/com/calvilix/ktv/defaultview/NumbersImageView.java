/*
 * Draws a red circular badge with a white count near the top-right corner of the image, but only
 * when number is positive. setNumber stores the count and invalidates the view, which triggers the
 * badge drawing in onDraw. Counts of 99 or more are shown as "99".
 */
package com.calvilix.ktv.defaultview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvilix.ktv.util.Logger;

@SuppressLint("AppCompatCustomView")
public class NumbersImageView extends ImageView {

    private int number = 0;
    private float circleRadius;
    private float textSize;
    private int paddingRight;
    private int paddingTop;
    private static final String TAG = NumbersImageView.class.getSimpleName();

    public NumbersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number > 0){
            circleRadius = 12;
            // With radius 12, counts 1 to 9 use text size 17 and larger counts use 12, giving
            // single digits a bigger glyph.
            textSize = number < 10 ? circleRadius + 5 : circleRadius;

            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(0xff, 0x44, 0x44));
            paint.setStyle(Paint.Style.FILL);
            Logger.log(TAG,"x =" +  (getWidth()  - circleRadius - paddingRight/2) +"  y =" + (circleRadius + paddingTop / 2) );
            // The padding halves use integer division. Example: width 100 and both paddings 10
            // give a center x of 100-12-5+5 = 88 and a center y of 12+5-5 = 12. This is 5 px right
            // of and 5 px above the logged point.
            canvas.drawCircle(getWidth()  - circleRadius - paddingRight/2 + 5,  circleRadius + paddingTop / 2 -5, circleRadius, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            String text = number + "";
            if (number >= 99){
                text = 99 + "";
            }
            // Single digits shift left by a quarter of the text size and two digits by half, to
            // roughly center them. With width 100 and right padding 10, one digit starts at x =
            // 100-12-4.25-5 = 78.75 and two digits at x = 100-12-6-5 = 77.
            if (number < 10) {
                canvas.drawText(text, getWidth() - circleRadius - textSize / 4 - paddingRight/2, circleRadius  + textSize / 3 + paddingTop / 2 + 12, paint);
            }else{
                canvas.drawText(text, getWidth() - circleRadius - textSize / 2 - paddingRight/2, circleRadius  + textSize / 3 + paddingTop / 2 + 12, paint);
            }
        }
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }
}
