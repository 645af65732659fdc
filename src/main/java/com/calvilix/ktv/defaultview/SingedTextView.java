/*
 * Inflates a layout containing a NumbersImageView, a label TextView and a count TextView, then
 * exposes setters for them. setBackgrounds sets the image resource and setTextView sets the label.
 * setNumber writes the count into the separate count TextView; it does not update the badge drawn
 * by NumbersImageView.
 */
package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tw.chan.ktv.R;

public class SingedTextView extends LinearLayout {
    private static final String TAG = SingedTextView.class.getSimpleName();

    private NumbersImageView numberImageView = null;
    private TextView singedText = null;
    private TextView songCountView;

    public SingedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated children become direct children of this layout.
        // The findViewById lookups below depend on this inflation having already run.
        LayoutInflater.from(context).inflate(R.layout.layout_sinded_view, this, true);
        numberImageView = findViewById(R.id.numberImageview);
        singedText = findViewById(R.id.txt_singed);
        songCountView = findViewById(R.id.songcountview);
    }

    public void setBackgrounds(int resId) {
        numberImageView.setImageResource(resId);
    }

    public void setNumber(int number) {
        String count = String.valueOf(number);
        // Example: 150 shows "99+". 0 or any negative number hides the view with INVISIBLE, which
        // still keeps its space in the layout.
        if (number > 99) count = "99+";
        songCountView.setVisibility(number < 1 ? INVISIBLE : VISIBLE);
        songCountView.setText(count);
    }

    public void setTextView(String text) {
        singedText.setText(text);
    }


}
