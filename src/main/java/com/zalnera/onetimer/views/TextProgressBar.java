/*
 * Progress bar that writes a label over itself and turns the label white across the filled part.
 * Each onDraw draws the text, and optionally a share icon, twice: once onto the real canvas in
 * textColor and once onto a fresh offscreen bitmap. On that bitmap a white rectangle as wide as
 * the progress is painted with SRC_IN, which whitens only the glyph and icon pixels inside the
 * filled width, and the bitmap is then drawn on top. setContent picks the text, color, layout and
 * icon, and setTextProgress sets the width of the white region.
 */
package com.zalnera.onetimer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;

public class TextProgressBar extends ProgressBar {

    private Context mContext;
    private int textColor;
    private Bitmap srcBitmap;
    private Canvas srcCanvas;
    private Bitmap leftBitmap;
    private Canvas leftCanvas;
    private Paint mPaint;
    private final int TEXT_SIZE = 17;//sp
    private PorterDuffXfermode mPorterDuffXfermode;
    /**
     * Float copy of the last setTextProgress value. onDraw reads it as parts per thousand of the
     * width, not through getProgress().
     */
    private float mProgress;
    /**
     * Width in pixels of the white-text region, recomputed in every onDraw.
     */
    private float mWidth;
    private int mStateType = 0;
    private String textContent = "test";
    private String desc = "30分钟";
    private int show_textType; // 0 文字右边、1文字居中
    /**
     * 0 means no icon; 1 to 4 choose the drawable shown left of the text in layout 0 and push the
     * text further right.
     */
    private int share_type;

