/*
 * An ImageSpan that centres its drawable vertically in the line. Its width is the right edge of
 * the drawable's bounds, so with zero bounds the span takes no width. getSize adjusts the font
 * metrics so the line is sized around the drawable's middle.
 */
package com.quaneno.oa.biz.oa.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class DrawableSpan extends ImageSpan {
    public DrawableSpan(Drawable d){
        super(d);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // 在行内垂直居中绘制
        int transY = top + (bottom - top - b.getBounds().bottom) / 2;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int textHeight = (fmPaint.bottom - fmPaint.top);
            int drHeight = rect.bottom - rect.top;
            // Example: text metrics from -30 to 10 give a height of 40 and centerY 10; a 20-pixel
            // drawable then gets top 0 and bottom 20, so ascent and top become -20 and bottom and
            // descent become 0.
            int centerY = textHeight / 4;
            int top = drHeight / 2 - centerY;
            int bottom = drHeight / 2 + centerY;
            fm.ascent = -bottom;
            fm.top = fm.ascent;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }
}
