/*
 * Animates a volume display in one of two modes read from styled attributes. Mode maxLevel draws
 * bars that scroll to the right; any other mode draws a base line with 20 overlaid sine waves.
 * setVolume raises the target amplitude. Drawing steps grow the amplitude toward that target and
 * then let it decay to a floor of 10. Each onDraw schedules the next one, so the loop runs until
 * stop() sets the flag; resume() restarts it.
 */
package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calvilix.imi.ktv.attrs.AttrIdTable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
    /**
     * These two values are compared against mode, and only maxLevel (1) selects bar drawing.
     */
    private final int baseLevel = 0;
    private final int maxLevel = 1;

    private int mode;
    private int lineColor = Color.BLACK;
    private int waveColor = Color.BLACK;
    private float lineHeight = 4;
    private int sensitivity = 4;//灵敏度
    private float volumeRange = 100;
    private float phase = 0;

    private Paint linePaint;
    private Paint paint;

    private boolean growing = false;
    private float waveScale = 1;
    private float amplitude = 10;

    private int waveStep = 1;
    private float targetAmplitude = 1;
    /**
     * This is the total rightward shift of the bars. It starts at 50 and grows by 6 on every bar
     * frame.
     */
    private long scrollOffset = 50;

    private List<Rect> bars;
    private float barWidth = 25;
    private float barGap = 5;
    private float barHeight = 4;

    /**
     * A value of 0 means the wave amplitude has never been updated, which forces the first update.
     */
    private long lastUpdateTime = 0;
    private int refreshInterval = 90;

    /**
     * These paths are created only in wave mode and stay null in bar mode, so drawWaves must not
     * run for bar-mode instances.
     */
    List<Path> wavePaths = null;

    private boolean stopped = false;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

    }

    private void drawBaseLine(Canvas canvas) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(lineColor);
            linePaint.setAntiAlias(true);
        }
        canvas.save();
        canvas.drawRect(0f, getHeight() / 2 - lineHeight / 2f, getWidth(), getHeight() / 2 + lineHeight / 2f, linePaint);
        canvas.restore();
    }

    private void drawWaves(Canvas canvas) {
        updateAmplitude();
        if (paint == null) {
            paint = new Paint();
            paint.setColor(waveColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
        }
        canvas.save();
        // d is the vertical center in whole pixels, computed with integer division.
        int d = getHeight() / 2;

        for (int i = 0; i < wavePaths.size(); ++i) {
            wavePaths.get(i).reset();
            wavePaths.get(i).moveTo(getWidth(), getHeight() / 2);
        }

        for (float x = getWidth() - 1; x >= 0; x -= waveStep) {
            // This forms a parabola, 4A·(x/W)·(1-x/W), which is zero at both edges and equals A in
            // the middle. Example: W=400 and A=10 give 10 at x=200 and 7.5 at x=100.
            waveScale = amplitude * 4 * x / getWidth() - amplitude * 4 * x * x / getWidth() / getWidth();
            for (int k = 1; k <= wavePaths.size(); ++k) {
                // x is treated as degrees and converted to radians. Each path is offset by 1.22^k
                // degrees, and everything shifts by the shared phase.
                float y = (waveScale * (float) Math.sin(Math.PI * (x - Math.pow(1.22, k)) / 180 - phase));
                // This reduces to y·(2k-15)/N. With N=20, k=1 scales by -13/20 (inverted), k=8 by
                // 1/20 and k=20 by 25/20, which fans the curves around the center line.
                wavePaths.get(k - 1).lineTo(x, k * 2 * y / wavePaths.size() - y * 15 / wavePaths.size() + d);
            }
        }
        for (int i = 0; i < wavePaths.size(); ++i) {
            // The last path is opaque and the others get 130·i/N alpha. Path 0 gets alpha 0, so
            // the check below skips drawing it.
            paint.setAlpha(i == wavePaths.size() - 1 ? 255 : 130 * i / wavePaths.size());
            if (paint.getAlpha() > 0) {
                canvas.drawPath(wavePaths.get(i), paint);
            }
        }
        canvas.restore();

    }


    private void drawBars(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(waveColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2);
        }

        if (bars == null) {
            bars = new LinkedList<Rect>();
        }

        int w = (int) (barGap + barWidth);

        // With a slot width w of 30, offsets 50, 56, 62 and so on hit the range below 6 only at
        // 62, 92 and similar values, so about one bar is added per slot scrolled. Example at
        // offset 62: left is -25-10-62+2 = -95, which lands at -33 after the translate, just off
        // the left edge. The bar grows by amplitude/2 on each side, except when amplitude sits at
        // the floor of 10.
        if (scrollOffset % w < 6) {
            Rect rect = new Rect((int) (-barWidth - 10 - scrollOffset + scrollOffset % w),
                    (int) (getHeight() / 2 - barHeight / 2f - (amplitude == 10 ? 0 : amplitude / 2f)),
                    (int) (-10 - scrollOffset + scrollOffset % w),
                    (int) (getHeight() / 2 + barHeight / 2f + (amplitude == 10 ? 0 : amplitude / 2f)));
            // Once the list exceeds the number of slots that fit plus 2, the oldest bar is dropped
            // from the front. That bar has already scrolled off the right edge.
            if (bars.size() > getWidth() / (barGap + barWidth) + 2) {
                bars.remove(0);
            }
            bars.add(rect);
        }

        canvas.translate(scrollOffset, 0);
        for (int i = bars.size() - 1; i >= 0; --i) {
            canvas.drawRect(bars.get(i), paint);
        }

        // In bar mode the amplitude changes on every frame, with no time throttling.
        updateFrame();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Indices are positions within AttrIdTable.voiceLineViewAttrs. Bar mode reads only the bar
        // sizes, wave mode reads the line and wave settings and builds the 20 paths, and every
        // other field keeps its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIdTable.voiceLineViewAttrs);
        mode = typedArray.getInt(9, baseLevel);
        waveColor = typedArray.getColor(10, Color.BLACK);
        volumeRange = typedArray.getFloat(2, 100f);
        sensitivity = typedArray.getInt(8, 4);
        if (mode == maxLevel) {
            barWidth = typedArray.getDimension(7, 25);
            barGap = typedArray.getDimension(6, 5);
            barHeight = typedArray.getDimension(5, 4);
        } else {
            lineColor = typedArray.getColor(3, Color.BLACK);
            lineHeight = typedArray.getDimension(4, 4);
            refreshInterval = typedArray.getInt(1, 90);
            waveStep = typedArray.getInt(0, 1);
            wavePaths = new ArrayList<Path>(20);
            for (int i = 0; i < 20; ++i)
                wavePaths.add(new Path());
        }
        typedArray.recycle();
    }

    private void updateAmplitude() {
        // Phase and amplitude advance at most once per refreshInterval ms, 90 by default, even
        // though wave mode redraws continuously.
        if ((lastUpdateTime == 0) || ((System.currentTimeMillis() - lastUpdateTime) > refreshInterval)) {
            lastUpdateTime = System.currentTimeMillis();
            phase += 1.5f;
            // Steps use integer division of the height; a height of 300 gives a step of 10 and a
            // half step of 5. Decay example: 40, then 30, 20, 10, and it stays at 10. With a
            // height under 30 the growth step is 0.
            if (amplitude < targetAmplitude && growing) {
                amplitude += getHeight() / 30;
            } else {
                growing = false;
                if (amplitude <= 10) {
                    amplitude = 10;
                } else {
                    amplitude -= amplitude < (getHeight() / 30) ? (getHeight() / 60) : (getHeight() / 30);
                }
            }
        }
    }

    private void updateFrame() {
        scrollOffset += 6;
        if (amplitude < targetAmplitude && growing) {
            amplitude += getHeight() / 30;
        } else {
            growing = false;
            if (amplitude <= 10) {
                amplitude = 10;
            } else {
                amplitude -= amplitude < (getHeight() / 30) ? (getHeight() / 60) : (getHeight() / 30);
            }
        }
    }

    public void scheduleRedraw() {
        if (mode == maxLevel) {
            // Bar mode paces itself at 35 ms per frame. Wave mode invalidates immediately and
            // relies on updateAmplitude for its pacing.
            postInvalidateDelayed(35);
        } else {
            invalidate();
        }
    }

    public boolean getState() {
        return stopped;
    }

    /**
     * Only a stopped view is restarted. postInvalidate may be called from a non-UI thread.
     */
    public void resume() {
        if (stopped) {
            stopped = false;
            this.postInvalidate();
        }
    }

    /**
     * Dropping the paint and bars means a resumed bar view starts with an empty bar list and a
     * freshly created paint.
     */
    public void stop() {
        stopped = true;
        paint = null;
        bars = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stopped) return;
        if (mode == maxLevel) {
            drawBars(canvas);
        } else {
            drawBaseLine(canvas);
            drawWaves(canvas);
        }
        scheduleRedraw();
    }

    public void setVolume(int volume) {
        // With the defaults, the threshold is 100·4/25 = 16. Example: volume 50 on a 200 px view
        // gives a target of 200·50/2/100 = 50. Volumes at or below the threshold leave the target
        // and the growing flag unchanged.
        if (volume > volumeRange * sensitivity / 25f) {
            growing = true;
            targetAmplitude = getHeight() * volume / 2 / volumeRange;
        }
    }

}
