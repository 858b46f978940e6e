/*
 * Draws a circular countdown: a fixed base circle, an arc whose sweep is the share of
 * countdownTime still left, a dot at the arc's end and the whole seconds left in the centre. Sizes
 * and colours are read once from layout attributes in the constructor. setCountdownTime must come
 * before startCountDownTime, which copies the length into millisLeft and runs a CountDownTimer.
 * Each timer tick updates millisLeft, requests a redraw and reports to the listener, while onDraw
 * only reads millisLeft and countdownTime. One Paint is shared by every drawing step, so each step
 * sets the style, width and colour it needs.
 */
package com.daldevik.verificationcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形倒计时: a base circle, the arc of the time left, a small dot at the arc's end and the
 * seconds left in the centre.
 */
public class CountDownProgress extends View
{
    private final int defaultCircleSolideColor;
    private final int defaultCircleStrokeColor;
    private final float defaultCircleStrokeWidth;
    private final float defaultCircleRadius;
    private final int progressColor;
    private final float progressWidth;
    private final int smallCircleSolideColor;
    private final int smallCircleStrokeColor;
    private final float smallCircleStrokeWidth;
    private final float smallCircleRadius;
    private final int textColor;
    private final float textSize;
    /**
     * Shared by all drawing steps; drawCircle leaves it in STROKE style, and the arc in onDraw
     * relies on that.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private long countdownTime; // 下一次倒计时的时长
    private long millisLeft; // 剩余时间
    /**
     * Set by each startCountDownTime and null until the first one, which is why stopCountDown
     * checks it.
     */
    private CountDownTimer timer;

    public CountDownProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Defaults are given in dp and scaled by density to pixels, e.g. a 40 dp radius is 120 px
        // at density 3.
        float dp = getResources().getDisplayMetrics().density;
        int primary = getResources().getColor(R.color.colorPrimary);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownProgress);
        defaultCircleSolideColor = a.getColor(
                R.styleable.CountDownProgress_default_circle_solide_color, Color.parseColor("#F5F5F5"));
        defaultCircleStrokeColor = a.getColor(
                R.styleable.CountDownProgress_default_circle_stroke_color, Color.parseColor("#BDBDBD"));
        defaultCircleStrokeWidth = a.getDimension(
                R.styleable.CountDownProgress_default_circle_stroke_width, 2 * dp);
        defaultCircleRadius = a.getDimension(R.styleable.CountDownProgress_default_circle_radius,
                40 * dp);
        progressColor = a.getColor(R.styleable.CountDownProgress_progress_color, primary);
        progressWidth = a.getDimension(R.styleable.CountDownProgress_progress_width, 4 * dp);
        smallCircleSolideColor = a.getColor(
                R.styleable.CountDownProgress_small_circle_solide_color, Color.WHITE);
        smallCircleStrokeColor = a.getColor(
                R.styleable.CountDownProgress_small_circle_stroke_color, primary);
        smallCircleStrokeWidth = a.getDimension(
                R.styleable.CountDownProgress_small_circle_stroke_width, 2 * dp);
        smallCircleRadius = a.getDimension(R.styleable.CountDownProgress_small_circle_radius,
                5 * dp);
        textColor = a.getColor(R.styleable.CountDownProgress_text_color, primary);
        textSize = a.getDimension(R.styleable.CountDownProgress_text_size, 18 * dp);
        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        a.recycle();
    }

    /** The length of the next countdown, in milliseconds. */
    public void setCountdownTime(long countdownTime)
    {
        this.countdownTime = countdownTime;
    }

    /** Starts the countdown, ticking once a second. */
    public void startCountDownTime(final OnCountdownFinishListener listener)
    {
        // Starts full so a draw before the first tick shows the whole circle.
        millisLeft = countdownTime;
        // The 1000 ms interval moves the arc and the seconds text in roughly one-second steps;
        // CountDownTimer posts its callbacks to the Looper of the thread that starts it, which
        // must be the UI thread for invalidate here.
        timer = new CountDownTimer(countdownTime, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                millisLeft = millisUntilFinished;
                invalidate();
                // The listener must not be null, since it is called on every tick after the redraw
                // is requested.
                listener.timerStart(millisUntilFinished);
            }

            @Override
            public void onFinish()
            {
                // Set to 0 outright because the last tick usually leaves some hundreds of ms; this
                // empties the arc and shows 0s.
                millisLeft = 0;
                invalidate();
                listener.countdownFinished();
            }
        }.start();
    }

    /** Cancels the countdown: no tick or finish follows. */
    public void stopCountDown()
    {
        // Does nothing if no countdown was started; after a cancel, millisLeft keeps its last tick
        // value, so the view stays frozen there.
        if (timer != null)
        {
            timer.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 底圆
        drawCircle(canvas, cx, cy, defaultCircleRadius, defaultCircleSolideColor,
                defaultCircleStrokeColor, defaultCircleStrokeWidth);
        // 剩余时间的弧线, clockwise from the top
        float sweep = countdownTime > 0 ? 360f * millisLeft / countdownTime : 0;
        // The sweep is the share of time left: 75000 of 300000 ms gives 90 degrees, and a
        // countdownTime of 0 gives 0 instead of dividing by zero. The bounds are the base circle's
        // own square, so the arc runs along its outline.
        arcBounds.set(cx - defaultCircleRadius, cy - defaultCircleRadius, cx + defaultCircleRadius,
                cy + defaultCircleRadius);
        paint.setStrokeWidth(progressWidth);
        paint.setColor(progressColor);
        // The style is still STROKE from drawCircle and useCenter is false, so this draws an open
        // stroked arc; -90 starts it at 12 o'clock and a positive sweep runs clockwise.
        canvas.drawArc(arcBounds, -90, sweep, false, paint);
        // 弧线末端的小点
        double angle = Math.toRadians(sweep - 90);
        // The dot angle is sweep - 90 in canvas coordinates where y grows downward: a sweep of 90
        // gives angle 0, so dotX = cx + r and dotY = cy, the arc's 3 o'clock end; a sweep of 0
        // puts the dot at the top.
        float dotX = cx + (float) (defaultCircleRadius * Math.cos(angle));
        float dotY = cy + (float) (defaultCircleRadius * Math.sin(angle));
        drawCircle(canvas, dotX, dotY, smallCircleRadius, smallCircleSolideColor,
                smallCircleStrokeColor, smallCircleStrokeWidth);
        // 中间的剩余秒数
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Metrics are read after setTextSize so they match the drawn size; the baseline cy -
        // (ascent + descent) / 2 centres the glyphs, e.g. ascent -20 and descent 5 put it at cy +
        // 7.5.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Adding 999 before dividing rounds partial seconds up: 1500 ms shows 2s, 1000 ms shows 1s
        // and 0 ms shows 0s.
        canvas.drawText((millisLeft + 999) / 1000 + "s", cx,
                cy - (metrics.ascent + metrics.descent) / 2, paint);
    }

    /**
     * Fills and then strokes the same circle, leaving the paint in STROKE style with this stroke
     * width for whatever draws next.
     */
    private void drawCircle(Canvas canvas, float x, float y, float radius, int solideColor,
            int strokeColor, float strokeWidth)
    {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(solideColor);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * timerStart is called on each tick with the ms left, and countdownFinished once when the
     * timer runs out without being cancelled.
     */
    public interface OnCountdownFinishListener
    {
        void countdownFinished();

        void timerStart(long millisUntilFinished);
    }
}
