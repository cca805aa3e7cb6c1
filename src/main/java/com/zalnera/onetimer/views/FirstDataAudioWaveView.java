/*
 * Draws an audio level strip like AudioWaveView, but keeps only the first non-empty sample list it
 * receives, while later addData calls still move the playback marker. Each sample becomes a light
 * bar above a baseline and a darker half-height bar below it. When the strip exceeds the space it
 * may use, leading bars are skipped around the marker. With no samples, waveAnim clears the list
 * and starts an endless animator that advances deltax for five idle bars. Incoming data does not
 * stop that animator; only detaching or another waveAnim call does.
 */
package com.zalnera.onetimer.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.activity.OneTimerApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Has the (Context, AttributeSet) constructor that layout inflation uses.
 */
public class FirstDataAudioWaveView extends View {
    private Context mContext;
    private float barLeft, barTop, barRight, barBottom;
    private int barWidth = 3, barMaxHeight = 45, barGap = 1;
    private int bottomY = 90;
    /**
     * Starts empty, so the first addData call is accepted.
     */
    private List<Double> data = new ArrayList<>();
    private Paint mPaint;
    /**
     * frame is compared against fractions between 0 and 1; deltax counts animator updates.
     */
    private float frame, deltax = 1;
    private int total_ww;
    private int total_lw;
    private float removeX;
    private int radiu = 2;
    private int show_cnt = 0;
    private float waveAmplitude = 8;
    /**
     * Half of total_lw as a fraction of total_ww, marking where scrolling starts and, at 1 -
     * hrate, where it stops.
     */
    private float hrate;
    private ValueAnimator waveAnimator;

