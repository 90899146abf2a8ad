/*
 * Draws its text twice: in full in textColor, then, when the clip range is non-empty, again in
 * clipColor through a clip rectangle. onEnter and onLeave turn the scroll fraction into clipStart
 * and clipEnd and ask for a redraw; onSelected and onDeselected do nothing. Size and content
 * bounds both come from the paint's text measure and font metrics, so they change together with
 * the text or size.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base.IPagerTitleView;

/**
 * A tab title drawn in textColor, with the part the pager has moved onto drawn over it in
 * clipColor: while the pager moves from one tab to the next, the highlight slides out of one
 * title and into the other.
 */
public class ClipPagerTitleView extends View implements IPagerTitleView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String text;
    private int textColor;
    private int clipColor;
    // The highlighted stretch, as fractions of the width.
    private float clipStart;
    /**
     * Both start at 0, so nothing is highlighted before the first onEnter or onLeave.
     */
    private float clipEnd;

    public ClipPagerTitleView(Context context) {
        super(context);
        // 10 density-independent pixels of side padding, rounded to the nearest pixel by the added
        // 0.5.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // The measured width depends on the text, so a new layout pass is needed, not just a
        // redraw.
        requestLayout();
    }

    public int getTextSize() {
        return (int) paint.getTextSize();
    }

    /**
     * In pixels.
     */
    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
        requestLayout();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public int getClipColor() {
        return clipColor;
    }

    public void setClipColor(int clipColor) {
        this.clipColor = clipColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the text width rounded up plus padding; resolveSize then lets an exact or
        // smaller at-most spec override it. A null text measures as empty.
        int width = (int) Math.ceil(paint.measureText(text == null ? "" : text)) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String value = text == null ? "" : text;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = (getWidth() - paint.measureText(value)) / 2f;
        // Centres the glyph box vertically because ascent is negative: height 40, ascent -15,
        // descent 5 gives baseline 25 and a box from 10 to 30.
        float baseline = (getHeight() - metrics.descent - metrics.ascent) / 2f;
        paint.setColor(textColor);
        canvas.drawText(value, x, baseline, paint);
        if (clipEnd > clipStart) {
            canvas.save();
            // Fractions scale to pixels: at width 100 with clipStart 0.3 and clipEnd 1 the
            // highlight covers x 30 to 100.
            canvas.clipRect(getWidth() * clipStart, 0, getWidth() * clipEnd, getHeight());
            paint.setColor(clipColor);
            canvas.drawText(value, x, baseline, paint);
            canvas.restore();
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Moving on to the right the highlight leaves through the right edge, else through the left.
        if (leftToRight) {
            // With leavePercent 0.3 the highlight covers 0.3 to 1 of the width, while the matching
            // onEnter with 0.3 covers 0 to 0.3 of the next title.
            clipStart = leavePercent;
            clipEnd = 1;
        } else {
            clipStart = 0;
            clipEnd = 1 - leavePercent;
        }
        invalidate();
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // Moving on to the right the highlight comes in from the left edge, else from the right.
        if (leftToRight) {
            clipStart = 0;
            clipEnd = enterPercent;
        } else {
            clipStart = 1 - enterPercent;
            clipEnd = 1;
        }
        invalidate();
    }

    @Override
    public int getContentLeft() {
        // Same centring as onDraw, but in whole pixels; before layout getWidth() is 0, so the
        // value is negative for any non-empty text.
        return (getWidth() - (int) paint.measureText(text == null ? "" : text)) / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Top of the glyph box as centred by onDraw, truncated to whole pixels.
        return (int) ((getHeight() - (metrics.descent - metrics.ascent)) / 2);
    }

    @Override
    public int getContentRight() {
        return getContentLeft() + (int) paint.measureText(text == null ? "" : text);
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return getContentTop() + (int) (metrics.descent - metrics.ascent);
    }
}
