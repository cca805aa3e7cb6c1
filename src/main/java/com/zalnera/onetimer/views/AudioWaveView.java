/*
 * Draws an audio level strip from the samples passed to addData. Each sample becomes a light bar
 * above a baseline and a darker half-height bar below it, and a vertical marker's x follows the
 * playback fraction frame. When the strip is wider than the space it may use, leading bars are
 * skipped so the bars scroll past the marker. With no data, onDraw draws five bars whose heights
 * follow a sine of deltax, which the animator started by waveAnim advances on every update until
 * samples arrive. Detaching cancels that animator, and attaching restarts it only while there is
 * still no data.
 */
package com.zalnera.onetimer.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.activity.OneTimerApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the one-argument constructor exists, so instances are built in code; layout inflation looks
 * for a (Context, AttributeSet) constructor.
 */
public class AudioWaveView extends View {
    private Context mContext;
    /**
     * Bar edges are reused across the draw loop; after the loop, barRight holds the right edge
     * that the marker position is scaled from.
     */
    private float barLeft, barTop, barRight, barBottom;
    /**
     * These are sizes in the units passed to c_2.dpToPx. A bar slot is barWidth + barGap = 4 wide,
     * and barMaxHeight is the height of a full light bar.
     */
    private int barWidth = 3, barMaxHeight = 45, barGap = 1;
    private int bottomY = 90;
    /**
     * Each entry's string form is parsed as a float, so 1.0 gives a full-height bar and 0.5 half
     * of one. A null or empty list selects the idle animation.
     */
    private List<Double> data = new ArrayList<>();
    private Paint mPaint;
    /**
     * frame is compared against fractions between 0 and 1. deltax counts animator updates and sets
     * the idle wave phase.
     */
    private float frame, deltax = 1;
    /**
     * Strip width from the most recent data draw.
     */
    private int total_ww;
    private int total_lw;
    /**
     * x of the position marker, in units later passed through c_2.dpToPx.
     */
    private float removeX;
    private int radiu = 2;
    /**
     * Index of the first sample drawn; it is 0 unless the strip is wider than total_lw.
     */
    private int show_cnt = 0;
    /**
     * Largest extra idle-bar height above the 5-unit minimum.
     */
    private float waveAmplitude = 8;
    /**
     * Half of total_lw as a fraction of total_ww. Frames below it leave the strip unscrolled, and
     * frames at or above 1 - hrate leave it fully scrolled.
     */
    private float hrate;
    private ValueAnimator waveAnimator;

    public AudioWaveView(Context context) {
        super(context);
        this.mContext = context;
        // Available width is the screen width less 80 units converted by c_2.dpToPx; it is fixed at
        // construction and does not follow the view's measured size.
        total_lw = (OneTimerApplication.screenWidth - c_2.dpToPx(mContext, 80));
    }

