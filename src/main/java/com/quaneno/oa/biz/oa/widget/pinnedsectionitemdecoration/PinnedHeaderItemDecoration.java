/*
 * Works in three passes per frame: getItemOffsets reserves a pixel under each item when the
 * divider is on, onDraw paints the dividers beneath the items, and onDrawOver finds the header for
 * the first visible item, binds it into one reused ViewHolder and paints it on top. onDrawOver
 * also records pinnedPosition, pinnedOffset and firstVisiblePosition, which the touch listener
 * added by attach reads, so taps are judged against the latest frame. No taps are handled before
 * the first onDrawOver, since that is where the listener is added.
 */
package com.quaneno.oa.biz.oa.widget.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.widget.pinnedsectionitemdecoration.callback.Callback;

/**
 * Keeps the last header item (the items of one view type) above the first visible item drawn at
 * the top of the list while it scrolls; the next header pushes it up when it arrives. A tap on
 * the pinned header goes to the Callback. With the divider on, a one-pixel line is drawn under
 * every item.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerViewType;
    private final boolean dividerEnabled;
    private final Callback callback;
    private final Paint dividerPaint = new Paint();

    /**
     * Created once with headerViewType and rebound to whichever header is pinned; it is drawn by
     * hand rather than added as a child.
     */
    private RecyclerView.ViewHolder headerHolder;
    /**
     * NO_POSITION whenever the last frame drew no header, which makes the touch listener ignore
     * the header area.
     */
    private int pinnedPosition = RecyclerView.NO_POSITION;
    private int firstVisiblePosition = RecyclerView.NO_POSITION;
    /**
     * Zero or negative: how far the next header has pushed the pinned one up.
     */
    private int pinnedOffset;
    private RecyclerView attachedTo;

    private PinnedHeaderItemDecoration(Builder builder) {
        this.headerViewType = builder.headerViewType;
        this.dividerEnabled = builder.dividerEnabled;
        this.callback = builder.callback;
        dividerPaint.setColor(0xFFE6E9F0);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The one-pixel bottom offset is the gap the divider line in onDraw is painted into.
        outRect.set(0, 0, 0, dividerEnabled ? 1 : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!dividerEnabled) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, dividerPaint);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        attach(parent);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Reset first so that every early return below leaves taps disabled for this frame.
        pinnedPosition = RecyclerView.NO_POSITION;
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        firstVisiblePosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = RecyclerView.NO_POSITION;
        // Walks back from the first visible item to the nearest header type: with types H, a, b,
        // H, c and item 2 first visible, item 0 is pinned. The min keeps the start inside the
        // adapter's range.
        for (int position = Math.min(firstVisiblePosition, adapter.getItemCount() - 1); position >= 0; position--) {
            if (adapter.getItemViewType(position) == headerViewType) {
                headerPosition = position;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }
        View header = bindHeader(parent, adapter, headerPosition);

        // The next header coming up pushes the pinned one out at the top.
        pinnedOffset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headerPosition && position != RecyclerView.NO_POSITION
                    && adapter.getItemViewType(position) == headerViewType) {
                // The pinned header moves up by as much as the next header overlaps it: next
                // header top 30, pinned height 50, offset -20. When the next header is lower than
                // the pinned height, the offset stays 0.
                pinnedOffset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        pinnedPosition = headerPosition;
        c.save();
        // The header was laid out at 0,0, so translating moves it to the list's padded top-left
        // plus the push offset.
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + pinnedOffset);
        header.draw(c);
        c.restore();
        if (callback != null) {
            callback.onHeaderDraw(header, headerPosition, firstVisiblePosition);
        }
    }

    @SuppressWarnings("unchecked")
    private View bindHeader(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        if (headerHolder == null) {
            headerHolder = adapter.createViewHolder(parent, headerViewType);
        }
        // Rebinding every frame keeps the pinned header's content in step with the adapter; the
        // holder is reused, not recreated.
        adapter.bindViewHolder(headerHolder, position);
        View header = headerHolder.itemView;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // A fixed layout height is used exactly; wrap_content, match_parent or missing params
        // measure the header at its own content height.
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    private void attach(final RecyclerView parent) {
        // Adds the touch listener only once per RecyclerView; the same parent seen again returns
        // here.
        if (attachedTo == parent) {
            return;
        }
        attachedTo = parent;
        final int touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private float downX;
            private float downY;
            private boolean tapping;

            private boolean onHeader(MotionEvent e) {
                // Only the vertical band of the drawn header is tested, matching where onDrawOver
                // painted it.
                return pinnedPosition != RecyclerView.NO_POSITION && headerHolder != null
                        && e.getY() >= parent.getPaddingTop() + pinnedOffset
                        && e.getY() < parent.getPaddingTop() + pinnedOffset + headerHolder.itemView.getHeight();
            }

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getX();
                        downY = e.getY();
                        tapping = onHeader(e);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving farther than the touch slop from the down point makes the gesture
                        // a scroll, so no click fires.
                        if (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop) {
                            tapping = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The up must still fall on the header as pinned in the latest frame.
                        if (tapping && onHeader(e)) {
                            tapping = false;
                            if (callback != null) {
                                callback.onHeaderClick(headerHolder.itemView, pinnedPosition, firstVisiblePosition);
                            }
                            // Taken here, so the item drawn under the header gets no click.
                            return true;
                        }
                        break;
                    default:
                        tapping = false;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Divider off and no callback unless set; headerViewType is the view type that marks header
     * items.
     */
    public static class Builder {
        private final int headerViewType;
        private boolean dividerEnabled;
        private Callback callback;

        public Builder(int headerViewType) {
            this.headerViewType = headerViewType;
        }

        public Builder enableDivider(boolean enable) {
            this.dividerEnabled = enable;
            return this;
        }

        public Builder setHeaderClickListener(Callback callback) {
            this.callback = callback;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
