/*
 * Stand-in for lihangleo2's ShadowLayout (com.github.lihangleo2:ShadowLayout), which is not
 * served here. The app only finds it by id and holds it, so it is a plain FrameLayout.
 */
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        super(context);
    }

    /**
     * Shadow attributes given in attrs are ignored and no shadow is drawn, while the real
     * ShadowLayout reads them to draw its shadow.
     */
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
