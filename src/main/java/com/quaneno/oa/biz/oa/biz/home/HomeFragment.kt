/*
 * Wires the dashboard in initViews (the clicks, three RecyclerViews, the LiveData observers and
 * the theme) and fills it through NormalViewModel's loads, called from initData and, for the user,
 * apps and counts, again from onUserVisible. Data reaches the views only through the observers set
 * up in observeViewModel, each of which writes its own views. The banner observer also rebuilds
 * the pager adapter and restarts the nextBanner loop. workflowCount in the companion is shared
 * beyond this fragment and is overwritten by every emission.
 */
package com.quaneno.oa.biz.oa.biz.home

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.WorkflowCount
import com.quaneno.oa.biz.oa.biz.appcenter.AppCenterActivity
import com.quaneno.oa.biz.oa.biz.appcenter.AppCenterAdapter
import com.quaneno.oa.biz.oa.biz.email.EmailListActivity
import com.quaneno.oa.biz.oa.biz.home.normal.HomeTitleBar
import com.quaneno.oa.biz.oa.biz.home.normal.NormalScheduleAdapter
import com.quaneno.oa.biz.oa.biz.home.normal.NormalViewModel
import com.quaneno.oa.biz.oa.biz.push.PushCenterActivity
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleActivity
import com.quaneno.oa.biz.oa.biz.search.SearchActivity
import com.quaneno.oa.biz.oa.biz.sign.SignActivity
import com.quaneno.oa.biz.oa.biz.todo.TodoActivity
import com.quaneno.oa.biz.oa.biz.workflow.WorkflowActivity
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.protocol.bus.EventBus
import com.quaneno.oa.lib.protocol.router.core.Router

/**
 * Home tab 0, the dashboard. The title bar opens check-in, the quick actions, search and the
 * portal; below it: the user (opens the personal centre), the counts of todo workflows, unread
 * mail, unread messages and unread copies (its tile opens the workflow lists on the copy tab),
 * the user's apps (more: the app centre), the banners one after another, today's schedules and
 * the news groups, all from NormalViewModel. The counts and apps reload each time the tab comes
 * back. An active theme colours the title bar and the user card.
 */
class HomeFragment : HiddenVisibleFragment() {

    companion object {
        /** The last workflow count; the workflow todo list reads the cloud-workflow part of it. */
        var workflowCount: WorkflowCount? = null

        /** How long each banner shows before the next. */
        private const val BANNER_INTERVAL = 3000L
    }

    /** Turns the banners to the next one (after the last, the first) and comes again. */
    private val nextBanner: Runnable = object : Runnable {
        override fun run() {
            // view is null once the fragment's view is gone, so the loop stops itself instead of
            // posting again.
            val pager = view?.findViewById<ViewPager>(R.id.banner) ?: return
            val count = pager.adapter?.count ?: 0
            // Wraps with modulo, so with 3 banners item 2 goes on to 0; with one banner or none
            // the page stays put, but the loop keeps posting.
            if (count > 1) pager.currentItem = (pager.currentItem + 1) % count
            pager.postDelayed(this, BANNER_INTERVAL)
        }
    }

