/*
 * Draws a row of 20 small bars as a level meter. sendCnt sets how many bars are opaque, and the
 * rest are drawn at alpha 100. setType chooses whether bars count from the left or from the right
 * end. Sizes are multiples of OneTimerApplication.screenDensity: each bar is 2 units wide and 6
 * tall, with a 3-unit pitch.
 */
package com.zalnera.onetimer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.activity.OneTimerApplication;

public class VoiceUpDownView extends View {

    private int count = 20;
    private Context mContext;
    /**
     * Read once in the constructor; every bar coordinate is a multiple of it.
     */
    private int scale;
    private Paint mPaint;

    private int alpha = 100;
    private int vCnt = 0;
    private int type = 2;

    public VoiceUpDownView(Context context) {
        super(context);
        mContext = context;

        scale = OneTimerApplication.screenDensity;
    }

    public VoiceUpDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        scale = OneTimerApplication.screenDensity;
    }

    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left, right;
        for (int i = 0; i < count; i++) {
            mPaint = new Paint();
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            // Bars 0 through vCnt inclusive are fully opaque, so sendCnt(3) lights four bars,
            // while 0 or below lights none.
            if (vCnt > 0 && i <= vCnt) {
                mPaint.setAlpha(255);
            } else {
                mPaint.setAlpha(alpha);
            }
            if (type == 1) {
                // type 1 mirrors the index so that bar 0 sits at the right end and lit bars grow
                // from there.
                right = (count - i - 1) * (scale * 3);
                left = scale * 2 + (count - i - 1) * (scale * 3);
            } else {
                // Bar i spans 3i to 3i + 2 units; with scale 3, bar 1 runs from 9 to 15 px.
                left = scale * 3 * i;
                right = scale * 2 + scale * 3 * i;
            }

            canvas.drawRect(left, 0, right, scale * 6, mPaint);
        }
    }

    public void sendCnt(int cnt) {
        vCnt = cnt;
        invalidate();
    }

    /**
     * Does not redraw; the new type takes effect on the next invalidate, such as the one sendCnt
     * triggers.
     */
    public void setType(int type) {
        this.type = type;
    }
}
