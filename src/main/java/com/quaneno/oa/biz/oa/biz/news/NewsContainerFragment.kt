/*
 * Hosts a pager of news columns with a scrollable tab strip above it, plus search and filter
 * buttons in the title bar. initViews wires two event-bus channels and builds the pager adapter
 * and navigator over the shared columns list. initData then asks the view model to load columns,
 * and each emission of the view model's columns replaces the list contents and refreshes both the
 * pager adapter and the navigator. The filter button flips a flag in AppCache and refreshes the
 * pager. Load results arrive through onEvent, which shows an error view with a reload button only
 * while no columns are held.
 */
package com.quaneno.oa.biz.oa.biz.news

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.NewsColumn
import com.quaneno.oa.biz.oa.biz.news.search.SearchNewsActivity
import com.quaneno.oa.biz.oa.user.AppCache
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.biz.oa.widget.magicindictor.ViewPagerBinder
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.CommonNavigator
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base.CommonNavigatorAdapter
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base.IPagerIndicator
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base.IPagerTitleView
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.indicators.LinePagerIndicator
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.titles.ClipPagerTitleView
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.protocol.bus.EventBus
import kotlinx.android.synthetic.main.oa_fragment_news_home.*

/**
 * 新闻容器页，分栏目承载各新闻列表 Fragment。
 */
class NewsContainerFragment : HiddenVisibleFragment() {

    // Kept in a field so the delayed dismiss in onFirstUserVisible can reach the guide popup it
    // created; it stays null until that guide is shown.
    var filterGuidePopup: NewsFilterGuidePopupWindow? = null

    // After initColumnTabs this list is read directly by the navigator adapter's getCount and
    // getTitleView, so it is changed in place and then followed by notifyDataSetChanged calls.
    var columns: ArrayList<NewsColumn> = arrayListOf()

    lateinit var mPagerAdapter: NewsPagerAdapter

