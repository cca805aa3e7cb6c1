/*
 * Stand-in for the wheel view of the Android-PickerView library (com.contrarywind), which no
 * registry serves here. Written from the app's callers: it holds the items of its adapter, draws
 * the current one in the middle (with the label after it) and its neighbours above and below, moves
 * one item per row height dragged (wrapping round when cyclic), tells its listener the index it
 * settles on, and returns the current index.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private String label;
    private int currentItem;
    private float downY;
    private int downItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = 36 * density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    /** The current index, kept inside the adapter's items. */
    public int getCurrentItem() {
        int count = count();
        if (count == 0) return 0;
        return cyclic ? Math.floorMod(currentItem, count) : Math.max(0, Math.min(currentItem, count - 1));
    }

    /** Tells the listener the current index. */
    public void onItemSelected() {
        if (listener != null) listener.onItemSelected(getCurrentItem());
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) return;
        int current = getCurrentItem();
        float centerY = getHeight() / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = current + offset;
            if (cyclic) index = Math.floorMod(index, count);
            else if (index < 0 || index >= count) continue;
            String text = String.valueOf(adapter.getItem(index));
            if (offset == 0 && label != null) text += label;
            paint.setColor(offset == 0 ? 0xFF333333 : Color.LTGRAY);
            canvas.drawText(text, getWidth() / 2f, centerY + offset * itemHeight - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = getCurrentItem();
                return true;
            case MotionEvent.ACTION_MOVE:
                setCurrentItem(downItem + Math.round((downY - event.getY()) / itemHeight));
                return true;
            case MotionEvent.ACTION_UP:
                onItemSelected();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
