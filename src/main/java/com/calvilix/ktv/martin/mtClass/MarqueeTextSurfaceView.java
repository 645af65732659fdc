/*
 * Scrolls one line of text from right to left across a transparent SurfaceView on a background
 * thread. init must come first, because setText measures with the paint it creates; then come
 * setText and startScroll. Each DrawThread pass clears the surface and draws the text shifted by
 * speed pixels, then sleeps 30 ms, until the text has passed the left edge. The view's running
 * flag gates both new scrolls and the draw loop. init, start and surfaceCreated set it, and
 * surfaceDestroyed and stopScroll clear it.
 */
package com.calvilix.ktv.martin.mtClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvilix.ktv.util.Logger;

public class MarqueeTextSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = MarqueeTextSurfaceView.class.getSimpleName();

    private DrawThread drawThread;
    private SurfaceHolder holder;

    private String text = "";   //滚动的文字

    private boolean running = false;
    private float textWidth = 0;
    private float viewWidth = 880;         //装载滚动文字的SurfaceView宽度
    private float scrollX = 0;
    private float textHeight = 0;
    private float startX = 0;               //开始滚动的X坐标
    private float scrollLimit = 0;          //滚动的极限X坐标
    private int speed = 10;

    private Paint paint = null;

    public boolean scrolling = false;

    public MarqueeTextSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //获取文字高度
    private static float getTextHeight(Paint mPaint) {
        // The bounds of one CJK glyph give the height used as the drawText baseline, which puts
        // glyph tops at about the view's top edge.
        Rect rect = new Rect();
        String testText = "这";
        mPaint.getTextBounds(testText, 0, testText.length(), rect);

        return rect.height();
    }

    private void drawFrame(Canvas canvas) {
        if (canvas == null) return;
        // scrollX grows by speed each frame, and the text is drawn at startX - scrollX.
        scrollX += speed;
        // Example with viewWidth 880, textWidth 200 and speed 10: the first frame draws at x 870,
        // and the limit 1280 is reached at x -200, fully off the left edge, after 108 frames.
        if (scrollX >= scrollLimit) {
            // 防止滚动越界
            scrollX = textWidth;
            scrolling = false;
            stopScroll();
        }

        // CLEAR mode erases the previous frame to transparent before the text is drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);  //清屏
        canvas.drawText(text, 0, text.length(), startX - scrollX, textHeight, paint);
    }

    // sp转成px
    private static float spToPx(Context context, Float sp) {
        // Example: 20 sp at a scaled density of 1.5 gives 30 px.
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (sp * scaledDensity);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Sets the surface buffer to the size just reported.
        holder.setFixedSize(width, height);
    }

    // 绘制线程
    class DrawThread extends Thread {

        private SurfaceHolder holder;

        public boolean running = true;

        public DrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            Canvas canvas = null;
            // Both the thread's own flag and the view's flag must stay true; stopScroll and
            // surfaceDestroyed clear the view's flag.
            while (running && MarqueeTextSurfaceView.this.running) {
                try {
                    // 获取画布
                    canvas = holder.lockCanvas();
                    drawFrame(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        // 释放画布
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 循环结束后再绘制一帧
            try {
                // 获取画布
                canvas = holder.lockCanvas();
                // One extra frame is drawn after the loop, and it advances scrollX by speed once
                // more.
                drawFrame(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public void start() {
        running = true;
    }

    // 初始化配置
    public void init(int textColor, float textSize, float textWidth) {
        // The third argument sets the visible width used for the scroll start and limit; it is not
        // a text measurement.
        this.viewWidth = textWidth;
        Logger.log(TAG, "width:" + viewWidth);
        // Keeping the surface on top with a TRANSPARENT format lets the views beneath show through
        // around the text.
        this.setZOrderOnTop(true);
        holder = this.getHolder();
        holder.addCallback(this);
        drawThread = new DrawThread(holder);
        holder.setFormat(PixelFormat.TRANSPARENT);   //SurfaceView背景透明
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(spToPx(getContext(), textSize));// 设置字体大小（用到了sp转px）
        paint.setColor(getResources().getColor(textColor));// 设置画笔颜色
        textHeight = getTextHeight(paint);
        start();
    }

    public void startScroll() {
        // After stopScroll, the view's running flag is false, so no scroll starts until start,
        // init or surfaceCreated sets it again.
        if (!running) {
            return;
        }
        // A finished Thread cannot be restarted, so a new DrawThread is made; while one is still
        // alive, the call does nothing.
        if (!drawThread.isAlive()) {
            drawThread = new DrawThread(holder);
            scrolling = true;
            drawThread.start();
        }
    }

    public void stopScroll() {
        drawThread.running = false;
        running = false;
        scrolling = false;
    }

    //设置文字滚动的速度（像素/30ms）
    public void setSpeed(int speed) {
        // Pixels moved per frame; frames come about 30 ms apart plus drawing time.
        this.speed = speed;
    }

    public void setText(String text) {
        this.text = text;
        // Example: with viewWidth 880 and text 200 px wide, the limit is 1280, scrollX starts at
        // 200 and startX at 1080, so the text starts just off the right edge.
        textWidth = paint.measureText(text);
        scrollLimit = viewWidth + 2 * textWidth;
        scrollX = textWidth;
        startX = textWidth + viewWidth;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }
}
