/*
 * Text view whose typeface is the font in the asset iconfont.ttf, so its characters render as that
 * font's icon glyphs.
 */
package com.quaneno.oa.biz.oa.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Icon extends AppCompatTextView {
    public Icon(Context context) {
        this(context, null);
    }

    public Icon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Static, so the font is loaded on first use and then shared by every Icon in the process.
     */
    private static Typeface iconTypeface;
    public Typeface getIconFont() {
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "iconfont.ttf");
        }
        return iconTypeface;
    }


    public Icon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getIconFont());
    }
}
