/*
 * Plain holder filled per tab and read by indicators; width() is the tab's full width, which
 * LinePagerIndicator's exact mode uses to find the tab's centre.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.model;

/**
 * Where one tab sits in the navigator: its bounds and the bounds of its content (the text), in
 * pixels, in the coordinates of the tab row.
 */
public class PositionData {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentLeft;
    public int contentTop;
    public int contentRight;
    public int contentBottom;

    public int width() {
        return right - left;
    }
}
