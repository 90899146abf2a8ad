/*
 * Base app bar that inflates the subclass layout into itself, with the views attached as children,
 * and then calls initViews, from either constructor.
 */
package com.quaneno.oa.lib.common.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class BaseAppBar extends FrameLayout {

    public BaseAppBar(Context context) {
        super(context);
        // Field initializers run after super(), so the flag is already true here; initViews
        // therefore runs before any subclass field initializers.
        if (initialized) {
            inflateContent(context);
            initialized = false;
        }
    }

    public BaseAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (initialized) {
            inflateContent(context);
            initialized = false;
        }
    }

    private boolean initialized = true;

    private void inflateContent(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();
}