    lateinit var mColumnNavigator: CommonNavigator

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_news_home
    }

    // bindColumnEvents runs before initColumnTabs, yet its callbacks use mPagerAdapter and
    // mColumnNavigator, so they rely on no event arriving before initColumnTabs has assigned those
    // fields.
    override fun initViews(view: View) {
        StatusBarHelper.applyWhiteStatusBarForFragment(this, title_bar)
        bindColumnEvents()
        initColumnTabs()
        val cache = AppCache.getInstance()
        updateFilterIcon(cache.hasNewsFilter())
        iv_search.setOnClickListener {
            SearchNewsActivity.start(context!!)
        }
        // Reads the current flag, stores its negation, and refreshes the pager and the icon with
        // that same negated value; for example, a stored true becomes false and the unselected
        // icon is shown.
        iv_filter.setOnClickListener {
            val hasFilter = AppCache.getInstance().hasNewsFilter()
            AppCache.getInstance().setNewsFilter(!hasFilter)
            mPagerAdapter.notifyDataSetChanged()
            updateFilterIcon(!hasFilter)
        }
    }

    override fun initData() {
        getViewModel().loadColumns()
    }

    // The guide appears only the first time this fragment becomes visible, and only while AppCache
    // reports that it has not been shown yet.
    override fun onFirstUserVisible() {
        super.onFirstUserVisible()
        val cache = AppCache.getInstance()
        if (!cache.isNewsFilterGuideShown()) {
            filterGuidePopup = NewsFilterGuidePopupWindow(context)
            filterGuidePopup?.width = resources.getDimensionPixelSize(R.dimen.dp120)
            filterGuidePopup?.height = WindowManager.LayoutParams.WRAP_CONTENT
            // The negative x offset of dp95 shifts the dp120-wide popup to the left of the filter
            // icon's left edge, so it drops down below the icon and extends mostly to its left.
            filterGuidePopup?.showAsDropDown(
                iv_filter,
                -resources.getDimensionPixelSize(R.dimen.dp95),
                0
            )
            AppCache.getInstance().needsNewsFilterGuide()
            // Dismisses the popup automatically after 5000 ms; the null and isShowing checks cover
            // a popup that the user has already closed.
            title_bar.postDelayed({
                val popup = filterGuidePopup
                if (popup != null && popup.isShowing) {
                    popup.dismiss()
                }
            }, 5000)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // ViewModelProviders.of(this) returns the same instance for this fragment on every call, so
    // loadColumns here and the columns observed in initColumnTabs share one view model.
    override fun getViewModel(): NewsHomeViewModel {
        return ViewModelProviders.of(this).get(NewsHomeViewModel::class.java)
    }

    private fun updateFilterIcon(hasFilter: Boolean) {
        if (hasFilter) {
            iv_filter.setImageResource(R.drawable.oa_news_filter_selected)
        } else {
            iv_filter.setImageResource(R.drawable.oa_news_filter_unselected)
        }
    }

    override fun onEvent(action: ActionState) {
        super.onEvent(action)
        when (action.code) {
            // 加载成功
            16 -> {
                hideLoading()
                ll_error.visibility = View.GONE
            }
            // 加载失败
            17 -> {
                hideLoading()
                // When columns are already present, a failed reload keeps them on screen instead
                // of showing the error view. The click listener is set again on each failure,
                // which replaces the previous one.
                if (columns.size == 0) {
                    ll_error.visibility = View.VISIBLE
                    ll_error.findViewById<TextView>(R.id.tv_reload).setOnClickListener {
                        showDefaultLoading()
                        getViewModel().loadColumns()
                    }
                } else {
                    ll_error.visibility = View.GONE
                }
            }
        }
    }

    private fun bindColumnEvents() {
        // Jumps without animation to the first column whose id equals the posted string; if none
        // matches, the page stays where it is, and the follow-up post on event_news_switch is sent
        // in both cases.
        EventBus.get<String>("event_news_column_switch").observe(this,
            Observer<String> {
                for ((index, newsColumn) in columns.withIndex()) {
                    if (newsColumn.id?.equals(it) == true) {
                        container.setCurrentItem(index, false)
                        break
                    }
                }
                EventBus.get<String>("event_news_switch").postValue("")
            })
        // Empties the list and notifies both adapters before reloading, so the tabs and pages stay
        // cleared while loadColumns runs.
        EventBus.get<String>("oa_news_column_refresh").observe(this, Observer<String> {
            columns.clear()
            mPagerAdapter.notifyDataSetChanged()
            mColumnNavigator.notifyDataSetChanged()
            getViewModel().loadColumns()
        })
    }

    private fun initColumnTabs() {
        mPagerAdapter = NewsPagerAdapter(childFragmentManager)
        // This cast fails at runtime if newsColumns is not an ArrayList. From here on, columns
        // shares its backing list with UserCache, so clearing it also clears that list.
        columns = UserCache.getInstance().newsColumns as ArrayList<NewsColumn>

        mPagerAdapter.setColumns(columns)
        container.adapter = mPagerAdapter

        mColumnNavigator = CommonNavigator(context)
        mColumnNavigator.rightPadding = context!!.resources.getDimensionPixelSize(R.dimen.dp54)
        mColumnNavigator.setBackgroundColor(CommonUtils.parseThemeColor("#F8FAFF"))
        mColumnNavigator.isSkimOver = true
        mColumnNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return columns.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context)
                simplePagerTitleView.text = columns[index].name
                simplePagerTitleView.textSize = resources.getDimensionPixelSize(R.dimen.dp14)
                simplePagerTitleView.textColor = CommonUtils.parseThemeColor("#747A7E")
                simplePagerTitleView.clipColor = resources.getColor(R.color.common_text_first)
                // index is captured for each title view, so a tap jumps straight to that page
                // without smooth scrolling.
                simplePagerTitleView.setOnClickListener {
                    container.setCurrentItem(index, false)
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineWidth = DensityUtils.dp2px(context, 15f).toFloat()
                indicator.lineHeight = DensityUtils.dp2px(context, 1.5f).toFloat()
                indicator.yOffset = DensityUtils.dp2px(context, 7f).toFloat()
                indicator.mode = 2
                indicator.setColors(CommonUtils.parseThemeColor("#608FFF"))
                return indicator
            }
        }

        mi_columns.navigator = mColumnNavigator
        ViewPagerBinder.bind(mi_columns, container)

        // A null emission leaves the list empty. Because columns is the same list that UserCache
        // holds, the items added here also end up in UserCache.
        getViewModel().columns.observe(this, Observer {
            columns.clear()
            it?.let {
                columns.addAll(it)
            }

            mPagerAdapter.setColumns(columns)
            mPagerAdapter.notifyDataSetChanged()
            mColumnNavigator.notifyDataSetChanged()
        })
    }
}
