/*
 * After the normal text drawing, adds one stroke per laid-out line, running from that line's left
 * edge to its right edge. The paint takes the text colour once at construction, and
 * setUnderLineColor can replace it later.
 */
package com.zalnera.onetimer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.heytap.mcssdk.f.c_2;

/**
 * A TextView that draws a line in the underline colour under each line of its text.
 */
public class UnderLineTextView extends AppCompatTextView {
    private final Paint linePaint = new Paint();

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(c_2.dpToPx(context, 1));
        // The colour is copied once here, so a later setTextColor leaves the lines unchanged and
        // only setUnderLineColor recolours them.
        linePaint.setColor(getCurrentTextColor());
    }

    public void setUnderLineColor(int color) {
        linePaint.setColor(color);
        // Invalidating makes the new colour appear at once instead of on the next unrelated
        // redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // getLayout is null until the text has been laid out, so no lines are drawn before then.
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Layout coordinates are relative to the text area, so the total padding is added. The
            // line sits two stroke widths below the baseline, so a stroke of 3 puts it 6 below.
            float y = getTotalPaddingTop() + layout.getLineBaseline(i) + linePaint.getStrokeWidth() * 2;
            canvas.drawLine(getTotalPaddingLeft() + layout.getLineLeft(i), y, getTotalPaddingLeft() + layout.getLineRight(i), y, linePaint);
        }
    }
}