    public TextProgressBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Draws identical content onto canvas and temC so that the glyph shapes match; temC must be
     * the canvas backed by bitmap. Layout 0 left-aligns content at (offX, offY) with desc below
     * it, layout 1 centers content alone, and any other type draws no text but still composites
     * the bitmap.
     */
    private void drawTextUI(Canvas canvas, int offX, int offY,
                            String content, String desc, Bitmap bitmap, Canvas temC) {
        String line;
        mPaint.setColor(textColor);
        if (show_textType == 0) {
            mPaint.setTextAlign(Paint.Align.LEFT);

            if (share_type > 0) {
                // The icon is a square of dpToPx(26) centred vertically, placed dpToPx(20) from
                // the left. The source rect takes the top-left icon_wh pixels of the decoded
                // bitmap rather than scaling the whole image.
                int icon_wh = c_2.dpToPx(mContext, 26);
                int icon_top = getHeight() / 2 - icon_wh / 2;
                int icon_left = c_2.dpToPx(mContext, 20);
                switch (share_type) {
                    case 1:
                        // Decoded and copied into a mutable ARGB_8888 bitmap on every draw.
                        leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default).copy(Bitmap.Config.ARGB_8888, true);
                        break;
                    case 2:
                        leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_weixin).copy(Bitmap.Config.ARGB_8888, true);
                        break;
                    case 3:
                        leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_weibo).copy(Bitmap.Config.ARGB_8888, true);
                        break;
                    case 4:
                        leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tencent).copy(Bitmap.Config.ARGB_8888, true);
                        break;
                }
                canvas.drawBitmap(
                        leftBitmap,
                        new Rect(0, 0, icon_wh, icon_wh),
                        new Rect(icon_left, icon_top, icon_left + icon_wh, icon_top + icon_wh),
                        mPaint);
                // The icon also goes onto temC, so the part of it under the filled width turns
                // white as well.
                temC.drawBitmap(
                        leftBitmap,
                        new Rect(0, 0, icon_wh, icon_wh),
                        new Rect(icon_left, icon_top, icon_left + icon_wh, icon_top + icon_wh),
                        mPaint);
            }
            // A second, smaller line is drawn only when c_2.isNullOrEmpty rejects desc.
            int strLen = c_2.isNullOrEmpty(desc) ? 1 : 2;
            for (int i = 0; i < strLen; i++) {
                if (i == 0) {
                    mPaint.setTextSize(c_2.spToPx(mContext, TEXT_SIZE));
                    line = content;
                } else {
                    mPaint.setTextSize(c_2.spToPx(mContext, 12));
                    line = desc;
                }
                // Line i has its baseline at offY + (TEXT_SIZE + dpToPx(10)) * i, with TEXT_SIZE
                // added unconverted. The first line therefore sits on the vertical centre and desc
                // sits below it.
                canvas.drawText(line, offX, offY + (TEXT_SIZE + c_2.dpToPx(mContext, 10)) * i, mPaint);
                temC.drawText(line, offX, offY + (TEXT_SIZE + c_2.dpToPx(mContext, 10)) * i, mPaint);
            }
        } else if (show_textType == 1) {

            // Centered mode always uses 12 sp and draws only content; desc is ignored here.
            mPaint.setTextSize(c_2.spToPx(mContext, 12));
            mPaint.setFakeBoldText(false);
            mPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // 文本的上边距
            float top = fontMetrics.top;
            // 文本的下边距
            float bottom = fontMetrics.bottom;
            int p_x = getWidth() / 2;
            // Baseline = height/2 - (top + bottom)/2, where top is negative. With top -14 and
            // bottom 4 on a 40 px bar this gives 20 + 7 - 2 = 25, centring the glyph box.
            int y = (int) (getHeight() / 2 - top / 2 - bottom / 2);
            canvas.drawText(content, p_x, y, mPaint);
            temC.drawText(content, p_x, y, mPaint);
        }
        // With SRC_IN the white is kept only where temC already has pixels, which means text and
        // icon clipped to x < mWidth.
        mPaint.setXfermode(mPorterDuffXfermode);
        //白色底板效果
        mPaint.setColor(Color.WHITE);
        RectF rect = new RectF(0, 0, mWidth, getHeight());
        temC.drawRect(rect, mPaint);
        // Drawn with a null paint so the bitmap's own pixels show: white glyphs within the filled
        // width, transparent everywhere else, and the textColor text underneath stays visible.
        canvas.drawBitmap(bitmap, 0, 0, null);
        // mPaint is shared across draws, so the mode must be cleared; otherwise the next frame's
        // text would also be drawn with SRC_IN.
        mPaint.setXfermode(null);
        mPaint.setColor(textColor);
    }

    /**
     * Called by every constructor. textColor is still 0 (transparent) at this point, so the color
     * has to come from setContent.
     */
    public void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mPaint.setColor(textColor);
        mPaint.setTextSize(c_2.spToPx(mContext, TEXT_SIZE));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setXfermode(null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The divisor is fixed at 1000 regardless of getMax(). For example, progress 250 on a 400
        // px bar gives a white region 100 px wide.
        mWidth = ((float) getWidth()) * mProgress / 1000f;


        int offX;
        // With an icon the text starts at dpToPx(52), clearing the icon's dpToPx(20) offset plus
        // its dpToPx(26) width.
        if (share_type > 0) {
            offX = c_2.dpToPx(mContext, 52);
        } else {
            offX = c_2.dpToPx(mContext, 20);
        }
        int offY = getHeight() / 2;
        // A new transparent bitmap the size of the view is allocated for every frame; SRC_IN
        // relies on it starting empty.
        srcBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        srcCanvas = new Canvas(srcBitmap);
        drawTextUI(canvas, offX, offY, textContent, desc, srcBitmap, srcCanvas);
    }

    /**
     * Leaves share_type unchanged and does not invalidate, so the new values appear on the next
     * draw.
     */
    public void setContent(int textColor, String content, String desc, int type) {
        this.textColor = textColor;
        this.textContent = content;
        this.desc = desc;
        this.show_textType = type;
    }

    public void setContent(int textColor, String content, String desc, int type, int share_type) {
        this.textColor = textColor;
        this.textContent = content;
        this.desc = desc;
        this.show_textType = type;
        this.share_type = share_type;
    }

    /**
     * mProgress feeds the white width in onDraw, while super.setProgress updates the bar itself.
     */
    public synchronized void setTextProgress(int progress) {
        this.mProgress = progress;
        super.setProgress(progress);
    }

    public synchronized void setStateType(int flag) {
        mStateType = flag;
        invalidate();
    }

    /**
     * Values that c_2.isNullOrEmpty rejects leave the text unchanged, but the view is still redrawn.
     */
    public void setTextContent(String content) {
        if (!c_2.isNullOrEmpty(content)) {
            this.textContent = content;
        }
        invalidate();
    }

    /**
     * Follows the same rule as setTextContent, applied to the description line.
     */
    public void setTextDesc(String desc) {
        if (!c_2.isNullOrEmpty(desc)) {
            this.desc = desc;
        }
        invalidate();
    }
}
