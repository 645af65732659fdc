/*
 * Logs each MotionEvent passed to onInterceptTouchEvent and hands it to an optional TouchListener.
 * The listener only observes the event and cannot change how it is dispatched.
 */
package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.util.Logger;

public class MyRecyclerView extends RecyclerView {

    private TouchListener touchListener;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        Logger.log("MyRecyclerView", "x  =" + e.getX() + " y =" + e.getY() + " action ="+e.getAction());
        // The listener is optional. With none set, events are only logged.
        if (touchListener != null) {
            touchListener.onInterceptTouchEvent(e);
        }
        return false;// only observes the event, never intercepts it
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * The callback returns void, so a listener cannot take over the gesture.
     */
    public interface TouchListener {
        public void onInterceptTouchEvent(MotionEvent e);

    }
}
