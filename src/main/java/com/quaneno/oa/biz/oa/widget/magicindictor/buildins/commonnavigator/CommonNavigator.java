package com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.quaneno.oa.biz.oa.widget.magicindictor.NavigatorHelper;
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base.CommonNavigatorAdapter;
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base.IPagerIndicator;
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base.IPagerTitleView;
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.model.PositionData;
import com.quaneno.oa.biz.oa.widget.magicindictor.navigator.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable row of tabs from a CommonNavigatorAdapter, with the adapter's indicator drawn under
 * them. NavigatorHelper turns the pager's scrolling into enter and leave calls on the tabs; the
 * row scrolls so the current tab stays in the middle.
 */
public class CommonNavigator extends FrameLayout implements Navigator, NavigatorHelper.PositionListener {
    private final NavigatorHelper navigatorHelper = new NavigatorHelper();
    private final List<PositionData> positionDataList = new ArrayList<>();

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    private CommonNavigatorAdapter adapter;

    private int rightPadding;
    private boolean skimOver;

    public CommonNavigator(Context context) {
        super(context);
        navigatorHelper.setListener(this);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        this.adapter = adapter;
        navigatorHelper.setTotalCount(adapter == null ? 0 : adapter.getCount());
        init();
    }

    public int getRightPadding() {
        return rightPadding;
    }

    /**
     * Room after the last tab, in pixels.
     */
    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public boolean isSkimOver() {
        return skimOver;
    }

    /**
     * When true, the tabs passed over by a jump across several pages get their enter and leave
     * calls too.
     */
    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
        navigatorHelper.setFollowTouch(skimOver);
    }

    private void init() {
        removeAllViews();
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);

        FrameLayout content = new FrameLayout(getContext());
        content.setPadding(0, 0, rightPadding, 0);
        indicatorContainer = new FrameLayout(getContext());
        content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < navigatorHelper.getTotalCount(); i++) {
            IPagerTitleView titleView = adapter.getTitleView(getContext(), i);
            if (titleView instanceof View) {
                titleContainer.addView((View) titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || titleContainer == null) {
            return;
        }
        preparePositionData();
        if (indicator != null) {
            indicator.onPositionDataProvide(positionDataList);
        }
        // Settled: put the tabs, the indicator and the scroll at the current page.
        if (navigatorHelper.getScrollState() == ViewPager.SCROLL_STATE_IDLE) {
            onPageSelected(navigatorHelper.getCurrentIndex());
            onPageScrolled(navigatorHelper.getCurrentIndex(), 0f, 0);
        }
    }

    private void preparePositionData() {
        positionDataList.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View view = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.left = view.getLeft();
            data.top = view.getTop();
            data.right = view.getRight();
            data.bottom = view.getBottom();
            if (view instanceof IPagerTitleView) {
                IPagerTitleView titleView = (IPagerTitleView) view;
                data.contentLeft = data.left + titleView.getContentLeft();
                data.contentTop = data.top + titleView.getContentTop();
                data.contentRight = data.left + titleView.getContentRight();
                data.contentBottom = data.top + titleView.getContentBottom();
            } else {
                data.contentLeft = data.left;
                data.contentTop = data.top;
                data.contentRight = data.right;
                data.contentBottom = data.bottom;
            }
            positionDataList.add(data);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null) {
            return;
        }
        navigatorHelper.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (scrollView != null && !positionDataList.isEmpty() && position >= 0 && position < positionDataList.size()) {
            PositionData current = positionDataList.get(position);
            PositionData next = positionDataList.get(Math.min(positionDataList.size() - 1, position + 1));
            float currentScroll = current.left + current.width() / 2f - scrollView.getWidth() / 2f;
            float nextScroll = next.left + next.width() / 2f - scrollView.getWidth() / 2f;
            scrollView.scrollTo((int) (currentScroll + (nextScroll - currentScroll) * positionOffset), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (adapter == null) {
            return;
        }
        navigatorHelper.selectPage(position);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (adapter == null) {
            return;
        }
        navigatorHelper.setScrollState(state);
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttached() {
        init();
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            navigatorHelper.setTotalCount(adapter.getCount());
        }
        init();
    }

    private IPagerTitleView titleAt(int index) {
        if (titleContainer == null) {
            return null;
        }
        View view = titleContainer.getChildAt(index);
        return view instanceof IPagerTitleView ? (IPagerTitleView) view : null;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        IPagerTitleView titleView = titleAt(index);
        if (titleView != null) {
            titleView.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        IPagerTitleView titleView = titleAt(index);
        if (titleView != null) {
            titleView.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onSelectedScroll(int index, int totalCount, float offsetPercent, boolean leftToRight) {
        IPagerTitleView titleView = titleAt(index);
        if (titleView != null) {
            titleView.onEnter(index, totalCount, offsetPercent, leftToRight);
        }
    }

    @Override
    public void onDeselectedScroll(int index, int totalCount, float offsetPercent, boolean leftToRight) {
        IPagerTitleView titleView = titleAt(index);
        if (titleView != null) {
            titleView.onLeave(index, totalCount, offsetPercent, leftToRight);
        }
    }
}
