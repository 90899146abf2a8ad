/*
 * Draws a divider after each list item but the last and lets subclasses place it. getItemOffsets
 * and onDraw both skip positions that hasDivider rejects, refresh isReverseLayout, and then ask
 * the subclass: getOffsets fills the space to reserve and getDividerBounds gives where to draw.
 * Drawing picks one of three sources by dividerType, but the constructor sets up only the colour
 * path, from the builder's colour and size providers, which checkBuilderParams fills with
 * defaults. Builders are generic over their own subclass so chained setters keep returning the
 * concrete builder type.
 */
package com.quaneno.oa.lib.common.ui.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the list dividers: a line of the builder's colour and size (2 px by default) after
 * every item but the last. Subclasses give each divider's bounds and the room it takes; the offsets
 * hook is getOffsets, which by default calls setItemOffsets (subclasses override either).
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Pixels, used as the stroke width of the line.
     */
    private static final int DEFAULT_SIZE = 2;
    private static final int DEFAULT_COLOR = 0xFFEEEEEE;

    protected enum DividerType {
        DRAWABLE, PAINT, COLOR
    }

    public interface PaintProvider {
        Paint getPaint(int position, RecyclerView parent);
    }

    public interface ColorProvider {
        int dividerColor(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable getDrawable(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int getSize(int position, RecyclerView parent);
    }

    /**
     * dividerType starts at COLOR and the constructor sets no paint or drawable provider, so those
     * two must be assigned by a subclass together with the matching dividerType.
     */
    protected DividerType dividerType = DividerType.COLOR;
    protected PaintProvider paintProvider;
    protected ColorProvider colorProvider;
    protected DrawableProvider drawableProvider;
    protected SizeProvider sizeProvider;
    protected boolean positionInsideItem;
    /**
     * Whether the list is laid out from the end, as of the last offsets or drawing pass.
     */
    protected boolean isReverseLayout;
    private final Paint paint = new Paint();

    protected FlexibleDividerDecoration(BaseBuilder builder) {
        // onDraw's colour path calls both providers, so a subclass's build should run validate or
        // checkBuilderParams before this constructor to fill in the defaults.
        colorProvider = builder.colorProvider;
        sizeProvider = builder.sizeProvider;
    }

    /**
     * For the COLOR and PAINT paths the rectangle is used as line end points, (left, top) to
     * (right, bottom), so a horizontal divider gives equal top and bottom; for DRAWABLE it is the
     * drawable's bounds.
     */
    protected abstract Rect getDividerBounds(int position, RecyclerView parent, View child);

    protected void getOffsets(Rect outRect, int position, RecyclerView parent) {
        setItemOffsets(outRect, position, parent);
    }

    /**
     * Empty by default: a subclass that overrides neither hook reserves no space and its divider
     * is drawn beneath the item.
     */
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
    }

    protected boolean isReverseLayout(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    protected boolean isRtl(RecyclerView parent) {
        return parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView reuses outRect, so it is zeroed first and items without a divider get no
        // offsets.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (!hasDivider(position, parent)) {
            return;
        }
        // Set before getOffsets so subclass overrides can read the field.
        isReverseLayout = isReverseLayout(parent);
        getOffsets(outRect, position, parent);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        isReverseLayout = isReverseLayout(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Children being removed report NO_POSITION and are skipped by hasDivider.
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) {
                continue;
            }
            Rect bounds = getDividerBounds(position, parent, child);
            if (dividerType == DividerType.DRAWABLE) {
                Drawable drawable = drawableProvider.getDrawable(position, parent);
                drawable.setBounds(bounds);
                drawable.draw(c);
                continue;
            }
            Paint linePaint = paint;
            if (dividerType == DividerType.PAINT) {
                linePaint = paintProvider.getPaint(position, parent);
            } else {
                // The one shared paint is recoloured and resized per child, so the providers can
                // vary colour and width by position.
                paint.setColor(colorProvider.dividerColor(position, parent));
                paint.setStrokeWidth(sizeProvider.getSize(position, parent));
            }
            // The line is stroked with the paint's width centred on the segment between the
            // bounds' corners.
            c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, linePaint);
        }
    }

    /**
     * Every item but the last has a divider after it.
     */
    private static boolean hasDivider(int position, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With 5 items positions 0 to 3 get a divider and 4 does not; a list of one item or none
        // gets no divider.
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<T extends BaseBuilder<T>> {

        private final Context context;
        private ColorProvider colorProvider;
        private SizeProvider sizeProvider;

        protected BaseBuilder(Context context) {
            this.context = context;
        }

        public T color(final int color) {
            colorProvider = new ColorProvider() {
                @Override
                public int dividerColor(int position, RecyclerView parent) {
                    return color;
                }
            };
            // The unchecked cast is correct as long as each subclass declares T as itself.
            return (T) this;
        }

        public T colorResId(int colorId) {
            // The resource is resolved to a colour now, with the builder's context, not at draw
            // time.
            return color(ContextCompat.getColor(context, colorId));
        }

        public T setColorRes(int colorId) {
            return colorResId(colorId);
        }

        public T size(final int size) {
            sizeProvider = new SizeProvider() {
                @Override
                public int getSize(int position, RecyclerView parent) {
                    return size;
                }
            };
            return (T) this;
        }

        public T setSize(int size) {
            return size(size);
        }

        /**
         * Fills in what was not set: a light grey line 2 px thick.
         */
        protected void checkBuilderParams() {
            if (colorProvider == null) {
                color(DEFAULT_COLOR);
            }
            if (sizeProvider == null) {
                size(DEFAULT_SIZE);
            }
        }

        protected void validate() {
            checkBuilderParams();
        }

        public abstract FlexibleDividerDecoration build();
    }
}
