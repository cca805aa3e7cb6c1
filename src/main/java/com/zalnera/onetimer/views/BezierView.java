/*
 * Fills the region between the top of the view and a cubic Bezier curve. The curve runs from the
 * left edge, pHeight below the top, up to the top at screen width. A looping ValueAnimator moves
 * mOffset, which swings the two control points up and down. setPHeight supplies the curve's
 * height, control offsets, mirror direction and cycle length, and must come before startAnimation,
 * because the animator captures amplitude and duration when it is built. pause, resume and stop
 * act on the current animator and do nothing before the first start.
 */
package com.zalnera.onetimer.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.zalnera.onetimer.activity.OneTimerApplication;

public class BezierView extends View {
    Path mWavePath;
    private int mOffset;
    /**
     * Horizontal span of the curve, taken from the screen width rather than from the view's size.
     */
    private int mWaveLength;
    /**
     * Range of mOffset in pixels, equal to pHeight after dp2px.
     */
    private int mWaveAmplitude;
    private Paint mWavePaint;
    private int waveColor = 0x1affffff;
    private ValueAnimator valueAnimator;
    /**
     * These values are in dp: the height of the curve's left end, and how far above it each
     * control point's resting height sits.
     */
    private int pHeight = 160;
    private int pYOffset1 = 100;
    private int pYOffset2 = 10;
    /**
     * Swaps which control point gets the y1 motion and which gets the y2 motion.
     */
    private boolean up = false;
    private int duration = 4 * 1000;

    public BezierView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        initPaint();
    }

    /**
     * This constructor also runs init and initPaint, so mWavePath and mWavePaint are ready for
     * drawing.
     */
    public BezierView(Context context) {
        super(context);
        init();
        initPaint();
    }

    private void initPaint() {
        mWavePath = new Path();
        mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePaint.setColor(waveColor);
        mWavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWavePaint.setAntiAlias(true);
    }

    private void initAnimation() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Animates from 0 to mWaveAmplitude each cycle, then restarts from 0; drawPath mirrors the
        // second half so the jump back is seamless.
        valueAnimator = ValueAnimator.ofInt(0, mWaveAmplitude);
        valueAnimator.setDuration(duration);
        // Each call cancels the previous animator before creating a new one, so stopAnimation
        // reaches the one that runs.
        valueAnimator.setStartDelay(300);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, which are unboxed here.
                mOffset = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    private void init() {
        // setPHeight runs this again so the amplitude follows the new pHeight.
        mWaveAmplitude = dp2px(pHeight);
        mWaveLength = OneTimerApplication.screenWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPath(canvas);
    }

    private void drawPath(Canvas canvas) {
        mWavePath.reset();
        mWavePath.moveTo(0, dp2px(pHeight));
        // During the first half of the cycle, y1 moves down and y2 moves up.
        int y1 = dp2px(pHeight - pYOffset1) + mOffset;
        int y2 = dp2px(pHeight - pYOffset2) - mOffset;
        if (mOffset >= mWaveAmplitude / 2) {// 返回时，下一个周期的Y值
            // Mirrored second half, with A as mWaveAmplitude: at mOffset A/4 and at 3A/4, y1 is
            // the base plus A/4 both times, and at A it is back to its starting value.
            y1 = dp2px(pHeight - pYOffset1) - mOffset + mWaveAmplitude;
            y2 = dp2px(pHeight - pYOffset2) + mOffset - mWaveAmplitude;
        }
        if (up) {
            // Both curves end at the top at mWaveLength; up only swaps the control heights.
            mWavePath.cubicTo(mWaveLength / 4, y2, mWaveLength * 3 / 4, y1, mWaveLength, 0);
        } else {
            mWavePath.cubicTo(mWaveLength / 4, y1, mWaveLength * 3 / 4, y2, mWaveLength, 0);
        }
        mWavePath.lineTo(mWaveLength, 0);
        // The lines back along the top close the shape, so FILL_AND_STROKE fills the area above
        // the curve.
        mWavePath.lineTo(0, 0);
        mWavePath.close();
        canvas.drawPath(mWavePath, mWavePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected int dp2px(int dpVal) {
        // The result is truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    /**
     * Starts a fresh cycle from offset 0 after the 300 ms start delay.
     */
    public void startAnimation() {
        initAnimation();
    }

    public void stopAnimation() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    public void pauseAnimation() {
        if (valueAnimator != null) {
            // pause and resume keep mOffset where it stopped.
            valueAnimator.pause();
        }
    }

    public void resumeAnimation() {
        if (valueAnimator != null) {
            valueAnimator.resume();
        }
    }

    public void setPHeight(int pHeight, int pYOffset1, int pYOffset2, boolean up, int duration) {
        this.pHeight = pHeight;
        this.pYOffset1 = pYOffset1;
        this.pYOffset2 = pYOffset2;
        this.up = up;
        this.duration = duration;
        // Only mWaveAmplitude and mWaveLength are recomputed. A running animator keeps its old
        // range and duration until startAnimation builds a new one.
        init();
    }

}
