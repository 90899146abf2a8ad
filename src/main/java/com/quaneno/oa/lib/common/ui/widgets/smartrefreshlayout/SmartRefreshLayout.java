/*
 * Stacks header, content and footer in a vertical LinearLayout and shows pulls and loading by
 * changing the header's or footer's layout height. A small state machine decides which drag may
 * start and what a release does; only IDLE lets a new one begin. Touches are intercepted once a
 * vertical move passes the slop at a scroll end, and the dragged height follows half the finger's
 * travel. The refresh and load-more listeners run at once; the caller ends them with
 * finishRefresh, finishLoadMore or finishLoadMoreWithNoMoreData.
 */
package com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener;

/**
 * Pull-to-refresh and load-more around one content child: a header above it and a footer below it,
 * each 0 high until dragged out. Pulling the header down past its height and releasing refreshes;
 * pulling the footer up, or scrolling the content to its end with auto load-more on, loads more.
 * The short one-letter names are the ones some callers use for the same setters.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    /**
     * REFRESHING and LOADING last until the matching finish call or closeHeaderOrFooter.
     */
    private static final int IDLE = 0, DRAG_HEADER = 1, REFRESHING = 2, DRAG_FOOTER = 3, LOADING = 4;

    private ClassicsHeader header;
    private ClassicsFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean loadMoreWhenContentNotFull = true;
    private boolean footerFollowWhenNoMoreData;
    private boolean scrollContentWhenLoaded;
    /**
     * Set by finishLoadMoreWithNoMoreData and cleared only by resetNoMoreData; while it is set, no
     * load-more starts.
     */
    private boolean noMoreData;

    private int state = IDLE;
    /**
     * The Y of the touch down; drags are measured from it, not from the previous move.
     */
    private float downY;
    private final int touchSlop;
    /**
     * 60 dp in pixels: the pull height that triggers, the open height while refreshing or loading,
     * and the scroll after a load.
     */
    private final int triggerHeight;

    /**
     * Runs on any scroll in the window's view tree, not only the content's.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Auto load-more: the content was scrolled to its end.
            if (enableAutoLoadMore && state == IDLE && content != null && canLoadMore()
                    && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 3 this is 180 px, so the finger travels 360 px before a release triggers.
        triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // Both are added here, so the header sits at index 0 and the footer last before any child
        // from XML arrives.
        setRefreshHeader(new ClassicsHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The header and footer fields are set before their addView, which is how they take this
        // branch instead of becoming the content.
        if (child == header || child == footer) {
            super.addView(child, index, params);
            return;
        }
        // The one content child fills what the header and footer leave, between the two.
        content = child;
        super.addView(child, indexOfChild(footer), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setRefreshHeader(ClassicsHeader header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        // A header swapped in while refreshing opens at once at the refresh height.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, state == REFRESHING ? triggerHeight : 0));
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        // Index -1 appends the footer at the end; updateFooter then sizes it for the current
        // no-more-data state.
        addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        updateFooter();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        updateFooter();
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        this.enableAutoLoadMore = enabled;
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        this.loadMoreWhenContentNotFull = enabled;
    }

    public void setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        this.footerFollowWhenNoMoreData = enabled;
        updateFooter();
    }

    /**
     * Scroll the content by one footer height when a load-more ends, so the first new item shows.
     */
    public void setEnableScrollContentWhenLoaded(boolean enabled) {
        this.scrollContentWhenLoaded = enabled;
    }

    @Override
    public void finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
        }
        // The header closes even when no refresh was running; the state is reset only from
        // REFRESHING.
        setExtent(header, 0);
    }

    @Override
    public void finishLoadMore() {
        // Read before the state changes, since the scroll below applies only to a load that was
        // running.
        boolean wasLoading = state == LOADING;
        if (wasLoading) {
            state = IDLE;
        }
        updateFooter();
        if (wasLoading && scrollContentWhenLoaded && !noMoreData && content != null) {
            // Posted so the scroll runs after the pending layout of the shrunk footer and any new
            // items.
            content.post(new Runnable() {
                @Override
                public void run() {
                    content.scrollBy(0, triggerHeight);
                }
            });
        }
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        // Set before finishLoadMore so the footer shows the nothing text and the scroll after
        // loading is skipped.
        noMoreData = true;
        finishLoadMore();
    }

    @Override
    public void resetNoMoreData() {
        noMoreData = false;
        updateFooter();
    }

    /**
     * Shows the header refreshing and fires the refresh listener at once.
     */
    public boolean autoRefresh() {
        // Refuses while any drag, refresh or load is on, or when refresh is disabled; true means
        // the listener was called.
        if (state != IDLE || !enableRefresh) {
            return false;
        }
        startRefresh();
        return true;
    }

    public void closeHeaderOrFooter() {
        // Forces IDLE first, so updateFooter runs even if a load or footer drag was on.
        state = IDLE;
        setExtent(header, 0);
        updateFooter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so a detached layout never starts a load.
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Once startDrag reports a drag, the gesture is taken from the child and the rest
            // arrives in onTouchEvent.
            return startDrag(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Reached when no child took the down event; claiming it keeps the following moves
                // coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(dy) && state == DRAG_HEADER) {
                    // The header grows at half the finger's travel: a 400 px pull gives 200 px,
                    // past a 180 px trigger, so it shows the release text.
                    int height = (int) Math.max(0, dy / 2);
                    setExtent(header, height);
                    header.setText(height >= triggerHeight ? R.string.srl_header_release : R.string.srl_header_pulling);
                } else if (state == DRAG_FOOTER) {
                    int height = (int) Math.max(0, -dy / 2);
                    setExtent(footer, height);
                    footer.setText(height >= triggerHeight ? R.string.srl_footer_release : R.string.srl_footer_pulling);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never triggers; it only closes the header or footer.
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (state == DRAG_HEADER) {
                    // The height reached by the last move decides, not where the finger lifts.
                    if (release && header.getLayoutParams().height >= triggerHeight) {
                        startRefresh();
                    } else {
                        state = IDLE;
                        setExtent(header, 0);
                    }
                } else if (state == DRAG_FOOTER) {
                    if (release && footer.getLayoutParams().height >= triggerHeight) {
                        startLoadMore();
                    } else {
                        state = IDLE;
                        updateFooter();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Starts dragging the header (content at its top) or the footer (content at its end) once the
     * finger has moved past the touch slop; true while a drag is on.
     */
    private boolean startDrag(float dy) {
        // Only IDLE can start a drag, so no new pull begins while refreshing or loading.
        if (state == IDLE && content != null) {
            if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                state = DRAG_HEADER;
            } else if (dy < -touchSlop && canLoadMore() && !content.canScrollVertically(1)) {
                state = DRAG_FOOTER;
            }
        }
        return state == DRAG_HEADER || state == DRAG_FOOTER;
    }

    private boolean canLoadMore() {
        // Callers make sure content is not null. With loadMoreWhenContentNotFull off, the content
        // must be scrolled away from its top, so a list shorter than the view never loads more.
        return enableLoadMore && !noMoreData && (loadMoreWhenContentNotFull || content.canScrollVertically(-1));
    }

    private void startRefresh() {
        state = REFRESHING;
        // The header stays open at the trigger height until finishRefresh; the listener runs
        // inside this call.
        setExtent(header, triggerHeight);
        header.setText(R.string.srl_header_refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        // Mirrors startRefresh for the footer, which stays open until finishLoadMore or
        // closeHeaderOrFooter.
        state = LOADING;
        setExtent(footer, triggerHeight);
        footer.setText(R.string.srl_footer_loading);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /**
     * At rest the footer is hidden, or shows "no more data" when that state follows the content.
     */
    private void updateFooter() {
        // Leaves an active load or footer drag alone, so its height and text are not reset partway
        // through.
        if (footer == null || state == LOADING || state == DRAG_FOOTER) {
            return;
        }
        // The text goes back to the pulling text, so the next drag starts from it.
        footer.setText(noMoreData ? R.string.srl_footer_nothing : R.string.srl_footer_pulling);
        // The footer stays open only when no more data, footer-follow and load-more all hold.
        setExtent(footer, noMoreData && footerFollowWhenNoMoreData && enableLoadMore ? triggerHeight : 0);
    }

    private void setExtent(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Skips equal heights, so repeated moves at the same size do not request a new layout.
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
