/*
 * ViewPager that still receives multi-pointer gestures after a child has asked its parents not to
 * intercept. The requested flag is recorded, and for events with more than one pointer,
 * interception is re-enabled only for that dispatch.
 */
package com.zalnera.onetimer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MutipleTouchViewPager extends ViewPager {
    private boolean mIsDisallowIntercept = false;

    public MutipleTouchViewPager(Context context) {
        super(context);
    }

    public MutipleTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Applies only when two or more pointers are down and a child has disallowed interception.
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            // Restores the child's request so that later single-pointer events still reach the
            // child untouched.
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // 这里我们并不禁止执行，只是保存参数的值
        mIsDisallowIntercept = b;
        super.requestDisallowInterceptTouchEvent(b);
    }
}
