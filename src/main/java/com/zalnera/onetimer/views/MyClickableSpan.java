/*
 * Clickable text span styled by its constructor arguments. color is a color resource id, resolved
 * through ContextCompat on each draw, and haveUnderline turns underlining on or off. A click only
 * stores position as the widget's tag, which subclasses can read after calling super.onClick.
 */
package com.zalnera.onetimer.views;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public abstract class MyClickableSpan extends ClickableSpan {
    private int color;
    private boolean haveUnderline;
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private int position;
    private Context mContext;

    public MyClickableSpan(int color, boolean haveUnderline, Context context) {
        this.color = color;

        this.mContext = context;
        this.haveUnderline = haveUnderline;
    }

    public MyClickableSpan(int color, boolean haveUnderline, Context context, int position) {
        this.color = color;

        this.mContext = context;
        this.haveUnderline = haveUnderline;
        this.position = position;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // position is autoboxed, so getTag() on the widget returns an Integer.
        widget.setTag(position);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        //根据自己需求改状态
        ds.setColor(ContextCompat.getColor(mContext, color));
        ds.setUnderlineText(haveUnderline);
    }
}
