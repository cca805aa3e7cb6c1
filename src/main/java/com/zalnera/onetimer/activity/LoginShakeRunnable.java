package com.zalnera.onetimer.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.heytap.mcssdk.f.c_2;

/**
 * Shakes the login container sideways and shows the hint text.
 */
class LoginShakeRunnable implements Runnable {
    final LoginActivity activity;

    LoginShakeRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // The view moves up to 20 units to the right, converted through c_2.dpToPx. The half-cycle
        // interpolator with one reversed repeat brings it back to its start after about 400 ms.
        TranslateAnimation modol = new TranslateAnimation(0.0f, (float) c_2.dpToPx(activity, 20.0f), 0.0f, 0.0f);
        modol.setInterpolator(new CycleInterpolator(0.5f));
        modol.setDuration(200);
        modol.setRepeatCount(1);
        modol.setRepeatMode(Animation.REVERSE);
        activity.container.startAnimation(modol);
        activity.hintText.setVisibility(View.VISIBLE);
    }
}
