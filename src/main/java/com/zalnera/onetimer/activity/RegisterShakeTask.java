/*
 * Shakes the register screen's root layout sideways and then shows the agreement hint.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.heytap.mcssdk.f.c_2;

class RegisterShakeTask implements Runnable {

    final RegisterActivity activity;

    RegisterShakeTask(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void run() {
        // Moves 20 units, converted by c_2.dpToPx, to the right.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, c_2.dpToPx(this.activity, 20), 0, 0);
        // A half cycle makes the sine go 0, 1, 0, so each 200 ms run moves the view out and back
        // once.
        CycleInterpolator cycleInterpolator = new CycleInterpolator(0.5f);
        translateAnimation.setInterpolator(cycleInterpolator);
        translateAnimation.setDuration(200);
        // One REVERSE repeat plays the half-cycle a second time, so the shake lasts about 400 ms.
        translateAnimation.setRepeatCount(1);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        this.activity.rootLayout.startAnimation(translateAnimation);
        // The hint stays visible after the animation ends; nothing in this task hides it again.
        this.activity.agreementHint.setVisibility(View.VISIBLE);
    }
}
