/*
 * Stand-in for BubbleLayout (com.daasuu.bl), which no registry serves here. Written from the
 * app's callers, under the library's member names: a FrameLayout that lays out its child inside a
 * rounded bubble of one colour with an arrow under its bottom centre, leaving room below the child
 * for the arrow.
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
    private ArrowDirection direction = ArrowDirection.BOTTOM_CENTER;
    private float arrowHeight, arrowWidth, cornersRadius;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFF029FE2);
    }

    public void setArrowDirection(ArrowDirection direction) {
        this.direction = direction;
        invalidate();
    }

    /** Arrow height in px: also the room left under the child. */
    public void setArrowHeight(float arrowHeight) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() - (int) this.arrowHeight + (int) arrowHeight);
        this.arrowHeight = arrowHeight;
    }

    /** Arrow width in px. */
    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        invalidate();
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Corner radius in px. */
    public void setCornersRadius(float cornersRadius) {
        this.cornersRadius = cornersRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - arrowHeight;
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), bottom), cornersRadius, cornersRadius, Path.Direction.CW);
        if (direction == ArrowDirection.BOTTOM_CENTER && arrowHeight > 0) {
            float center = getWidth() / 2f;
            path.moveTo(center - arrowWidth / 2, bottom);
            path.lineTo(center, getHeight());
            path.lineTo(center + arrowWidth / 2, bottom);
            path.close();
        }
        canvas.drawPath(path, paint);
    }
}
