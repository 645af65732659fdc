/*
 * Keeps track of which string resource or string-array entry supplied the text, and which resource
 * supplied the hint, so reLoadLanguage can resolve them again from the current resources after a
 * language change. The constructor parses the android:text and android:hint attribute values into
 * resource ids. Each setter records where its new text came from. setTextWithString clears the
 * saved ids, so a literal string is not overwritten on reload.
 */
package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calvilix.ktv.util.NumberParser;
import com.calvilix.ktv.view.impl.ILanguageChangableView;

public class AppTextView extends AppCompatTextView implements ILanguageChangableView {

    private int textResId;
    private int textArrayResId;
    private int textArrayIndex;
    private int hintResId;

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }


    /**
     * For a resource reference, the raw attribute value is a one-character prefix followed by the
     * decimal id. The code drops that first character and parses the rest with NumberParser. The
     * length check of at least 2 makes sure something is left to parse.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            if (text != null && text.length() >= 2) {
                this.textResId = NumberParser.parseInt(text.substring(1, text.length()));
            }

            String hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
            if (hint != null && hint.length() >= 2) {
                this.hintResId = NumberParser.parseInt(hint.substring(1, hint.length()));
            }
        }
    }


    @Override
    public void reLoadLanguage() {
        // textResId is checked before the array, and the hint is handled separately. Any failure,
        // such as an array index out of range, is printed, and the view keeps whatever text it
        // already shows.
        try {
            if (textResId > 0) {
                this.setText(textResId);
            } else if (textArrayResId > 0) {
                String[] strings = getContext().getResources().getStringArray(textArrayResId);
                this.setText(strings[textArrayIndex]);
            }

            if (hintResId > 0) {
                this.setHint(hintResId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTextByArrayAndIndex(int arrayid, int index) {
        // Resetting textResId is required because reLoadLanguage checks it first. A leftover id
        // would replace the array entry on the next reload.
        this.textResId = 0;
        this.textArrayResId = arrayid;
        this.textArrayIndex = index;
        String[] strings = getContext().getResources().getStringArray(arrayid);
        this.setText(strings[index]);
    }

    @Override
    public void setTextById(int id) {
        this.textResId = id;
        this.setText(id);
    }

    @Override
    public void setTextWithString(String text) {
        this.textResId = 0;
        this.textArrayResId = 0;
        this.setText(text);
    }


}
