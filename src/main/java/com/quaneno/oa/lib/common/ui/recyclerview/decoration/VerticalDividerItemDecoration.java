/*
 * Computes where a vertical divider sits beside each RecyclerView child and how much horizontal
 * space each item reserves for it. The base FlexibleDividerDecoration supplies dividerType,
 * isReverseLayout, isRtl and the paint, size and drawable providers, and this subclass turns them
 * into a bounds Rect per position and an offset Rect per item. A MarginProvider trims the
 * divider's top and bottom ends. The Builder is configured first, and build() validates it before
 * creating the decoration.
 */
package com.quaneno.oa.lib.common.ui.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    /**
     * Gives top and bottom insets per position. The Builder's default returns zero for both, so it
     * is set whenever the decoration comes from build().
     */
    private MarginProvider marginProvider;

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
        this.marginProvider = builder.marginProvider;
    }

    /**
     * The vertical extent is the parent's padded height minus the margins, shifted by the child's
     * translation so the divider follows animated items. Drawable dividers get a rectangle of
     * width size beside the child's outer margin. Other types get a zero-width line at the stroke
     * centre: with size 4, child right 100 and right margin 0, LTR gives left = right = 102.
     */
    @Override
    protected Rect getDividerBounds(int position, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        final int translationX = (int) ViewCompat.getTranslationX(child);
        final int translationY = (int) ViewCompat.getTranslationY(child);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        bounds.top = parent.getPaddingTop() + marginProvider.dividerTopMargin(position, parent) +
                translationY;
        bounds.bottom = parent.getHeight() - parent.getPaddingBottom() -
                marginProvider.dividerBottomMargin(position, parent) + translationY;
        final int size = getDividerSize(position, parent);
        final boolean isRtl = isRtl(parent);
        if (dividerType == DividerType.DRAWABLE) {
            if (isRtl) {
                bounds.right = child.getLeft() - params.leftMargin + translationX;
                bounds.left = bounds.right - size;
            } else { //ltr
                bounds.left = child.getRight() + params.rightMargin + translationX;
                bounds.right = bounds.left + size;
            }
        } else {
            // The half-size shift puts the line in the middle of the reserved gap, so a stroke
            // drawn along it fills that gap.
            final int center = size / 2;
            if (isRtl) {
                bounds.left = child.getLeft() - params.leftMargin - center + translationX;
            } else { //ltr
                bounds.left = child.getRight() + params.rightMargin + center + translationX;
            }
            bounds.right = bounds.left;
        }
        //if is ReverseLayout
        if (isReverseLayout) {
            // setItemOffsets reserves no gap in reverse layout, so the divider is moved back by
            // one size: left in LTR, right in RTL.
            if (isRtl) {
                bounds.left += size;
                bounds.right += size;
            } else { //ltr
                bounds.left -= size;
                bounds.right -= size;
            }
        }
        return bounds;
    }

    /**
     * The gap sits on the trailing side of each item, right in LTR and left in RTL, and is as wide
     * as the divider size for that position.
     */
    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        if (isReverseLayout) {
            outRect.set(0, 0, 0, 0); //no offsets in ReverseLayout
            return;
        }
        final boolean isRtl = isRtl(parent);
        if (isRtl) {
            outRect.set(getDividerSize(position, parent), 0, 0, 0);
        } else { //ltr
            outRect.set(0, 0, getDividerSize(position, parent), 0);
        }
    }

    /**
     * Takes the first provider that is set, in this order: the paint's stroke width (truncated to
     * int), then the explicit size, then the drawable's intrinsic width. Throws if none of the
     * three is set.
     */
    private int getDividerSize(int position, RecyclerView parent) {
        if (paintProvider != null) {
            return (int) paintProvider.getPaint(position, parent).getStrokeWidth();
        } else if (sizeProvider != null) {
            return sizeProvider.getSize(position, parent);
        } else if (drawableProvider != null) {
            return drawableProvider.getDrawable(position, parent).getIntrinsicWidth();
        }
        throw new RuntimeException("failed to get size");
    }


    public static class Builder extends BaseBuilder<Builder> {

        // no top or bottom margin by default
        private MarginProvider marginProvider = new MarginProvider() {
            @Override
            public int dividerBottomMargin(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int dividerTopMargin(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            validate();
            return new VerticalDividerItemDecoration(this);
        }

    }

    /**
     * Both methods are called each time bounds are computed for a position, with that position and
     * the parent.
     */
    public interface MarginProvider {
        int dividerBottomMargin(int position, RecyclerView parent);

        int dividerTopMargin(int position, RecyclerView parent);
    }

}
