package com.zalnera.onetimer.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Animates a view's layout height.
 */
public class ViewAnimUtil {
    /** From from px to to px over duration ms, slowing down at the end when decelerate is set. */
    public static void animateHeight(final View view, int from, int to, boolean decelerate, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        if (decelerate) animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(lp);
        });
        animator.start();
    }
}
