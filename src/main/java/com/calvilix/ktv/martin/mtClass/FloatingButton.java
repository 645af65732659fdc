/*
 * Shows a draggable overlay button above other apps and turns taps on it into system actions.
 * showFloatView adds a view of one of two types to the window manager. A tap on the collapsed type
 * 0 swaps in the expanded type 1, whose regions send a back key, change music volume or force-stop
 * packages. Touch handling reuses one layoutParams across views, so the button keeps its position
 * across swaps, and the armed flag links the touch listener to the click listener.
 */
package com.calvilix.ktv.martin.mtClass;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FloatingButton {

    /**
     * The first context passed to getInstance is kept for the life of the process; later calls
     * reuse it.
     */
    public static FloatingButton instance;
    FloatButtonView floatView;
    private WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    AudioManager audioManager;
    ActivityManager activityManager;
    Context context;
    boolean moved = false;
    /**
     * Set when the top region of the expanded view is tapped so the click that follows sends a
     * back key; cleared by the other regions and by collapsing.
     */
    boolean armed = false;

    Method forceStopMethod = null;

    /**
     * Runs on the looper of the thread that first calls getInstance. Message 1 sends back, 2 and 3
     * lower and raise music volume with the system volume UI, 4 to 7 force-stop packages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    break;
                case 2:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;
                case 3:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;
                case 4:
                    try {
                        // forceStopPackage is not public API, so it is looked up by reflection on
                        // each message; if it is missing or the call is refused, the error is
                        // printed and later messages still run.
                        forceStopMethod = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
                        try {
                            forceStopMethod.invoke(activityManager, "app.rvx.android.youtube");
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        forceStopMethod = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
                        try {
                            forceStopMethod.invoke(activityManager, "com.vanced.android.youtube");
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        forceStopMethod = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
                        try {
                            // Each entry of KtvHelper.cacheDirs is passed as a package name; the
                            // first failing call ends the loop.
                            for (int i = 0; i < KtvHelper.cacheDirs.size(); i ++) forceStopMethod.invoke(activityManager, KtvHelper.cacheDirs.get(i));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        forceStopMethod = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
                        try {
                            // KtvHelper.searchQuery is passed as the package name to stop.
                            forceStopMethod.invoke(activityManager, KtvHelper.searchQuery);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private FloatingButton(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Not synchronized, so calls must come from one thread to keep a single instance.
     */
    public static FloatingButton getInstance(Context context){
        if (instance == null) {
            instance = new FloatingButton(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return windowManager.getDefaultDisplay().getWidth();
    }

    /**
     * removeView throws when floatView is not attached; unlike showFloatView, this method does not
     * catch that.
     */
    public void removeFloatView() {
        windowManager.removeView(floatView);
    }

    public void showFloatView(final int type) {
        try {
            // On the first call floatView is null and removal throws; the exception is printed and
            // ignored so the new view can still be added.
            windowManager.removeView(floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        floatView = new FloatButtonView(context, type);
        // Layout params are built once and reused, so the size of the first view shown and the
        // dragged position carry over to every later view.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = floatView.width;
            layoutParams.height = floatView.height;

            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            // Starts at the left edge, halfway down the screen; e.g. a 1080-pixel-high display
            // gives y = 540.
            layoutParams.y = (int)(windowManager.getDefaultDisplay().getHeight() / 2f);

            // Not focusable and not touch-modal, so key input and touches outside the button still
            // reach the app underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = 1;
            // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for windows drawn over other
            // apps; earlier versions use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        windowManager.addView(floatView, layoutParams);

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires only when onTouch returned false on a release without a drag. The back key
                // is sent from a new thread because Instrumentation's sync key methods cannot run
                // on the main thread.
                if (type == 1 && armed) {
                    Thread t = new Thread() {
                        public void run() {
                            new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        }
                    };
                    t.start();
                }
            }
        });

        floatView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        floatView.setOnTouchListener(new View.OnTouchListener() {
            float lastX, lastY, downX, downY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Raw coordinates are screen-relative, so dragging is measured independently of
                // the window that is itself moving.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastX = motionEvent.getRawX();
                        lastY = motionEvent.getRawY();
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                    } break;
                    case MotionEvent.ACTION_MOVE: {
                        float dx = motionEvent.getRawX() - lastX;
                        float dy = motionEvent.getRawY() - lastY;
                        // Adds the finger's movement since the last event to the window offset;
                        // lastX and lastY are then reset so each move applies only its own delta.
                        layoutParams.x += dx;
                        layoutParams.y += dy;
                        windowManager.updateViewLayout(floatView, layoutParams);
                        lastX = motionEvent.getRawX();
                        lastY = motionEvent.getRawY();
                        moved = true;
                    } break;
                    case MotionEvent.ACTION_UP: {
                        float xDistance = motionEvent.getRawX(),
                            yDistance = motionEvent.getRawY();
                        // Snap the button to the nearest screen edge
                        int distance = (xDistance < (getScreenWidth() / 2)) ? 0 : (getScreenWidth() - floatView.width);
                        // Release in the left half of the screen gives x = 0, otherwise screen
                        // width minus button width; e.g. screen 1080, button 200, release at 700
                        // gives 880.
                        layoutParams.x = distance;
                        windowManager.updateViewLayout(floatView, layoutParams);
                        // More than 6 pixels from the press in either direction counts as a drag;
                        // returning true consumes the release, so no click fires.
                        if (Math.abs(xDistance - downX) > 6 || Math.abs(yDistance - downY) > 6) return true;
                        else if (type == 0) {
                            // A tap on the collapsed view replaces it with the expanded type 1
                            // view at the same position.
                            armed = false;
                            removeFloatView();
                            showFloatView(1);
                            return false;
                        } else {
                            // View-local coordinates pick the region of the expanded view: top
                            // middle arms the back key, left lowers volume, right raises it,
                            // bottom middle force-stops packages. Each matched region breaks out
                            // of the switch, so the expanded view stays up.
                            float x = motionEvent.getX(), y = motionEvent.getY();
                            if (x > 80f && x < 120f && y>10f && y < 48f) {
                                // Returning false afterwards lets the click listener run with
                                // armed set, which sends the back key.
                                armed = true;
                                break;
                            }
                            if (x > 11f && x < 50f && y > 80f && y < 120f) {
                                armed = false;
                                handler.sendEmptyMessage(2);
                                break;
                            } else if (x > 150f && x < 188f && y > 80f && y < 120f) {
                                armed = false;
                                handler.sendEmptyMessage(3);
                                break;
                            } else if (x > 80f && x < 120f && y > 150f && y < 188f) {
                                armed = false;
                                // Messages queue in this order, so the two fixed packages are
                                // stopped first, then searchQuery, then the cacheDirs entries.
                                handler.sendEmptyMessage(4);
                                handler.sendEmptyMessage(5);
                                handler.sendEmptyMessage(7);
                                handler.sendEmptyMessage(6);
                                break;
                            }
                        }
                        // Reached only when no region matched: the tap disarms and collapses the
                        // button back to type 0.
                        armed = false;
                        removeFloatView();
                        showFloatView(0);
                    } break;

                }
                return false;
            }
        });
    }
}
