package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A key whose placeholder art is a plain shape, with its word (the string resource of android:text) drawn over
 * the shape, so the word shows and hides with the key (the code hides some keys, e.g. the search box's delete
 * key). A word wider than the key is drawn smaller.
 */
public class WordImageView extends AppCompatImageView {

    private final int textResId;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // read when drawn, so the word follows a change of the app's language
        String word = getResources().getString(textResId);
        float room = getWidth() - 4 * getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextSize(paint.getTextSize() * Math.min(1, room / paint.measureText(word)));
        canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
