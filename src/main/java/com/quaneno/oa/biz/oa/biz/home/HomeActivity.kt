package com.quaneno.oa.biz.oa.biz.home

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.screenshot.upload.ScreenShotManager
import com.quaneno.oa.biz.oa.api.UserApi
import com.quaneno.oa.biz.oa.api.bean.HomeTheme
import com.quaneno.oa.biz.oa.api.bean.ValueLists
import com.quaneno.oa.biz.oa.biz.contact.ContactHomeFragment
import com.quaneno.oa.biz.oa.biz.contact.database.ContactDatabaseManager
import com.quaneno.oa.biz.oa.biz.login.LoginActivity
import com.quaneno.oa.biz.oa.biz.news.NewsContainerFragment
import com.quaneno.oa.biz.oa.user.SignInCache
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.biz.oa.utils.DeviceUtil
import com.quaneno.oa.biz.oa.utils.HomeDialogApiManager
import com.quaneno.oa.biz.oa.version.VersionChecker
import com.quaneno.oa.lib.common.api.DefaultResponse
import com.quaneno.oa.lib.common.api.JsonResponseCallback
import com.quaneno.oa.lib.common.badge.BadgeManager
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.framework.BaseFragment
import com.quaneno.oa.lib.common.ui.web.WebFragment
import com.quaneno.oa.lib.common.umeng.push.UmengPushManager
import com.quaneno.oa.lib.common.util.ActivityStackManager
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.core.log.Logger
import com.quaneno.oa.lib.protocol.bus.EventBus
import com.tencent.smtt.sdk.WebView

class HomeActivity : BaseActivity() {

    /**
     * Launcher: start opens the first tab; startAtPage passes the tab index 0..3 as the
     * "pageIndex" extra.
     */
    companion object Launcher {
        fun start(context: Context) {
            startAtPage(context, 0)
        }

        fun startAtPage(context: Context, pageIndex: Int) {
            val starter = Intent(context, HomeActivity::class.java)
            starter.putExtra("pageIndex", pageIndex)
            context.startActivity(starter)
        }
    }

    private val homeTag = "home_fragment_home"
    private val newsTag = "home_fragment_news"
    private val workflowTag = "home_fragment_workflow"
    private val contactTag = "home_fragment_contact"

    /**
     * Slots 0..3 are, in order, home, news, workflow (a WebFragment) and contact. The same index
     * is used for tabLayouts, tabItems, titles and the "pageIndex" extra.
     */
    val fragments = arrayOfNulls<BaseFragment>(4)
    private val tabLayouts = arrayOfNulls<LinearLayout>(4)
    /**
     * Field use here: name holds the selected text colour, url the unselected text colour,
     * imageUrl the selected icon and linkUrl the unselected icon.
     */
    private val tabItems = arrayOf(HomeItem(), HomeItem(), HomeItem(), HomeItem())
    private var currentIndex = 0
    private var lastBackPressTime = 0L

    /**
     * Registered with observeForever, so it is not tied to the lifecycle. It returns early once
     * finishing and if already logged out, so a repeated event does not clear state or open login
     * twice.
     */
    private val logoutObserver: Observer<String> = object : Observer<String> {
        override fun onChanged(other: String) {
            if (isFinishing) {
                return
            }

            if (!AuthManager.getInstance().isLoggedIn()) {
                return
            }

            AuthManager.getInstance().clear()
            UserCache.getInstance().clear()
            SignInCache.getInstance().clearSettings()
            BadgeManager.getInstance().setCount(this@HomeActivity, 0)

            LoginActivity.start(this@HomeActivity)
            // The value "2" selects the logged-in-elsewhere message; any other value gets the
            // session-timeout message.
            if ("2" == other) {
                ToastUtils.show(R.string.oa_other_device_login)
            } else {
                ToastUtils.show(R.string.oa_login_time_out)
            }
            finish()

            // Closes every other screen so only the login screen remains.
            ActivityStackManager.getInstance().finishAllExcept(LoginActivity::class.java)
        }
    }

