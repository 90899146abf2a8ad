/*
 * Contract for one tab title: the selection and enter/leave calls drive its look during a scroll,
 * and the four content bounds tell an indicator where its text lies.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base;

/**
 * One tab of a CommonNavigator. The navigator tells it how far the pager has moved onto it
 * (enter) or away from it (leave), 0 to 1, and in which direction.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    /**
     * The content's bounds, in the tab's own coordinates.
     */
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
