/*
 * Draws the indicator as one rounded rectangle whose edges are interpolated between two tabs'
 * positions on every scroll event. onPositionDataProvide must come first: until then
 * onPageScrolled returns at once and the rectangle stays empty. Each scroll step stores a new
 * colour in paint and a new rectangle in lineRect and asks for a redraw, which onDraw paints;
 * onPageSelected and onPageScrollStateChanged do nothing.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.quaneno.oa.biz.oa.widget.magicindictor.PositionDataHelper;
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base.IPagerIndicator;
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A rounded line under the current tab that slides to the next tab as the pager scrolls. The mode
 * sets its width: the whole tab, the tab's text, or lineWidth centred under the tab.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /**
     * Mode values read by lineLeft and lineRight; any other value behaves like MODE_MATCH_EDGE.
     */
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    /**
     * Set only by onPositionDataProvide; the list is kept as passed, not copied.
     */
    private List<PositionData> positionDataList;
    /**
     * While empty, scrolling never changes the paint colour.
     */
    private List<Integer> colors = new ArrayList<>();

    private int mode = MODE_MATCH_EDGE;
    private float lineWidth;
    private float lineHeight;
    private float yOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        // Defaults of 3 and 10 density-independent pixels, converted to pixels with the screen
        // density.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The mode, width, height and offset setters do not redraw; new values show at the next
     * onPageScrolled.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getYOffset() {
        return yOffset;
    }

    /**
     * Distance of the line from the bottom edge.
     */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * One colour per page, repeating; between two pages the colour blends.
     */
    public void setColors(int... colors) {
        this.colors = new ArrayList<>();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    private float lineLeft(PositionData data) {
        if (mode == MODE_WRAP_CONTENT) {
            return data.contentLeft;
        } else if (mode == MODE_EXACTLY) {
            // Centres lineWidth under the tab: a tab from 100 to 300 with lineWidth 30 gives a
            // line from 185 to 215.
            return data.left + data.width() / 2f - lineWidth / 2f;
        }
        return data.left;
    }

    private float lineRight(PositionData data) {
        if (mode == MODE_WRAP_CONTENT) {
            return data.contentRight;
        } else if (mode == MODE_EXACTLY) {
            return data.left + data.width() / 2f + lineWidth / 2f;
        }
        return data.right;
    }

    /**
     * Interpolates each 8-bit channel separately and truncates toward zero: halfway from 0x00 to
     * 0xFF in one channel gives 127.
     */
    private static int blend(int from, int to, float fraction) {
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * fraction);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * fraction);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * fraction);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionDataList == null || positionDataList.isEmpty()) {
            return;
        }
        if (!colors.isEmpty()) {
            // Colours cycle by page: with three colours, scrolling from page 2 blends colours[2]
            // into colours[0].
            int from = colors.get(Math.abs(position) % colors.size());
            int to = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor(blend(from, to, positionOffset));
        }
        PositionData current = PositionDataHelper.getPositionData(positionDataList, position);
        PositionData next = PositionDataHelper.getPositionData(positionDataList, position + 1);
        // Linear interpolation between the two tabs' edges, so at offset 0 the line sits exactly
        // under position and at 1 under position + 1.
        float left = lineLeft(current) + (lineLeft(next) - lineLeft(current)) * positionOffset;
        float right = lineRight(current) + (lineRight(next) - lineRight(current)) * positionOffset;
        // The line's bottom sits yOffset above the view's bottom; with a view height of 48,
        // yOffset 0 and lineHeight 3 it spans y 45 to 48.
        lineRect.set(left, getHeight() - yOffset - lineHeight, right, getHeight() - yOffset);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positionDataList = dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height rounds the ends into semicircles.
        canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, paint);
    }
}
