/*
 * Plays two short attention animations on an image view: a repeated scale pulse and a
 * lift-and-drop along translationY. Each method keeps its pair of animators in fields. A call made
 * while that pair is still running starts nothing new and returns the existing second animator.
 * Once the pair has finished, the next call builds a fresh pair from the view's current values.
 * Both methods return null while the view is not VISIBLE, so callers that attach listeners to the
 * result must handle null.
 */
package com.zalnera.onetimer.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.heytap.mcssdk.f.c_2;

public class MarkerView extends AppCompatImageView {
    /**
     * Horizontal and vertical scale animators for the pulse; both stay null until the first
     * visible call to transactionAnimScale.
     */
    ObjectAnimator sTAnimator1;
    ObjectAnimator sTAnimator2;
    /**
     * First (upward) and second (downward) translationY animators used by
     * transactionAnimWithMarker.
     */
    ObjectAnimator mTAnimator1;
    ObjectAnimator mTAnimator2;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Grows the view by 0.2 of scale on both axes and back. Repeat count 5 in REVERSE mode gives
     * six passes, so at 1500 ms each the pulse lasts 9 s. Because the last pass runs in reverse,
     * the view ends at its starting scale.
     */
    @SuppressLint("NewApi")
    public ObjectAnimator transactionAnimScale() {
        if (getVisibility() != VISIBLE) {
            return null;
        }
        if (sTAnimator1 == null) {
            // Start and end values are read when the animator is built, so from a scale of 1.0 the
            // pulse runs 1.0 to 1.2.
            sTAnimator1 = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), getScaleX() + 0.2f);
            sTAnimator2 = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), getScaleY() + 0.2f);
            sTAnimator1.setRepeatCount(5);
            sTAnimator2.setRepeatCount(5);
            sTAnimator1.setRepeatMode(ValueAnimator.REVERSE);
            sTAnimator2.setRepeatMode(ValueAnimator.REVERSE);
            AnimatorSet animatorSet = new AnimatorSet();
            // with() runs both axes together so the view grows uniformly; the set's duration is
            // applied to each child.
            animatorSet.play(sTAnimator1).with(sTAnimator2);
            animatorSet.setDuration(1500);
            animatorSet.start();
        } else if (sTAnimator1.isRunning() || sTAnimator2.isRunning()) {

        } else {
            // The previous pair has finished, so a new pair is built instead of restarting the old
            // one, taking the view's scale as it is now.
            sTAnimator1 = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), getScaleX() + 0.2f);
            sTAnimator2 = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), getScaleY() + 0.2f);
            sTAnimator1.setRepeatCount(5);
            sTAnimator2.setRepeatCount(5);
            sTAnimator1.setRepeatMode(ValueAnimator.REVERSE);
            sTAnimator2.setRepeatMode(ValueAnimator.REVERSE);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(sTAnimator1).with(sTAnimator2);
            animatorSet.setDuration(1500);
            animatorSet.start();
        }
        // Whichever branch ran, this is the vertical animator currently held, which may be one
        // started by an earlier call.
        return sTAnimator2;
    }

    /**
     * Lifts the view by 20 units through c_2.dpToPx and drops it back, 300 ms each way; returns null
     * when not VISIBLE, otherwise the downward animator.
     */
    @SuppressLint("NewApi")
    public ObjectAnimator transactionAnimWithMarker() {
        if (getVisibility() != VISIBLE) {
            return null;
        }
        if (mTAnimator1 == null) {

            // Both animators are built from the current translationY. From 0 the view goes to -d
            // and back to 0, where d is what c_2.dpToPx returns for 20; a negative translationY
            // moves the view up.
            mTAnimator1 = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getTranslationY()
                    - c_2.dpToPx(getContext().getApplicationContext(), 20));
            mTAnimator2 = ObjectAnimator.ofFloat(this, "translationY", getTranslationY()
                    - c_2.dpToPx(getContext().getApplicationContext(), 20), getTranslationY());
            mTAnimator1.setInterpolator(new LinearInterpolator());
            mTAnimator1.setDuration(300);
            mTAnimator2.setInterpolator(new LinearInterpolator());
            mTAnimator2.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            // before() chains the drop after the lift, for 600 ms in total, with no repeat, unlike
            // the scale pulse.
            animatorSet.play(mTAnimator1).before(mTAnimator2);
            animatorSet.start();
        } else if (mTAnimator1.isRunning() || mTAnimator2.isRunning()) {

        } else {
            // Rebuilt only after both animators have stopped. Because the pair ends where it
            // began, the base read here normally matches the previous run.
            mTAnimator1 = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getTranslationY()
                    - c_2.dpToPx(getContext().getApplicationContext(), 20));
            mTAnimator2 = ObjectAnimator.ofFloat(this, "translationY", getTranslationY()
                    - c_2.dpToPx(getContext().getApplicationContext(), 20), getTranslationY());
            mTAnimator1.setInterpolator(new LinearInterpolator());
            mTAnimator1.setDuration(300);
            mTAnimator2.setInterpolator(new LinearInterpolator());
            mTAnimator2.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(mTAnimator1).before(mTAnimator2);
            animatorSet.start();
        }
        return mTAnimator2;
    }

}
