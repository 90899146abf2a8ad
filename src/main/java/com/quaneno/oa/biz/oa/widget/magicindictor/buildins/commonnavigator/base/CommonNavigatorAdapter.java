/*
 * Abstract source a CommonNavigator draws from: the tab count, a title view for each index, and
 * one indicator, each built with the given Context.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base;

import android.content.Context;

/**
 * Supplies a CommonNavigator with its tabs and its indicator.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /**
     * May return null for no indicator.
     */
    public abstract IPagerIndicator getIndicator(Context context);
}