    /**
     * Each time the app comes to the foreground (true), an update check runs against whichever
     * activity is on top.
     */
    private val foregroundObserver: Observer<Boolean> = object : Observer<Boolean> {
        override fun onChanged(other: Boolean) {
            if (isFinishing) {
                return
            }
            if (other) {
                VersionChecker.create(ActivityStackManager.getInstance().getTopActivity()).checkUpdate(true, null)
            }
        }
    }

    /**
     * A language change rebuilds the activity so the new resources are applied. The restored tab
     * comes back through the "pageIndex" saved state.
     */
    private val languageObserver: Observer<Boolean> = object : Observer<Boolean> {
        override fun onChanged(other: Boolean) {
            if (isFinishing) {
                return
            }

            this@HomeActivity.recreate()
        }
    }

    private var title = "首页"

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_home
    }

    override fun isPageTracked(): Boolean {
        return false
    }

    override fun getPageName(): String {
        return title
    }

    /**
     * On recreation this reads the same "pageIndex" key written by onSaveInstanceState, so the
     * previously open tab is shown again. With no bundle the first tab stays selected.
     */
    override fun onPageInit(bundle: Bundle?) {
        if (null != bundle) {
            currentIndex = bundle.getInt("pageIndex")
        }
    }

    /**
     * The theme load is requested before observers attach. The tab bar is drawn once with whatever
     * theme is active now and redrawn when the theme LiveData emits.
     */
    override fun initViews() {
        getViewModel().loadHomeTheme()

        ContactDatabaseManager.getInstance().prepareAddressBook(applicationContext)
        observeViewModel()

        initFragments()
        bindTabClicks()
        updateTabBar()

        DeviceUtil.getDeviceId2()
    }

    override fun initAfterCreate() {
        HomeDialogApiManager.getInstance().load()
        ScreenShotManager.getInstance().startUploading()
    }

    /**
     * Results are forwarded only to the fragment of the visible tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fragment = fragments[currentIndex]
        if (null != fragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * On the workflow tab, Back first goes back in the web page's history. Only when that history
     * is empty does it fall through to the exit check.
     */
    override fun onBackPressed() {
        // On the workflow tab, navigate back inside the web page first
        if (currentIndex == 2) {
            val workflow = fragments[2] as WebFragment?
            if (null != workflow) {
                val webView = workflow.webView
                if (null != webView && webView.canGoBack()) {
                    (fragments[2] as WebFragment).webView?.goBack()
                    return
                }
            }
        }
        // Leaving requires a second press within one second
        val across = System.currentTimeMillis() - lastBackPressTime
        // Example: a press at t=5000 ms shows the toast and records the time. A second press at
        // t=5800 (800 ms later) exits, while one at t=6200 (1200 ms later) shows the toast again.
        if (across > 1000) {
            ToastUtils.show(R.string.oa_press_again_to_back)

            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The three observeForever observers must be removed by hand here. Otherwise the bus would
     * keep holding this activity and its callbacks after destruction.
     */
    override fun onDestroy() {
        EventBus.channel("logout", String::class.java, false).removeObserver(logoutObserver)
        EventBus.channel("event_foreground", Boolean::class.java, false).removeObserver(foregroundObserver)
        EventBus.channel("oa_language_changed", Boolean::class.java, false).removeObserver(languageObserver)

        val fm = supportFragmentManager
        // Pops only one back-stack entry, if any, before the address-book database is closed.
        if (fm.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }

        ContactDatabaseManager.getInstance().closeDatabase()

        super.onDestroy()
    }

    /**
     * A new "pageIndex" extra only switches tabs while the first tab is showing. If the extra is
     * missing it falls back to 0.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (null != intent && currentIndex == 0) {
            val newIndex = intent.getIntExtra("pageIndex", 0)
            setCurrentTab(newIndex)
        }
    }

    /**
     * Loads the user if none is cached. On Huawei devices where the clear flag is still empty, the
     * device token is unbound first, and on that path refresh runs only from onSuccess.
     */
    override fun onResume() {
        super.onResume()
        if (UserCache.getInstance().getUserInfo() == null) {
            getViewModel().loadUserInfo()
        }
        val cleared = UserCache.getInstance().hwTokenClearFlag
        val isHuaWei = "Huawei".equals(Build.MANUFACTURER, true)
        if (isHuaWei && TextUtils.isEmpty(cleared)) {
            val deviceToken = UmengPushManager.getInstance().getToken();
            UserApi.getInstance().unbindDevice(deviceToken, DeviceUtil.getDeviceId2(),
                object : JsonResponseCallback<DefaultResponse<Any>, Any>(false) {
                    override fun onError(code: Int, errMsg: String) {

                    }

                    // The token is cleared and the flag is set so this unbind happens only once.
                    // Later resumes take the else branch.
                    override fun onSuccess(data: Any?) {
                        UserCache.getInstance().setHwDeviceToken(null)
                        UserCache.getInstance().markHwTokenCleared()
                        getViewModel().refresh()
                    }
                })
        } else {
            getViewModel().refresh()
        }
    }

    /**
     * Uses the key that onPageInit reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("pageIndex", currentIndex)
        super.onSaveInstanceState(outState)
    }

    /**
     * Selecting the tab already shown does nothing, which also keeps its arguments. Otherwise the
     * target's arguments are reset to an empty Bundle before it is shown and the old tab is
     * hidden.
     */
    private fun showFragment(index: Int) {
        if (index == currentIndex) {
            return
        }

        val args = Bundle()
        fragments[index]!!.arguments = args

        supportFragmentManager
            .beginTransaction()
            .hide(fragments[currentIndex]!!)
            .show(fragments[index]!!)
            .commitAllowingStateLoss()
    }

    /**
     * Order matters: showFragment and updateTabIcons read currentIndex as the tab being left, so
     * it is only updated after them.
     */
    private fun setCurrentTab(index: Int) {
        showFragment(index)
        updateTabIcons(index)
        updateTitle(index)
        currentIndex = index
    }

    override fun getViewModel(): HomeViewModel {
        return ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    // Restores the unselected look of the current tab and applies the selected look to the new one
    private fun updateTabIcons(index: Int) {
        try {
            val normalIcon: ImageView = tabLayouts[currentIndex]!!.getChildAt(0) as ImageView
            val normalText = tabLayouts[currentIndex]!!.getChildAt(1) as TextView
            if (!TextUtils.isEmpty(tabItems[currentIndex].linkUrl)) {
                val requestNormal = ImageLoaderFactory.getInstance().newRequest()
                requestNormal.setModel(tabItems[currentIndex].linkUrl)
                requestNormal.displayResized(this, normalIcon, resources.getDimensionPixelSize(R.dimen.dp22), resources.getDimensionPixelSize(R.dimen.dp22))
            }
            if (!TextUtils.isEmpty(tabItems[currentIndex].url)) {
                normalText.setTextColor(CommonUtils.parseThemeColor(tabItems[currentIndex].url!!))
            }

            val activeIcon: ImageView = tabLayouts[index]!!.getChildAt(0) as ImageView
            val activeText = tabLayouts[index]!!.getChildAt(1) as TextView
            if (!TextUtils.isEmpty(tabItems[index].imageUrl)) {
                val request = ImageLoaderFactory.getInstance().newRequest()
                request.setModel(tabItems[index].imageUrl)
                request.displayResized(this, activeIcon, resources.getDimensionPixelSize(R.dimen.dp22), resources.getDimensionPixelSize(R.dimen.dp22))
            }
            if (!TextUtils.isEmpty(tabItems[index].name)) {
                activeText.setTextColor(CommonUtils.parseThemeColor(tabItems[index].name!!))
            }

            tabLayouts[currentIndex]!!.isSelected = false
            tabLayouts[index]!!.isSelected = true
        } catch (e: Exception) {
            Logger.error(e.message)
        }
    }

    /**
     * Each tab fragment is looked up by tag first, so after a recreate the instances the
     * FragmentManager restored are reused instead of being added a second time. New ones are added
     * hidden.
     */
    private fun initFragments() {
        var fragment = supportFragmentManager.findFragmentByTag(homeTag) as BaseFragment?
        if (null == fragment) {
            fragment = HomeFragment()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment, homeTag)
                .hide(fragment)
                .commitAllowingStateLoss()
        }
        fragments[0] = fragment
        tabLayouts[0] = findViewById(R.id.layout_tab_home)

        var fragment2 = supportFragmentManager.findFragmentByTag(newsTag) as BaseFragment?
        if (null == fragment2) {
            fragment2 = NewsContainerFragment()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment2, newsTag)
                .hide(fragment2)
                .commitAllowingStateLoss()
        }
        fragments[1] = fragment2
        tabLayouts[1] = findViewById(R.id.layout_tab_news)

        var fragment3 = supportFragmentManager.findFragmentByTag(workflowTag) as BaseFragment?
        if (null == fragment3) {
            fragment3 = WebFragment.newInstance(WebFragment.getDefaultUrl())
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment3, workflowTag)
                .hide(fragment3)
                .commitAllowingStateLoss()
        }
        fragments[2] = fragment3
        tabLayouts[2] = findViewById(R.id.layout_tab_workflow)

        var fragment4 = supportFragmentManager.findFragmentByTag(contactTag) as BaseFragment?
        if (null == fragment4) {
            fragment4 = ContactHomeFragment()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment4, contactTag)
                .hide(fragment4)
                .commitAllowingStateLoss()
        }
        fragments[3] = fragment4
        tabLayouts[3] = findViewById(R.id.layout_tab_contact)

        // Only the tab at currentIndex is made visible. currentIndex may already hold a restored
        // value from onPageInit at this point.
        supportFragmentManager.beginTransaction().show(fragments[currentIndex]!!).commitAllowingStateLoss()
    }

    /**
     * The title is returned by getPageName; any index outside 0..3 falls back to the home title.
     */
    private fun updateTitle(index: Int) {
        title = when (index) {
            0 -> "首页"
            1 -> "首页-新闻"
            2 -> "首页-流程"
            3 -> "首页-通讯录"
            else -> "首页"
        }
    }

    /**
     * The first two subscriptions and the two bus channels bound with observe(this) follow the
     * activity lifecycle. The last three use observeForever and are released in onDestroy.
     */
    private fun observeViewModel() {
        // A value-list update reloads contacts only when slot 3 really holds a
        // ContactHomeFragment.
        getViewModel().homeConfig.observe(this, object : Observer<ValueLists> {
            override fun onChanged(o: ValueLists) {
                if (fragments[3] is ContactHomeFragment) {
                    (fragments[3] as ContactHomeFragment).reloadContacts()
                }
            }
        })

        // A new theme is applied, then the tab bar is redrawn and the home fragment refreshes its
        // UI.
        getViewModel().homeTheme.observe(this, object : Observer<HomeTheme> {
            override fun onChanged(o: HomeTheme) {
                HomeThemeManager.getInstance().applyTheme(this@HomeActivity, o)
                updateTabBar()

                if (fragments[0] is HomeFragment) {
                    (fragments[0] as HomeFragment).refreshUi()
                }
            }
        })

        EventBus.channel<String>("event_news_switch").observe(this, object : Observer<String> {
            override fun onChanged(other: String?) {
                setCurrentTab(1)
            }
        })

        EventBus.channel("oa_home_workflow_switch", Int::class.java).observe(this, object : Observer<Int> {
            override fun onChanged(other: Int?) {
                openWorkflow(other!!)
            }

            fun openWorkflow(index: Int) {
                setCurrentTab(2)

                // Set after setCurrentTab because showFragment replaces the target fragment's
                // arguments with an empty Bundle; in the other order the "index" value would be
                // wiped.
                fragments[2]!!.arguments = Bundle().apply {
                    putInt("index", index)
                }
            }
        })

        EventBus.channel("oa_language_changed", Boolean::class.java).observeForever(languageObserver)
        EventBus.channel("logout", String::class.java, false).observeForever(logoutObserver)
        EventBus.channel("event_foreground", Boolean::class.java, false).observeForever(foregroundObserver)
    }

    private fun bindTabClicks() {
        findViewById<LinearLayout>(R.id.layout_tab_home).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setCurrentTab(0)
            }
        })

        findViewById<LinearLayout>(R.id.layout_tab_news).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setCurrentTab(1)
            }
        })

        findViewById<LinearLayout>(R.id.layout_tab_workflow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setCurrentTab(2)
            }
        })

        findViewById<LinearLayout>(R.id.layout_tab_contact).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setCurrentTab(3)
            }
        })

        // Called with the same index for old and new tab, so the current tab ends up with the
        // selected look at startup.
        updateTabIcons(currentIndex)
    }

    /**
     * With an active theme, tab labels are hidden unless both the selected and unselected text
     * colours are set. Each tab icon is themed only when both its selected and unselected images
     * are set; otherwise the icon stays as it was. Without a theme, the default colours and
     * drawables are restored.
     */
    private fun updateTabBar() {
        if (HomeThemeManager.getInstance().isThemeActive()) {
            val theme = HomeThemeManager.getInstance().getTheme()
            if (null != theme.tabbar) {
                // The same dimension is used as both width and height of every themed icon.
                val tabTextSize = resources.getDimensionPixelSize(R.dimen.dp22)
                if (TextUtils.isEmpty(theme.tabbar.textSelected) || TextUtils.isEmpty(theme.tabbar.textUnSelected)) {
                    findViewById<TextView>(R.id.tv_tab_home).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_tab_news).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_tab_workflow).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_tab_contact).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_tab_home).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tab_news).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tab_workflow).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tab_contact).visibility = View.VISIBLE
                    tabItems[0].name = theme.tabbar.textSelected
                    tabItems[0].url = theme.tabbar.textUnSelected
                    tabItems[1].name = theme.tabbar.textSelected
                    tabItems[1].url = theme.tabbar.textUnSelected
                    tabItems[2].name = theme.tabbar.textSelected
                    tabItems[2].url = theme.tabbar.textUnSelected
                    tabItems[3].name = theme.tabbar.textSelected
                    tabItems[3].url = theme.tabbar.textUnSelected
                }

                if (!TextUtils.isEmpty(theme.tabbar.homeSelected) && !TextUtils.isEmpty(theme.tabbar.homeUnSelected)) {
                    tabItems[0].imageUrl = theme.tabbar.homeSelected
                    tabItems[0].linkUrl = theme.tabbar.homeUnSelected

                    // The selected image and colour go to the current tab, the unselected ones to
                    // the rest. The same pattern repeats for tabs 1 to 3 below.
                    if (currentIndex == 0) {
                        val request = ImageLoaderFactory.getInstance().newRequest()
                        request.setModel(tabItems[0].imageUrl)
                        request.displayResized(
                            this,
                            findViewById(R.id.iv_tab_home),
                            tabTextSize,
                            tabTextSize
                        )

                        // The text colour is skipped if the label colours were not set by the
                        // branch above.
                        if (null != tabItems[0].name) {
                            findViewById<TextView>(R.id.tv_tab_home).setTextColor(
                                CommonUtils.parseThemeColor(
                                    tabItems[0].name!!
                                )
                            )
                        }
                    } else {
                        val request = ImageLoaderFactory.getInstance().newRequest()
                        request.setModel(tabItems[0].linkUrl)
                        request.displayResized(
                            this,
                            findViewById(R.id.iv_tab_home),
                            tabTextSize,
                            tabTextSize
                        )

                        if (null != tabItems[0].url) {
                            findViewById<TextView>(R.id.tv_tab_home).setTextColor(
                                CommonUtils.parseThemeColor(
                                    tabItems[0].url!!
                                )
                            )
                        }
                    }
                }

                if (!TextUtils.isEmpty(theme.tabbar.newsSelected) && !TextUtils.isEmpty(theme.tabbar.newsUnSelected)) {
                    tabItems[1].imageUrl = theme.tabbar.newsSelected
                    tabItems[1].linkUrl = theme.tabbar.newsUnSelected

                    if (currentIndex == 1) {
                        val request = ImageLoaderFactory.getInstance().newRequest()
                        request.setModel(tabItems[1].imageUrl)
                        request.displayResized(
                            this,
                            findViewById(R.id.iv_tab_news),
                            tabTextSize,
                            tabTextSize
                        )

                        if (null != tabItems[1].name) {
                            findViewById<TextView>(R.id.tv_tab_news).setTextColor(
                                CommonUtils.parseThemeColor(
                                    tabItems[1].name!!
                                )
                            )
                        }
                    } else {
                        val request = ImageLoaderFactory.getInstance().newRequest()
                        request.setModel(tabItems[1].linkUrl)
                        request.displayResized(
                            this,
                            findViewById(R.id.iv_tab_news),
                            tabTextSize,
                            tabTextSize
                        )

                        if (null != tabItems[1].url) {
                            findViewById<TextView>(R.id.tv_tab_news).setTextColor(
                                CommonUtils.parseThemeColor(
                                    tabItems[1].url!!
                                )
                            )
                        }
                    }
                }

                if (!TextUtils.isEmpty(theme.tabbar.workflowSelected) && !TextUtils.isEmpty(theme.tabbar.workflowUnSelected)) {
                    tabItems[2].imageUrl = theme.tabbar.workflowSelected
                    tabItems[2].linkUrl = theme.tabbar.workflowUnSelected

                    if (currentIndex == 2) {
                        val request = ImageLoaderFactory.getInstance().newRequest()
                        request.setModel(tabItems[2].imageUrl)
                        request.displayResized(
                            this,
                            findViewById(R.id.iv_tab_workflow),
                            tabTextSize,
                            tabTextSize
                        )

                        if (null != tabItems[2].name) {
                            findViewById<TextView>(R.id.tv_tab_workflow).setTextColor(
                                CommonUtils.parseThemeColor(
                                    tabItems[2].name!!
                                )
                            )
                        }
                    } else {
                        val request = ImageLoaderFactory.getInstance().newRequest()
                        request.setModel(tabItems[2].linkUrl)
                        request.displayResized(
                            this,
                            findViewById(R.id.iv_tab_workflow),
                            tabTextSize,
                            tabTextSize
                        )

                        if (null != tabItems[2].url) {
                            findViewById<TextView>(R.id.tv_tab_workflow).setTextColor(
                                CommonUtils.parseThemeColor(
                                    tabItems[2].url!!
                                )
                            )
                        }
                    }
                }

                if (!TextUtils.isEmpty(theme.tabbar.addressbookSelected) && !TextUtils.isEmpty(theme.tabbar.addressbookUnSelected)) {
                    tabItems[3].imageUrl = theme.tabbar.addressbookSelected
                    tabItems[3].linkUrl = theme.tabbar.addressbookUnSelected

                    if (currentIndex == 3) {
                        val request = ImageLoaderFactory.getInstance().newRequest()
                        request.setModel(tabItems[3].imageUrl)
                        request.displayResized(
                            this,
                            findViewById(R.id.iv_tab_contact),
                            tabTextSize,
                            tabTextSize
                        )
                        if (null != tabItems[3].name) {
                            findViewById<TextView>(R.id.tv_tab_contact).setTextColor(
                                CommonUtils.parseThemeColor(
                                    tabItems[3].name!!
                                )
                            )
                        }
                    } else {
                        val request = ImageLoaderFactory.getInstance().newRequest()
                        request.setModel(tabItems[3].linkUrl)
                        request.displayResized(
                            this,
                            findViewById(R.id.iv_tab_contact),
                            tabTextSize,
                            tabTextSize
                        )

                        if (null != tabItems[3].url) {
                            findViewById<TextView>(R.id.tv_tab_contact).setTextColor(
                                CommonUtils.parseThemeColor(
                                    tabItems[3].url!!
                                )
                            )
                        }
                    }
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_tab_home).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tab_news).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tab_workflow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tab_contact).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tab_home).setTextColor(resources.getColor(R.color.oa_tab_text))
            findViewById<TextView>(R.id.tv_tab_news).setTextColor(resources.getColor(R.color.oa_tab_text))
            findViewById<TextView>(R.id.tv_tab_workflow).setTextColor(resources.getColor(R.color.oa_tab_text))
            findViewById<TextView>(R.id.tv_tab_contact).setTextColor(resources.getColor(R.color.oa_tab_text))
            findViewById<ImageView>(R.id.iv_tab_home).setImageResource(R.drawable.oa_home_tab_normal)
            findViewById<ImageView>(R.id.iv_tab_news).setImageResource(R.drawable.oa_home_tab_news)
            findViewById<ImageView>(R.id.iv_tab_workflow).setImageResource(R.drawable.oa_home_tab_workflow)
            findViewById<ImageView>(R.id.iv_tab_contact).setImageResource(R.drawable.oa_home_tab_contact)
        }
    }

}
