package com.quaneno.oa.biz.oa.biz.home

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.WorkflowCount
import com.quaneno.oa.biz.oa.biz.email.EmailListActivity
import com.quaneno.oa.biz.oa.biz.home.normal.HomeTitleBar
import com.quaneno.oa.biz.oa.biz.home.normal.NormalScheduleAdapter
import com.quaneno.oa.biz.oa.biz.home.normal.NormalViewModel
import com.quaneno.oa.biz.oa.biz.push.PushCenterActivity
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleActivity
import com.quaneno.oa.biz.oa.biz.search.SearchActivity
import com.quaneno.oa.biz.oa.biz.sign.SignActivity
import com.quaneno.oa.biz.oa.biz.todo.TodoActivity
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.protocol.router.core.Router

/**
 * Home tab 0, the dashboard. The title bar opens check-in, the quick actions, search and the
 * portal; below it: the user (opens the personal centre), the counts of todo workflows, unread
 * mail, unread messages and unread copies, the first banner, today's schedules and the news
 * groups, all from NormalViewModel. The counts reload each time the tab comes back.
 */
class HomeFragment : HiddenVisibleFragment() {

    companion object {
        /** The last workflow count; the workflow todo list reads the cloud-workflow part of it. */
        var workflowCount: WorkflowCount? = null
    }

    private lateinit var titleBar: HomeTitleBar
    private lateinit var scheduleAdapter: NormalScheduleAdapter
    private val newsAdapter = HomeNewsAdapter(null)

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_home
    }

    override fun getViewModel(): NormalViewModel {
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

        scheduleAdapter = NormalScheduleAdapter(requireContext())
        scheduleAdapter.setEmptyLayout(R.layout.oa_view_home_schedule_empty)
        scheduleAdapter.setEmptyEnabled(true)
        view.findViewById<RecyclerView>(R.id.rv_schedule).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = scheduleAdapter
        }
        view.findViewById<RecyclerView>(R.id.rv_news).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = newsAdapter
        }
        observeViewModel(view)
    }

    private fun observeViewModel(view: View) {
        val vm = getViewModel()
        vm.userInfo.observe(this, Observer { user ->
            user ?: return@Observer
            view.findViewById<TextView>(R.id.tv_name).text = user.name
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
            val bannerView = view.findViewById<ImageView>(R.id.banner)
            val banner = banners?.firstOrNull()
            if (banner == null || TextUtils.isEmpty(banner.imageUrl)) {
                bannerView.visibility = View.GONE
                return@Observer
            }
            bannerView.visibility = View.VISIBLE
            val request = ImageLoaderFactory.getInstance().newRequest()
            request.setModel(banner.imageUrl)
            request.setScaleType(ImageView.ScaleType.CENTER_CROP)
            request.display(requireContext(), bannerView)
            bannerView.setOnClickListener {
                if (!TextUtils.isEmpty(banner.jumpUrl)) Router.open(requireContext(), banner.jumpUrl, banner.name)
            }
        })
        vm.scheduleDay.observe(this, Observer { day ->
            scheduleAdapter.setItems(day?.list)
        })
        vm.newsGroups.observe(this, Observer { groups ->
            newsAdapter.setNewsGroups(groups)
        })
    }

    override fun initData() {
        val user = UserCache.getInstance().userInfo
        if (user != null) {
            getViewModel().userInfo.value = user
        }
        getViewModel().loadUserInfo()
        getViewModel().loadScheduleDay()
        getViewModel().loadBanners()
        getViewModel().loadNewsGroups()
        loadCounts()
    }

    override fun onUserVisible() {
        super.onUserVisible()
        loadCounts()
    }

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
        if (::titleBar.isInitialized) {
            titleBar.refreshTheme()
        }
    }
}
