/*
 * Shows a full-screen achievement screen that hides the navigation bar, plays the notice sound
 * once and spins the logo at constant speed. The close button's listener is handed this activity,
 * and onDestroy stops the sound if the player was created.
 */
package com.zalnera.onetimer.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.zalnera.onetimer.R;

public class AchievementActivity extends BaseActivity {
    private ImageView logoImage;
    private MediaPlayer player;
    private ImageButton backButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievement_activity);

        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
        backButton = findViewById(R.id.button_close);
        backButton.setOnClickListener(new AchievementCloseClickListener(this));
        logoImage = findViewById(R.id.logo);
        // MediaPlayer.create returns null when the resource cannot be prepared, so both start and
        // stop are guarded.
        player = MediaPlayer.create(this, R.raw.notice);
        if(player != null){
            player.start();
        }
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
        // LinearInterpolator keeps the rotation speed even instead of easing in and out.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        logoImage.startAnimation(rotateAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
    }
}
