/*
 * A centered text view that draws up to four drawables itself, each at an explicit pixel size,
 * hugging the measured text instead of the view edges. Drawables and sizes come from styleable
 * attributes at construction, or from setDrawable and setDrawables. They are held in three
 * parallel arrays indexed left, top, right, bottom. onDraw first translates the canvas so the text
 * shifts to make room, then lets the superclass draw the text. It then places each drawable
 * relative to the padded center and half the text's size. The translation is never undone inside
 * onDraw, so the drawables are positioned in the same shifted coordinates as the text.
 */
package com.quaneno.oa.lib.common.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.quaneno.oa.lib.common.R;

public class DrawableTextView extends AppCompatTextView {
    /**
     * Index 0 is left, 1 top, 2 right, 3 bottom; a null entry means nothing is drawn on that side.
     */
    private Drawable[] drawables = new Drawable[4];
    private int[] drawableWidths = new int[4];
    private int[] drawableHeights = new int[4];

    public DrawableTextView(Context context)
    {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Gravity is forced to center because onDraw places drawables around the view's center and
        // assumes the text sits there.
        setGravity(Gravity.CENTER);

        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        drawables[0] = types.getDrawable(R.styleable.DrawableTextView_leftDrawable);
        drawables[1] = types.getDrawable(R.styleable.DrawableTextView_topDrawable);
        drawables[2] = types.getDrawable(R.styleable.DrawableTextView_rightDrawable);
        drawables[3] = types.getDrawable(R.styleable.DrawableTextView_bottomDrawable);
        // A missing size attribute defaults to 0, so a drawable given without its width or height
        // gets a zero-sized box and shows nothing.
        drawableWidths[0] = types.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableWidth, 0);
        drawableWidths[1] = types.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableWidth, 0);
        drawableWidths[2] = types.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableWidth, 0);
        drawableWidths[3] = types.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableWidth, 0);
        drawableHeights[0] = types.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableHeight, 0);
        drawableHeights[1] = types.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableHeight, 0);
        drawableHeights[2] = types.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableHeight, 0);
        drawableHeights[3] = types.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableHeight, 0);
        types.recycle();

    }

    // Shifts the canvas so the text stays centered next to the drawables.
    private void translateForDrawables(Canvas canvas, int padding)
    {
        int transX = 0;
        int transY = 0;
        if (drawables[0] != null && drawables[2] != null)
        {
            // With both side drawables, the shift is half their width difference: left 40 and
            // right 20 give transX 10.
            transX = (drawableWidths[0] - drawableWidths[2]) / 2;
        }
        else if (drawables[0] != null)
        {
            // Left only: width 40 and padding 8 give transX 24, pushing the text right by half the
            // space the icon takes.
            transX = (drawableWidths[0] + padding) / 2;
        }
        else if (drawables[2] != null)
        {
            // Right only: the minus applies to the sum before halving, so width 40 and padding 8
            // give -24.
            transX = -(drawableWidths[2] + padding) / 2;
        }
        if (drawables[1] != null && drawables[3] != null)
        {
            transY = (drawableHeights[1] - drawableHeights[3]) / 2;
        }
        else if (drawables[1] != null)
        {
            transY = (drawableHeights[1] + padding) / 2;
        }
        else if (drawables[3] != null)
        {
            // Bottom only: height 40 and padding 8 give -(32)/2 = -16.
            transY = -(drawableHeights[3] - padding) / 2;
        }
        // This translation stays in effect for super.onDraw and for every drawable drawn
        // afterwards in onDraw.
        canvas.translate(transX, transY);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int padding = getCompoundDrawablePadding();
        translateForDrawables(canvas, padding);
        super.onDraw(canvas);
        // The division is done on ints before widening, so width 201 with no padding gives 100,
        // not 100.5.
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        // An empty field measures the hint, so drawables hug whichever string is visible; a null
        // hint measures as empty.
        CharSequence text = getText().toString().isEmpty()?getHint():getText();
        if (text == null) text = "";
        Paint textPaint = getPaint();
        // Half of the string's advance width, so each side drawable sits this far plus padding
        // from the center.
        float textWidth = textPaint.measureText(text.toString()) / 2;
        // Half the line height from ascent to descent; ascent is negative, so the subtraction adds
        // the two extents.
        float textHeight = (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent) / 2;
        //draw Left
        if (drawables[0] != null)
        {
            // The left drawable's right edge lands padding px left of the text's left edge.
            int left = (int) (centerX - padding - textWidth - drawableWidths[0]);
            int top = (int) (centerY - drawableHeights[0] / 2);
            drawables[0].setBounds(left, top, left + drawableWidths[0], top + drawableHeights[0]);
            // Saving and restoring around each draw keeps canvas changes made by one drawable from
            // affecting the next.
            canvas.save();
            drawables[0].draw(canvas);
            canvas.restore();
        }
        //draw Right
        if (drawables[2] != null)
        {
            int left = (int) (centerX + textWidth + padding);
            int top = (int) (centerY - drawableHeights[2] / 2);
            drawables[2].setBounds(left, top, left + drawableWidths[2], top + drawableHeights[2]);
            canvas.save();
            drawables[2].draw(canvas);
            canvas.restore();
        }
        //draw top
        if (drawables[1] != null)
        {
            int left = (int) (centerX - drawableWidths[1] / 2);
            // The top drawable's bottom edge lands padding px above the text's top.
            int bottom = (int) (centerY - textHeight - padding);
            drawables[1].setBounds(left, bottom - drawableHeights[1], left + drawableWidths[1], bottom);
            canvas.save();
            drawables[1].draw(canvas);
            canvas.restore();
        }
        //draw bottom
        if (drawables[3] != null)
        {
            int left = (int) (centerX - drawableWidths[3] / 2);
            int top = (int) (centerY + textHeight + padding);
            drawables[3].setBounds(left, top, left + drawableWidths[3], top + drawableHeights[3]);
            canvas.save();
            drawables[3].draw(canvas);
            canvas.restore();
        }
    }

    /**
     * position follows the array order (0 left to 3 bottom); a value outside 0–3 throws
     * ArrayIndexOutOfBoundsException. postInvalidate allows calling from a non-UI thread.
     */
    public void setDrawable(int position, Drawable drawable, int width, int height){
        drawables[position] = drawable;
        drawableWidths[position] = width;
        drawableHeights[position] = height;
        postInvalidate();
    }

    /**
     * Null arrays, or arrays shorter than four, are ignored without error. Longer ones are
     * accepted, but only the first four entries are read.
     */
    public void setDrawables(Drawable[] drawables, int[] widths, int[] heights){
        if (drawables == null
                || drawables.length < 4
                || widths == null
                || widths.length < 4
                || heights == null
                || heights.length < 4)
            return;

        // The arrays are stored by reference, so later writes by the caller change what is drawn
        // on the next redraw.
        this.drawables = drawables;
        this.drawableWidths = widths;
        this.drawableHeights = heights;
        postInvalidate();
    }

}
