/*
 * Draws a divider between vertically stacked rows, sizing it from whichever paint, size or
 * drawable provider the shared base holds, and taking per-position start and end margins from a
 * MarginProvider. getOffsets reserves that size below each row, or above it in a reverse layout,
 * and getDividerBounds places the divider in that gap. The Builder supplies zero margins by
 * default and hands its provider to the constructor on build.
 */
package com.quaneno.oa.lib.common.ui.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 设置水平方向（垂直方向上下排列）的分割线
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    /**
     * Must not be null: getDividerBounds calls it without a check, so setMarginProvider(null)
     * fails at draw time.
     */
    private MarginProvider marginProvider;

    protected HorizontalDividerItemDecoration(HorizontalDividerItemDecoration.Builder builder) {
        super(builder);
        this.marginProvider = builder.marginProvider;
    }

    public static HorizontalDividerItemDecoration.Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    protected Rect getDividerBounds(int position, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        // Translations are added so the divider moves with a row while it is animated or dragged.
        final int translationX = (int) ViewCompat.getTranslationX(child);
        final int translationY = (int) ViewCompat.getTranslationY(child);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        // The divider spans the parent's width inside its padding, minus this position's start and
        // end margins.
        bounds.left = parent.getPaddingLeft() + marginProvider.getStartMargin(position, parent) + translationX;
        bounds.right = parent.getWidth() - parent.getPaddingRight() - marginProvider.getEndMargin(position, parent) + translationX;

        final int size = getDividerSize(position, parent);
        final boolean reverseLayout = isReverseLayout(parent);
        // A drawable fills a band of size pixels beyond the row's edge plus its layout margin.
        // Example: bottom 200, bottomMargin 0, size 4 gives top 200, bottom 204.
        if (dividerType == DividerType.DRAWABLE) {
            if (reverseLayout) {
                bounds.bottom = child.getTop() - params.topMargin + translationY;
                bounds.top = bounds.bottom - size;
            } else {
                bounds.top = child.getBottom() + params.bottomMargin + translationY;
                bounds.bottom = bounds.top + size;
            }
        } else {
            // Otherwise the bounds collapse to a zero-height line half the size past the edge,
            // centred in the reserved gap: bottom 200 with size 4 gives 202.
            int middle = size / 2;
            if (reverseLayout) {
                bounds.top = child.getTop() - params.topMargin - middle + translationY;
            } else {
                bounds.top = child.getBottom() + params.bottomMargin + middle + translationY;
            }
            bounds.bottom = bounds.top;
        }

        // Inside the item, the bounds move back by size onto the row itself, where getOffsets
        // leaves no extra space; the drawable example becomes 196 to 200.
        if (positionInsideItem) {
            if (reverseLayout) {
                bounds.top += size;
                bounds.bottom += size;
            } else {
                bounds.top -= size;
                bounds.bottom -= size;
            }
        }
        return bounds;
    }

    @Override
    protected void getOffsets(Rect outRect, int position, RecyclerView parent) {
        if (positionInsideItem) {
            outRect.set(0, 0, 0, 0);
        } else if (isReverseLayout(parent)) {
            // Reverse layouts reserve the space at the top, matching bounds placed above the row.
            outRect.set(0, getDividerSize(position, parent), 0, 0);
        } else {
            outRect.set(0, 0, 0, getDividerSize(position, parent));
        }
    }

    /**
     * Paint stroke width takes priority over the size provider, which takes priority over the
     * drawable's intrinsic height. The stroke width is truncated to int. Having none of the three
     * throws.
     */
    private int getDividerSize(int position, RecyclerView parent) {
        if (paintProvider != null) {
            return (int) paintProvider.getPaint(position, parent).getStrokeWidth();
        } else if (sizeProvider != null) {
            return sizeProvider.getSize(position, parent);
        } else if (drawableProvider != null) {
            return drawableProvider.getDrawable(position, parent).getIntrinsicHeight();
        }
        throw new RuntimeException("failed to get size");
    }

    /**
     * 实现左右padding、margin
     */
    public interface MarginProvider {

        int getStartMargin(int position, RecyclerView parent);

        int getEndMargin(int position, RecyclerView parent);
    }

    public static class Builder extends BaseBuilder<HorizontalDividerItemDecoration.Builder> {

        /**
         * Default margins are zero on both sides for every position.
         */
        private MarginProvider marginProvider = new MarginProvider() {

            @Override
            public int getStartMargin(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getEndMargin(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            checkBuilderParams();
            return new HorizontalDividerItemDecoration(this);
        }

        /**
         * Applies the same fixed margins to every position; margin is an alias.
         */
        public HorizontalDividerItemDecoration.Builder setMargin(final int startMargin, final int endMargin) {
            setMarginProvider(new MarginProvider() {

                @Override
                public int getStartMargin(int position, RecyclerView parent) {
                    return startMargin;
                }

                @Override
                public int getEndMargin(int position, RecyclerView parent) {
                    return endMargin;
                }
            });
            return this;
        }

        public HorizontalDividerItemDecoration.Builder margin(int startMargin, int endMargin) {
            return setMargin(startMargin, endMargin);
        }

        public HorizontalDividerItemDecoration.Builder setMarginProvider(MarginProvider marginProvider) {
            this.marginProvider = marginProvider;
            return this;
        }
    }
}
