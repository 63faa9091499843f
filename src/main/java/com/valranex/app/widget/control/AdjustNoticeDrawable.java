/*
 * Draws a dismissible notice card: a rounded, tinted background holding wrapped text and a close
 * button in its top-right corner. Its size is fixed in the constructor, 281dp wide and as tall as
 * the laid-out text plus padding, so a parent can center it through the intrinsic sizes. While
 * visible it takes every touch and hides itself when a press that began on the close area ends
 * without having left it.
 */
package com.valranex.app.widget.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import cc.emu.app.res.IconResources;
import cc.emu.app.res.StringResources;
import com.valranex.app.k.Dimens;
import com.valranex.app.widget.icon.LabelDrawable;

public class AdjustNoticeDrawable extends ColorDrawable {

    private RectF bounds = new RectF();
    private float cornerRadius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor;
    private int width;
    private int height;
    private int paddingX;
    private int paddingY;
    private Drawable closeIcon;
    private boolean pressed;
    private Rect hitRect = new Rect();
    private Layout layout;

    public AdjustNoticeDrawable(Context context) {
        closeIcon = new LabelDrawable(context.getResources().getDrawable(IconResources.dlg_close).mutate(), context.getString(StringResources.text_emu_adjust_close));
        cornerRadius = Dimens.instance.dp(10);
        backgroundColor = 0xCC0D1B26;
        width = Dimens.instance.dp(281);


        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF9CC5D8);
        textPaint.setTextSize(Dimens.instance.dp(12));
        String text = context.getResources().getString(StringResources.text_emu_adjust_notice);
        paddingX = Dimens.instance.dp(13);
        paddingY = Dimens.instance.dp(13);
        // Text wraps in a width that leaves room for the close icon, a 27dp margin and the left
        // padding.
        int contentWidth = width - closeIcon.getIntrinsicWidth() - Dimens.instance.dp(27) - paddingX;
        layout = new StaticLayout(text, textPaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1, Dimens.instance.dp(5), false);


        height = 2 * paddingX + layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // A hidden notice draws nothing, so the owner can call draw on every pass.
        if (!isVisible()) return;

        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        canvas.save();
        // Moves the origin to the padded top-left corner so the layout, which draws from 0,0,
        // lands inside the card.
        canvas.translate(paddingX + bounds.left, paddingY + bounds.top);
        layout.draw(canvas);
        canvas.restore();

        closeIcon.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.bounds.set(bounds);

        // Pins the close icon 10dp from the right edge and 11dp below the top.
        int l = bounds.right - Dimens.instance.dp(10) - closeIcon.getIntrinsicWidth();
        int t = bounds.top + Dimens.instance.dp(11);
        int r = l + closeIcon.getIntrinsicWidth();
        int b = t + closeIcon.getIntrinsicHeight();

        closeIcon.setBounds(l, t, r, b);

        // The hit area reaches 10dp beyond the icon on every side, making the small button easier
        // to tap.
        hitRect.set(
                l - Dimens.instance.dp(10),
                t - Dimens.instance.dp(10),
                r + Dimens.instance.dp(10),
                b + Dimens.instance.dp(10)
        );
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public boolean onTouch(int actionId, int x, int y) {
        if (isVisible()) {
            boolean inHitRect = hitRect.contains(x,y);
            if (MotionEvent.ACTION_DOWN == actionId) {
                pressed = inHitRect;
            }
            else if (MotionEvent.ACTION_UP == actionId) {
                // The UP position itself is not checked: a press that never left the hit area
                // hides the card.
                if (pressed) {
                    setVisible(false, false);
                }
            }
            else {
                if (pressed) {
                    if (!inHitRect) pressed = false;
                }
            }
            // Being visible means the touch is consumed, even far from the close button.
            return true;
        }
        return false;
    }

    public boolean contains(int x, int y) {
        return getBounds().contains(x, y);
    }

}
