/*
 * Stand-in for the Sneaker message bar (com.irozon.sneaker), which no registry serves here.
 * Written from the app's callers, under the library's member names: a bar at the top of the
 * activity with an icon, a title and a message, that hides itself after three seconds when asked
 * to, or when tapped.
 */
package com.irozon.sneaker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class Sneaker {
    private final Activity activity;
    private String title, message;
    private int titleColor, messageColor, icon, iconTint;
    private boolean autoHide;

    private Sneaker(Activity activity) {
        this.activity = activity;
    }

    /** A bar for this activity. */
    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    /** The title text and its colour resource. */
    public Sneaker setTitle(String title, int colorRes) {
        this.title = title;
        this.titleColor = colorRes;
        return this;
    }

    /** The message text and its colour resource. */
    public Sneaker setMessage(String message, int colorRes) {
        this.message = message;
        this.messageColor = colorRes;
        return this;
    }

    /** Whether the bar hides itself after three seconds. */
    public Sneaker autoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    /** The icon (drawable resource, tint colour resource, circular); it is drawn square. */
    public Sneaker setIcon(int icon, int tintColorRes, boolean circular) {
        this.icon = icon;
        this.iconTint = tintColorRes;
        return this;
    }

    /** Shows the bar on the given background colour resource. */
    public void sneak(int backgroundColorRes) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        final LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes));
        if (icon != 0) {
            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(icon);
            if (iconTint != 0) iconView.setColorFilter(ContextCompat.getColor(activity, iconTint));
            bar.addView(iconView, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        texts.addView(text(title, titleColor));
        texts.addView(text(message, messageColor));
        bar.addView(texts);
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
            }
        };
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide.run();
            }
        });
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (autoHide) bar.postDelayed(hide, 3000);
    }

    private TextView text(String text, int colorRes) {
        TextView view = new TextView(activity);
        view.setText(text);
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(activity, colorRes));
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
