package com.zalnera.pulltoRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnera.onetimer.R;

/**
 * A view that wraps a refreshable view (a list) and lets the user pull it past its start (or its
 * end, in PULL_FROM_END mode). Pulled further than the threshold and released, it shows a loading
 * line and calls the refresh listener; onRefreshComplete hides the line again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The listener used with PULL_FROM_END: called the same way. */
    public interface OnRefreshListener2<V extends View> extends OnRefreshListener<V> {
    }

    private final T refreshableView;
    private final TextView indicator;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        int pad = touchSlop * 2;
        indicator.setPadding(pad, pad, pad, pad);
        indicator.setVisibility(GONE);
        addView(indicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first item at the top (fromStart) or its last at the bottom. */
    protected abstract boolean isReadyForPull(boolean fromStart);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        removeView(indicator);
        addView(indicator, mode == Mode.PULL_FROM_START ? 0 : 1);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        indicator.setVisibility(GONE);
    }

    private float pulled(MotionEvent event) {
        float distance = event.getY() - downY;
        return mode == Mode.PULL_FROM_START ? distance : -distance;
    }

    /** Starts a gesture at ACTION_DOWN, and marks it a pull once it goes past the edge far enough. */
    private boolean track(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && !refreshing) {
            pulling = pulled(event) > touchSlop && isReadyForPull(mode == Mode.PULL_FROM_START);
        }
        return pulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    /** Gets the moves the list lets through (all of them when it is empty) and shows the pull. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!track(event)) return true;
        boolean farEnough = pulled(event) > indicator.getHeight() + touchSlop * 8;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                indicator.setVisibility(VISIBLE);
                indicator.setText(farEnough ? R.string.refresh_release : mode == Mode.PULL_FROM_START ? R.string.refresh_pull : R.string.load_more_pull);
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (farEnough) {
                    refreshing = true;
                    indicator.setText(R.string.load_more_loading);
                    if (onRefreshListener != null) onRefreshListener.onRefresh(this);
                } else {
                    indicator.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                indicator.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
