/*
 * Text view whose background is a GradientDrawable built from XML attributes. The attributes give
 * a fill color, an optional stroke, and either one radius for all corners or separate per-corner
 * radii. setBackgroungColor recolors that same drawable later.
 */
package com.zalnera.onetimer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalnera.onetimer.R;

public class RoundTextView extends AppCompatTextView {

    public RoundTextView(Context context) {
        this(context, null);
    }

    /**
     * Requires the background to still be the GradientDrawable set in the constructor; any other
     * background type makes the cast throw ClassCastException.
     */
    public void setBackgroungColor(@ColorInt int color) {
        ((GradientDrawable) getBackground()).setColor(color);
    }

    public RoundTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // defStyleAttr is passed through so a theme style can supply defaults; every value is read
        // before recycle().
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundTextView, defStyleAttr, 0);
        if (a == null) {
            return;
        }

        //defalult is RADIUS
        int stroke_width = a.getDimensionPixelSize(R.styleable.RoundTextView_strokeWidth, 0);
        int stroke_color = a.getColor(R.styleable.RoundTextView_strokeColor, 0xff000000);
        float rds = a.getDimension(R.styleable.RoundTextView_radius, 0);
        float tl_rds = a.getDimension(R.styleable.RoundTextView_radius_top_left, 0);
        float tr_rds = a.getDimension(R.styleable.RoundTextView_radius_top_right, 0);
        float bl_rds = a.getDimension(R.styleable.RoundTextView_radius_bottom_left, 0);
        float br_rds = a.getDimension(R.styleable.RoundTextView_radius_bottom_right, 0);

        // Defaults to opaque white, and the stroke color defaults to opaque black.
        int backgroundColor = a.getColor(R.styleable.RoundTextView_backgroundColor, 0xffffffff);
        a.recycle();
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        // A stroke is drawn only for a positive width, so the default of 0 gives no border.
        if (stroke_width > 0) {
            gd.setStroke(stroke_width, stroke_color);
        }
        // Any positive corner radius switches to per-corner mode, and the corners left unset then
        // become square instead of using radius. For example, radius 8 with top_left 4 gives 4, 0,
        // 0, 0.
        if (tl_rds > 0 || tr_rds > 0 || bl_rds > 0 || br_rds > 0) {
            // setCornerRadii takes x/y pairs clockwise from the top-left: top-left, top-right,
            // bottom-right, bottom-left.
            gd.setCornerRadii(new float[]{tl_rds, tl_rds, tr_rds, tr_rds, br_rds, br_rds, bl_rds, bl_rds});
        } else {
            gd.setCornerRadius(rds);
        }
        setBackground(gd);
    }
}