    /**
     * Keeps the caller's list itself, so later changes to it show at the next draw. postInvalidate
     * queues the redraw, so this may be called off the UI thread. A non-empty list also makes the
     * idle animator cancel itself at its next update.
     */
    public void addData(List<Double> data, float frame) {
        this.data = data;
        this.frame = frame;

        postInvalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null && data.size() > 0) {
            // Total strip width: one unit plus (barWidth + barGap) = 4 units per sample, converted
            // by c_2.dpToPx. For example, 100 samples give 401 units.
            total_ww = c_2.dpToPx(mContext, 1 + data.size() * (barWidth + barGap));
            // Reset on every draw, so a short list that follows a long one starts from its first
            // sample.
            show_cnt = 0;
            // When the bars are wider than the view, skip leading bars according to the playback position
            if (total_ww > total_lw) {
                // total_lw / 2 is integer division before the float cast. Example: total_lw 1000
                // and total_ww 4000 give hrate 0.125, so scrolling runs while frame is from 0.125
                // up to 0.875.
                hrate = (float) (total_lw / 2) / total_ww;
                if (frame >= hrate) {
                    if (frame >= 1f - hrate) {
                        // At or past 1 - hrate, the skip count freezes at its value for 1 - hrate.
                        // The divisor is radiu (2) times c_2.dpToPx(mContext, 4).
                        show_cnt = (int) (total_ww * (1f - hrate) / (radiu * c_2.dpToPx(mContext, 4)));
                    } else {
                        // Example: total_ww 4000 and frame 0.5 skip 2000 / (2 *
                        // c_2.dpToPx(mContext, 4)) samples, truncated.
                        show_cnt = (int) (total_ww * (frame) / (radiu * c_2.dpToPx(mContext, 4)));
                    }
                }
            }
            // A new Paint on each draw starts with default alpha and stroke width.
            mPaint = new Paint();
            for (int i = show_cnt; i < data.size(); i++) {
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_light));
                // Slot k = i - show_cnt starts at 1 + 3k + (k + 1) = 2 + 4k, so the first drawn
                // bar sits at 2 and the next at 6.
                barLeft = 1 + (i - show_cnt) * barWidth + (i - show_cnt + 1) * barGap;
                if (barLeft > total_lw) {
                    // On overflow, barLeft jumps to the last sample's slot so that barRight, which
                    // scales the marker, spans the full strip. For example, 100 samples from
                    // show_cnt 0 give barLeft 398 and barRight 401. Nothing past this point is
                    // drawn.
                    barLeft = 1 + (data.size() - 1 - show_cnt) * barWidth + (data.size() - 1 - show_cnt + 1) * barGap;
                    barRight = barLeft + barWidth;
                    break;
                }
                barRight = barLeft + barWidth;
                // Top is measured down from 0: a value of 1 gives top 0 and 0.5 gives 22.5, and
                // the bar ends at barMaxHeight. Both edges are shifted down by 16 when drawn.
                barTop = barMaxHeight - barMaxHeight * Float.valueOf(data.get(i).toString());
                barBottom = barMaxHeight;
                canvas.drawRect(c_2.dpToPx(mContext, barLeft), c_2.dpToPx(mContext, barTop + 16), c_2.dpToPx(mContext, barRight), c_2.dpToPx(mContext, barBottom + 16), mPaint);

                mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_deep));
                // The darker bar hangs below the baseline at barMaxHeight + 16 (61) with half the
                // light bar's height, so a value of 1 reaches 83.5.
                canvas.drawRect(c_2.dpToPx(mContext, barLeft), c_2.dpToPx(mContext, barBottom + 16 + Float.valueOf(data.get(i).toString()) * barMaxHeight / 2), c_2.dpToPx(mContext, barRight), c_2.dpToPx(mContext, barBottom + 16), mPaint);
            }
            // A frame at or below 0 pins the marker at radiu.
            if (frame > 0) {
                if (total_ww > total_lw) {
                    if (frame < hrate) {
                        // Before scrolling starts, the marker moves across the bars in proportion
                        // to frame, scaled by the right edge the loop left in barRight.
                        removeX = barRight * frame;
                    } else if (frame >= hrate && frame < 1f - hrate) {
                        // While the bars scroll, the marker stays at the middle of total_lw after
                        // c_2.pxToDp.
                        removeX = (c_2.pxToDp(mContext, total_lw) / 2);
                    } else if (frame >= 1f - hrate) {
                        // Once scrolling stops, the marker moves right of the middle by the strip
                        // width, after c_2.pxToDp, times how far frame is past 1 - hrate.
                        removeX = (c_2.pxToDp(mContext, total_lw) / 2) + (c_2.pxToDp(mContext, total_ww) * (frame - (1f - hrate)));
                    }
                } else {
                    // Example: barRight 401 and frame 0.5 put the marker at 200.5.
                    removeX = barRight * frame;
                }
            } else {
                removeX = radiu;
            }
            // The clamp keeps removeX no smaller than the dot radius radiu, the same value used
            // when frame is 0.
            if (removeX < radiu) {
                removeX = radiu;
            }
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_light));
            mPaint.setStrokeWidth(1);
            // The end x is total_lw as given, not passed through c_2.dpToPx like the other coordinates.
            canvas.drawLine(c_2.dpToPx(mContext, radiu), c_2.dpToPx(mContext, barMaxHeight + 16), total_lw, c_2.dpToPx(mContext, barMaxHeight + 16), mPaint);
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_text6));
            mPaint.setStrokeWidth(1);
            // The marker line runs from y 0 to bottomY (90), below the darker bars' deepest point
            // at 83.5, with a dot at each end; the top dot is centred at radiu.
            canvas.drawLine(c_2.dpToPx(mContext, removeX), 0, c_2.dpToPx(mContext, removeX), c_2.dpToPx(mContext, bottomY), mPaint);
            canvas.drawCircle(c_2.dpToPx(mContext, removeX), c_2.dpToPx(mContext, bottomY), c_2.dpToPx(mContext, radiu), mPaint);
            canvas.drawCircle(c_2.dpToPx(mContext, removeX), c_2.dpToPx(mContext, radiu), c_2.dpToPx(mContext, radiu), mPaint);
        } else {
            // No data: draw five animated bars in the middle
            removeX = radiu;
            // While idle, the marker stays at the left end. The alpha set here is replaced by each
            // setColor call below.
            mPaint = new Paint();
            mPaint.setAlpha(255);
            // The five bars span 4 * 4 + 3 = 19 units from sp, so starting 10 left of half of
            // total_lw (after c_2.pxToDp) roughly centres them.
            int sp = (c_2.pxToDp(mContext, total_lw) / 2) - 10;
            for (int i = 0; i < 5; i++) {
                barLeft = sp + i * (barWidth + barGap);
                barRight = barLeft + barWidth;
                // 0.05235987755982988 = π / 60
                float waveHeight = 5 + (float) Math.abs(Math.sin((deltax * 0.05235987755982988) + (barWidth + barGap) * i) * waveAmplitude);
                // Top and bottom sit half a height either side of barMaxHeight (45), with no 16
                // offset, so the idle bars are centred above the baseline at 61.
                barTop = barMaxHeight + (waveHeight / 2);
                barBottom = barMaxHeight - (waveHeight / 2);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_light));
                canvas.drawRect(c_2.dpToPx(mContext, barLeft), c_2.dpToPx(mContext, barTop), c_2.dpToPx(mContext, barRight), c_2.dpToPx(mContext, barBottom), mPaint);
            }

            mPaint.setColor(ContextCompat.getColor(mContext, R.color.s_light));
            mPaint.setStrokeWidth(1);
            // setAlpha after setColor dims the baseline and marker to alpha 100 of 255.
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
     * Clears the data so onDraw takes the idle branch. Each call replaces the previous animator,
     * which runs until data arrives or the view is detached.
     */
    public void waveAnim() {
        data = null;
        // The phase restarts at 0; the field starts at 1 before the first call.
        deltax = 0;
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        // Stored before start so that onAttachedToWindow and onDetachedFromWindow reach this
        // animator.
        waveAnimator = valueAnimator;
        // Only the update rate matters: the animated value is never read, and each update just
        // advances deltax by one.
        valueAnimator.setDuration(1 * 1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once addData has supplied samples, the animator stops itself, so it no longer
                // drives redraws of the data branch.
                if (data != null && data.size() > 0) {
                    animation.cancel();
                    return;
                }
                deltax++;
                invalidate();
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // cancel leaves isStarted false, so a view re-attached while still idle resumes the wave;
        // with data present, the animator stays stopped.
        if (waveAnimator != null && !waveAnimator.isStarted() && (data == null || data.size() == 0)) {
            waveAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling keeps the reference, so a later attach can restart the same animator.
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