    /**
     * Set in initViews; refreshUi checks isInitialized because it may be called before that.
     */
    private lateinit var titleBar: HomeTitleBar
    private lateinit var scheduleAdapter: NormalScheduleAdapter
    /**
     * Both adapters are built once with the fragment, not with its view; appAdapter gets its
     * context later, in initViews.
     */
    private val newsAdapter = HomeNewsAdapter(null)
    private val appAdapter = AppCenterAdapter()

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_home
    }

    override fun getViewModel(): NormalViewModel {
        // ViewModelProviders.of(this) keeps one NormalViewModel per fragment, so every call here
        // returns the same instance, and its LiveData survive configuration changes.
        return ViewModelProviders.of(this).get(NormalViewModel::class.java)
    }

    override fun initViews(view: View) {
        titleBar = view.findViewById(R.id.title_bar)
        titleBar.setDakaClick { startActivity(Intent(requireContext(), SignActivity::class.java)) }
        titleBar.setWorkflowClick { HomeFunctionPopup(requireContext()).showAt(it) }
        titleBar.setSearchClick { SearchActivity.start(requireContext()) }
        titleBar.setPortalClick { HomePortPopup(requireContext()).showAt(it) }

        view.findViewById<View>(R.id.layout_user).setOnClickListener { PersonalCenterActivity.start(requireContext()) }
        view.findViewById<View>(R.id.layout_todo_count).setOnClickListener { startActivity(Intent(requireContext(), TodoActivity::class.java)) }
        view.findViewById<View>(R.id.layout_email_count).setOnClickListener { EmailListActivity.start(requireContext()) }
        view.findViewById<View>(R.id.ll_message).setOnClickListener { PushCenterActivity.launch(requireContext()) }
        view.findViewById<View>(R.id.tv_more).setOnClickListener { ScheduleActivity.launch(requireContext()) }
        view.findViewById<View>(R.id.layout_copy).setOnClickListener { WorkflowActivity.start(requireContext(), 3) }
        // a copy read in the lists changes the unread copy count
        EventBus.get<String>("event_copy_distribute_unread_count").observe(this, Observer { getViewModel().loadPendingCount() })

        scheduleAdapter = NormalScheduleAdapter(requireContext())
        scheduleAdapter.setEmptyLayout(R.layout.oa_view_home_schedule_empty)
        scheduleAdapter.setEmptyEnabled(true)
        view.findViewById<RecyclerView>(R.id.rv_schedule).apply {
            layoutManager = LinearLayoutManager(context)
            // Turned off so the list does not take scroll gestures of its own and the page scrolls
            // as one.
            isNestedScrollingEnabled = false
            adapter = scheduleAdapter
        }
        appAdapter.context = requireContext()
        view.findViewById<RecyclerView>(R.id.rv_app).apply {
            // Four apps per row.
            layoutManager = GridLayoutManager(context, 4)
            isNestedScrollingEnabled = false
            adapter = appAdapter
        }
        view.findViewById<View>(R.id.tv_all).setOnClickListener { startActivity(Intent(requireContext(), AppCenterActivity::class.java)) }
        view.findViewById<RecyclerView>(R.id.rv_news).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = newsAdapter
        }
        observeViewModel(view)
        applyContentTheme(view)
    }

    private fun observeViewModel(view: View) {
        val vm = getViewModel()
        // Observers are tied to the fragment's lifecycle, not its view's; LiveData delivers only
        // while the fragment is started and then replays the latest value. A null user is skipped,
        // so the card keeps what it shows.
        vm.userInfo.observe(this, Observer { user ->
            user ?: return@Observer
            view.findViewById<TextView>(R.id.tv_name).text = user.name
            // A user with no job shows an empty department.
            view.findViewById<TextView>(R.id.tv_department).text = user.job?.orgName
        })
        vm.workflowCount.observe(this, Observer { count ->
            workflowCount = count
            view.findViewById<TextView>(R.id.tv_workflow_count).text = (count?.todoCount ?: 0).toString()
        })
        vm.unreadCount.observe(this, Observer { count ->
            view.findViewById<TextView>(R.id.tv_unread).text = (count ?: 0).toString()
        })
        vm.pendingCount.observe(this, Observer { count ->
            view.findViewById<TextView>(R.id.copy_unread_dot).text = (count ?: 0).toString()
        })
        vm.messageCount.observe(this, Observer { count ->
            view.findViewById<TextView>(R.id.tv_message).text = (count?.unReadCount ?: 0).toString()
        })
        vm.banners.observe(this, Observer { banners ->
            val pager = view.findViewById<ViewPager>(R.id.banner)
            // A null list counts as empty, and banners with no image are dropped before counting,
            // so 4 banners with one empty imageUrl give 3 pages, and none at all hides the pager.
            val shown = banners.orEmpty().filter { !TextUtils.isEmpty(it.imageUrl) }
            pager.visibility = if (shown.isEmpty()) View.GONE else View.VISIBLE
            // A new adapter on each emission keeps the pages in step with the latest list.
            pager.adapter = object : PagerAdapter() {
                override fun getCount() = shown.size

                // The page key is the ImageView itself, which is what instantiateItem returns.
                override fun isViewFromObject(page: View, item: Any) = page === item

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val banner = shown[position]
                    val image = ImageView(container.context)
                    showCropped(banner.imageUrl, image)
                    image.setOnClickListener {
                        // A banner with no jumpUrl is a plain image; a click on it does nothing.
                        if (!TextUtils.isEmpty(banner.jumpUrl)) Router.open(requireContext(), banner.jumpUrl, banner.name)
                    }
                    container.addView(image)
                    return image
                }

                override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                    // Removes the view that instantiateItem added once the pager lets that page
                    // go.
                    container.removeView(item as View)
                }
            }
            // Cancels a pending turn first, so a second emission does not start a second loop that
            // would turn the banners twice as often.
            pager.removeCallbacks(nextBanner)
            pager.postDelayed(nextBanner, BANNER_INTERVAL)
        })
        vm.appList.observe(this, Observer { apps -> appAdapter.setItems(apps) })
        vm.scheduleDay.observe(this, Observer { day ->
            scheduleAdapter.setItems(day?.list)
        })
        vm.newsGroups.observe(this, Observer { groups ->
            newsAdapter.setNewsGroups(groups)
        })
    }

    override fun initData() {
        // The cached user fills the card at once, without waiting for loadUserInfo.
        val user = UserCache.getInstance().userInfo
        if (user != null) {
            getViewModel().userInfo.value = user
        }
        getViewModel().loadUserInfo()
        getViewModel().loadScheduleDay()
        getViewModel().loadBanners()
        getViewModel().loadNewsGroups()
        getViewModel().loadAppList()
        loadCounts()
    }

    override fun onUserVisible() {
        super.onUserVisible()
        // the user card follows the cached user, who changes when another identity is picked
        UserCache.getInstance().userInfo?.let { getViewModel().userInfo.value = it }
        // the apps saved in the app centre
        getViewModel().loadAppList()
        loadCounts()
    }

    /**
     * Keeps the four badge counts together so initData and onUserVisible always refresh the same
     * set; loadPendingCount is also called from the copy event set up in initViews.
     */
    private fun loadCounts() {
        getViewModel().loadWorkflowCount()
        getViewModel().loadUnreadCount()
        getViewModel().loadMessageCount()
        getViewModel().loadPendingCount()
    }

    /**
     * A new home theme: the title bar takes its icons and colour.
     */
    fun refreshUi() {
        // Before initViews there is no title bar to refresh, and initViews applies the content
        // theme itself.
        if (::titleBar.isInitialized) {
            titleBar.refreshTheme()
            view?.let { applyContentTheme(it) }
        }
    }

    /**
     * The active theme's content part: the user card's background image, the name and department
     * colours, and the counts' number and label colours. Without an active theme (or where it
     * gives none) the layout's own look comes back, as the title bar's does.
     */
    private fun applyContentTheme(view: View) {
        val themes = HomeThemeManager.getInstance()
        // With no active theme, content is null and every lookup below falls back through the
        // safe-call chain.
        val content = if (themes.isThemeActive()) themes.theme.content else null
        val bg = view.findViewById<ImageView>(R.id.iv_user_bg)
        // A missing or empty bg hides the image view, so no picture from an earlier theme stays on
        // the card.
        if (TextUtils.isEmpty(content?.bg)) {
            bg.visibility = View.GONE
        } else {
            bg.visibility = View.VISIBLE
            // The !! holds because the isEmpty check above has just ruled out a null bg.
            showCropped(content!!.bg, bg)
        }
        view.findViewById<TextView>(R.id.tv_name).setTextColor(color(content?.userNameColor, R.color.oa_text_title))
        view.findViewById<TextView>(R.id.tv_department).setTextColor(color(content?.userTipsColor, R.color.oa_text_gray))
        // In each count block the first child is the number and the second the label, so the
        // layouts must keep that order and those TextViews, or the casts throw.
        for (id in intArrayOf(R.id.layout_todo_count, R.id.layout_email_count, R.id.ll_message, R.id.layout_copy)) {
            val count = view.findViewById<ViewGroup>(id)
            (count.getChildAt(0) as TextView).setTextColor(color(content?.countNumberColor, R.color.oa_primary))
            (count.getChildAt(1) as TextView).setTextColor(color(content?.countTipsColor, R.color.oa_text_gray))
        }
    }

    /** The theme's colour, or the layout's own one when the theme gives none. */
    private fun color(themeColor: String?, own: Int): Int =
        if (themeColor != null) CommonUtils.parseThemeColor(themeColor) else resources.getColor(own, null)

    /** Loads the image into the view, centre-cropped. */
    private fun showCropped(url: String?, view: ImageView) {
        val request = ImageLoaderFactory.getInstance().newRequest()
        request.setModel(url)
        request.setScaleType(ImageView.ScaleType.CENTER_CROP)
        // requireContext throws once the fragment is detached.
        request.display(requireContext(), view)
    }
}