    public FirstDataAudioWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Screen width less 80 units after c_2.dpToPx; this width does not follow later size
        // changes.
        total_lw = (OneTimerApplication.screenWidth - c_2.dpToPx(mContext, 80));
    }

    /**
     * A list passed while data is null or empty is kept by reference. Later lists are ignored
     * until waveAnim clears it, but frame always updates, so the marker keeps moving across the
     * first list's bars.
     */
    public void addData(List<Double> data, float frame) {
        // Only the first non-empty data set is kept
        if (this.data == null || this.data.size() <= 0) {
            this.data = data;
        }
        this.frame = frame;

        postInvalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animator whether or not data is present; with data, the updates just redraw
        // the data branch.
        if (waveAnimator != null && !waveAnimator.isStarted()) {
            waveAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveAnimator != null) {
            // cancel keeps the reference for the next attach.
            waveAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data != null && data.size() > 0) {
            // Four units per sample plus one, converted by c_2.dpToPx; 100 samples give 401.
            total_ww = c_2.dpToPx(mContext, 1 + data.size() * (barWidth + barGap));
            show_cnt = 0;
            // When the bars are wider than the view, skip leading bars according to the playback position
            if (total_ww > total_lw) {
                // This is the integer half of total_lw over total_ww: total_lw 800 and total_ww
                // 3200 give 0.125.
                hrate = (float) (total_lw / 2) / total_ww;
                if (frame >= hrate) {
                    if (frame >= 1f - hrate) {
                        // At or past 1 - hrate, the skip count stays at its value for 1 - hrate.
                        show_cnt = (int) (total_ww * (1f - hrate) / (radiu * c_2.dpToPx(mContext, 4)));
                    } else {
                        // The skipped count is the scrolled part of total_ww divided by radiu *
                        // c_2.dpToPx(mContext, 4), truncated.
                        show_cnt = (int) (total_ww * (frame) / (radiu * c_2.dpToPx(mContext, 4)));
                    }
                }
            }
            mPaint = new Paint();
            for (int i = show_cnt; i < data.size(); i++) {
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_light));
                // Slot k = i - show_cnt begins at 2 + 4k, giving 2, 6, 10 and so on.
                barLeft = 1 + (i - show_cnt) * barWidth + (i - show_cnt + 1) * barGap;
                if (barLeft > total_lw) {
                    // When a slot's left edge passes total_lw, drawing stops and barRight is set
                    // from the last sample's slot, so the marker scale covers every sample from
                    // show_cnt onward.
                    barLeft = 1 + (data.size() - 1 - show_cnt) * barWidth + (data.size() - 1 - show_cnt + 1) * barGap;
                    barRight = barLeft + barWidth;
                    break;
                }
                barRight = barLeft + barWidth;
                // A value of 1 gives top 0 and a value of 0 gives top 45; the 16 added when
                // drawing moves the bars down.
                barTop = barMaxHeight - barMaxHeight * Float.valueOf(data.get(i).toString());
                barBottom = barMaxHeight;
                canvas.drawRect(c_2.dpToPx(mContext, barLeft), c_2.dpToPx(mContext, barTop + 16), c_2.dpToPx(mContext, barRight), c_2.dpToPx(mContext, barBottom + 16), mPaint);

                mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_deep));
                // The lower bar extends down from 61 by half the sample's height, so a value of
                // 0.4 spans 61 to 70.
                canvas.drawRect(c_2.dpToPx(mContext, barLeft), c_2.dpToPx(mContext, barBottom + 16 + Float.valueOf(data.get(i).toString()) * barMaxHeight / 2), c_2.dpToPx(mContext, barRight), c_2.dpToPx(mContext, barBottom + 16), mPaint);
            }

            // At frame 0 or below, the marker sits at radiu.
            if (frame > 0) {
                if (total_ww > total_lw) {
                    if (frame < hrate) {
                        // Example: barRight 201 and frame 0.25 give 50.25.
                        removeX = barRight * frame;
                    } else if (frame >= hrate && frame < 1f - hrate) {
                        // Fixed at the middle while the bars scroll past it.
                        removeX = (c_2.pxToDp(mContext, total_lw) / 2);
                    } else if (frame >= 1f - hrate) {
                        // Then the marker advances past the middle by the strip width, after
                        // c_2.pxToDp, times how far frame is beyond 1 - hrate.
                        removeX = (c_2.pxToDp(mContext, total_lw) / 2) + (c_2.pxToDp(mContext, total_ww) * (frame - (1f - hrate)));
                    }
                } else {
                    removeX = barRight * frame;
                }
            } else {
                removeX = radiu;
            }
            // removeX never drops below radiu.
            if (removeX < radiu) {
                removeX = radiu;
            }
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_light));
            mPaint.setStrokeWidth(1);
            // The x end, total_lw, is not run through c_2.dpToPx.
            canvas.drawLine(c_2.dpToPx(mContext, radiu), c_2.dpToPx(mContext, barMaxHeight + 16), total_lw, c_2.dpToPx(mContext, barMaxHeight + 16), mPaint);
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_text6));
            mPaint.setStrokeWidth(1);
            // Marker: a line from the top to bottomY, with dots of radius radiu at both ends.
            canvas.drawLine(c_2.dpToPx(mContext, removeX), 0, c_2.dpToPx(mContext, removeX), c_2.dpToPx(mContext, bottomY), mPaint);
            canvas.drawCircle(c_2.dpToPx(mContext, removeX), c_2.dpToPx(mContext, bottomY), c_2.dpToPx(mContext, radiu), mPaint);
            canvas.drawCircle(c_2.dpToPx(mContext, removeX), c_2.dpToPx(mContext, radiu), c_2.dpToPx(mContext, radiu), mPaint);
        } else {
            // No data: draw five animated bars in the middle
            removeX = radiu;
            mPaint = new Paint();
            mPaint.setAlpha(255);
            // sp centres the 19-unit group of five bars on half of total_lw after c_2.pxToDp.
            int sp = (c_2.pxToDp(mContext, total_lw) / 2) - 10;
            for (int i = 0; i < 5; i++) {
                barLeft = sp + i * (barWidth + barGap);
                barRight = barLeft + barWidth;
                // 0.05235987755982988 = π / 60
                float waveHeight = 5 + (float) Math.abs(Math.sin((deltax * 0.05235987755982988) + (barWidth + barGap) * i) * waveAmplitude);
                // Centred on barMaxHeight without the 16 offset, so the idle bars float above the
                // baseline.
                barTop = barMaxHeight + (waveHeight / 2);
                barBottom = barMaxHeight - (waveHeight / 2);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_light));
                canvas.drawRect(c_2.dpToPx(mContext, barLeft), c_2.dpToPx(mContext, barTop), c_2.dpToPx(mContext, barRight), c_2.dpToPx(mContext, barBottom), mPaint);
            }

            mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_light));
            mPaint.setStrokeWidth(1);
            // Alpha 100 must follow setColor, which would otherwise reset it.
            mPaint.setAlpha(100);
            canvas.drawLine(c_2.dpToPx(mContext, radiu), c_2.dpToPx(mContext, barMaxHeight + 16), total_lw, c_2.dpToPx(mContext, barMaxHeight + 16), mPaint);
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_text6));
            mPaint.setStrokeWidth(1);
            mPaint.setAlpha(100);
            canvas.drawLine(c_2.dpToPx(mContext, removeX), 0, c_2.dpToPx(mContext, removeX), c_2.dpToPx(mContext, bottomY), mPaint);
            canvas.drawCircle(c_2.dpToPx(mContext, removeX), c_2.dpToPx(mContext, bottomY), c_2.dpToPx(mContext, radiu), mPaint);
            canvas.drawCircle(c_2.dpToPx(mContext, removeX), c_2.dpToPx(mContext, radiu), c_2.dpToPx(mContext, radiu), mPaint);
        }
    }

    /**
     * Setting data to null makes addData accept the next list again. Each call replaces the previous
     * endless animator, which is held while the view is detached and resumed on attach.
     */
    public void waveAnim() {
        data = null;
        // The phase restarts at 0.
        deltax = 0;
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(1 * 1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Nothing checks for data here, so updates continue after addData and the view
                // redraws on every frame until it is detached or waveAnim runs again.
                deltax++;
                invalidate();
            }
        });
        // Kept so that attach, detach and the next waveAnim call can reach it.
        waveAnimator = valueAnimator;
        valueAnimator.start();
    }
}
