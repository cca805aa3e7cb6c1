/*
 * Stand-in for BubbleLayout (com.daasuu.bl), which no registry serves here. Written from the
 * app's callers, which use the library's short member names (kept, each one explained below): a
 * FrameLayout that lays out its child inside a rounded bubble of one colour with an arrow under
 * its bottom centre, leaving room below the child for the arrow.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private a direction = a.BOTTOM_CENTER;
    private float arrowHeight, arrowWidth, cornersRadius;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFF029FE2);
    }

    /** setArrowDirection. */
    public void d(a direction) {
        this.direction = direction;
        invalidate();
    }

    /** setArrowHeight (px): also the room left under the child. */
    public void e(float arrowHeight) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() - (int) this.arrowHeight + (int) arrowHeight);
        this.arrowHeight = arrowHeight;
    }

    /** setArrowWidth (px). */
    public void f(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        invalidate();
    }

    /** setBubbleColor. */
    public void g(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** setCornersRadius (px). */
    public void h(float cornersRadius) {
        this.cornersRadius = cornersRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - arrowHeight;
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), bottom), cornersRadius, cornersRadius, Path.Direction.CW);
        if (direction == a.BOTTOM_CENTER && arrowHeight > 0) {
            float center = getWidth() / 2f;
            path.moveTo(center - arrowWidth / 2, bottom);
            path.lineTo(center, getHeight());
            path.lineTo(center + arrowWidth / 2, bottom);
            path.close();
        }
        canvas.drawPath(path, paint);
    }
}
