/*
 * Runs a tabbed search screen: a search bar, a horizontally scrolling tab strip, a search history
 * list, a shortcut popup, and seven search fragments stacked in one container with only one shown
 * at a time. initViews runs initData first, then initFragments, then setupTabClicks; initData sets
 * up the keyboard watcher, history store, history adapter and popup shortcuts. A submitted keyword
 * goes through addHistory, which updates the in-memory list, saves it through SearchHistoryStore
 * and posts it on the "search" EventBus channel for whatever observes that channel. Tabs change by
 * user clicks, by popup shortcuts that simulate those clicks, or by indexes posted on the
 * "oa_search_switch_tab" channel. selectedTab and currentFragment are shared state, and selectTab
 * and showFragment keep them in step.
 */
package com.quaneno.oa.biz.oa.biz.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.contact.search.ContactSearchFragment
import com.quaneno.oa.biz.oa.biz.news.search.SearchNewsFragment
import com.quaneno.oa.biz.oa.biz.workflow.entrance.search.EntranceSearchFragment
import com.quaneno.oa.biz.oa.biz.workflow.search.WorkflowSearchFragment
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.biz.oa.utils.SoftKeyboardWatcher
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchBar
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.common.util.KeyboardUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.protocol.bus.EventBus

class SearchActivity : BaseActivity() {
    /**
     * Each fragment field stays null until initFragments finds its fragment by tag or creates it;
     * after that call all seven are non-null, and the show/hide chain in initFragments relies on
     * that.
     */
    private var allFragment: Fragment? = null
    private var todoFragment: Fragment? = null
    private var newsFragment: Fragment? = null
    private var contactFragment: Fragment? = null
    private var entranceFragment: Fragment? = null
    private var doneFragment: Fragment? = null
    private var launchFragment: Fragment? = null
    /**
     * The fragment now visible in the container; showFragment hides it before it shows the next
     * one.
     */
    private var currentFragment: Fragment? = null
    /**
     * The tab that now has the selected style; selectTab resets this tab before it styles a new
     * one.
     */
    private var selectedTab: TextView? = null
    lateinit var searchHistoryManager: SearchHistoryStore
    /**
     * Most recent keyword first; null if the store gave back null, and addHistory creates the list
     * on the first search in that case.
     */
    private var searchHistory: ArrayList<String>? = null
    lateinit var historyAdapter: SearchHistoryAdapter
    lateinit var keyBoardManager: SoftKeyboardWatcher

    /**
     * The tags let initFragments find fragments the FragmentManager restored after recreation, so
     * existing instances are reused instead of added a second time.
     */
    private val tagAll = "f_all"
    private val tagTodo = "f_todo"
    private val tagNews = "f_news"
    private val tagContact = "f_contact"
    private val tagEntrance = "f_entrance"
    private val tagDone = "f_done"
    private val tagLaunch = "f_launch"

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_search
    }

    /**
     * initData must run before the search bar listener can fire, because addHistory uses
     * historyAdapter and searchHistoryManager, and initFragments sets selectedTab, which the
     * switch-tab handler can dereference.
     */
    override fun initViews() {
        initData()
        initFragments()
        setupTabClicks()

        // Cancel hides the soft keyboard before leaving, so the keyboard does not stay on screen
        // over the previous page.
        findViewById<SearchBar>(R.id.search_bar).setSearchListener(object : SearchBar.SearchListener {
            override fun onCancel() {
                KeyboardUtils.hideKeyboard(this@SearchActivity)
                onBackPressed()
            }


            // Submitting only records the keyword; results reach the fragments through the
            // broadcast at the end of addHistory.
            override fun onSearch(key: String) {
                addHistory(key)
            }
        })
        // The posted index is mapped to a tab by switchTab; the !! throws if a null value is
        // posted on this channel.
        EventBus.typedChannel("oa_search_switch_tab", Int::class.java)
            .observe(this) { tabIndex ->
                switchTab(
                    tabIndex!!
                )
            }
    }

    override fun initStatusBar() {
        StatusBarHelper.applyWhiteStatusBarWithView(
            this,
            *arrayOf<View>(findViewById<SearchBar>(R.id.search_bar))
        )
    }


    /**
     * Each fragment is first looked up by tag; only a missing one is created and added hidden in
     * its own transaction. The last transaction then shows "all" and hides the other six, which
     * also covers restored fragments that were left visible.
     */
    private fun initFragments() {
        allFragment = supportFragmentManager.findFragmentByTag(tagAll)
        if (allFragment == null) {
            allFragment = SearchAllFragment()
            supportFragmentManager.beginTransaction().add(R.id.container, allFragment!!, tagAll)
                .hide(allFragment!!).commitAllowingStateLoss()
        }
        newsFragment = supportFragmentManager.findFragmentByTag(tagNews)
        if (newsFragment == null) {
            newsFragment = SearchNewsFragment()
            supportFragmentManager.beginTransaction().add(R.id.container, newsFragment!!, tagNews)
                .hide(newsFragment!!).commitAllowingStateLoss()
        }

        contactFragment = supportFragmentManager.findFragmentByTag(tagContact)
        if (contactFragment == null) {
            contactFragment = ContactSearchFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.container, contactFragment!!, tagContact)
                .hide(contactFragment!!).commitAllowingStateLoss()
        }

        entranceFragment = supportFragmentManager.findFragmentByTag(tagEntrance)
        if (entranceFragment == null) {
            entranceFragment = EntranceSearchFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.container, entranceFragment!!, tagEntrance)
                .hide(entranceFragment!!).commitAllowingStateLoss()
        }

        todoFragment = getOrCreateWorkflowFragment(tagTodo, 1)
        doneFragment = getOrCreateWorkflowFragment(tagDone, 2)
        launchFragment = getOrCreateWorkflowFragment(tagLaunch, 3)

        currentFragment = allFragment
        supportFragmentManager.beginTransaction().show(currentFragment!!)
            .hide(newsFragment!!)
            .hide(contactFragment!!)
            .hide(entranceFragment!!)
            .hide(todoFragment!!)
            .hide(doneFragment!!)
            .hide(launchFragment!!)
            .commitAllowingStateLoss()

        // Every tab is cleared first, then selectTab styles "all". selectedTab is still null here,
        // so selectTab skips its reset step.
        findViewById<TextView>(R.id.tv_all).setSelected(false)
        findViewById<TextView>(R.id.tv_todo).setSelected(false)
        findViewById<TextView>(R.id.tv_workflow_entrance).setSelected(false)
        findViewById<TextView>(R.id.tv_contact).setSelected(false)
        findViewById<TextView>(R.id.tv_news).setSelected(false)
        findViewById<TextView>(R.id.tv_launch).setSelected(false)
        findViewById<TextView>(R.id.tv_done).setSelected(false)

        selectTab(findViewById<TextView>(R.id.tv_all))
        selectedTab = findViewById<TextView>(R.id.tv_all)
    }

    /**
     * These getters return null until initFragments (or initData, for the history) has run.
     */
    fun getAllFragment(): Fragment? {
        return allFragment
    }

    /**
     * Detaches the watcher attached in initData before the activity is torn down, because its
     * listener looks up this activity's views.
     */
    override fun onDestroy() {
        keyBoardManager.detach()
        super.onDestroy()
    }

    fun getContactFragment(): Fragment? {
        return contactFragment
    }

    fun getSelectedTab(): TextView? {
        return selectedTab
    }

    fun getDoneFragment(): Fragment? {
        return doneFragment
    }

    fun getEntranceFragment(): Fragment? {
        return entranceFragment
    }

    fun getLaunchFragment(): Fragment? {
        return launchFragment
    }

    fun getNewsFragment(): Fragment? {
        return newsFragment
    }

    fun getSearchHistory(): ArrayList<String>? {
        return searchHistory
    }

    fun getTodoFragment(): Fragment? {
        return todoFragment
    }

    /**
     * Null and empty are treated the same: in both cases the history section is hidden.
     */
    private fun updateHistoryVisibility() {
        if (searchHistory == null || searchHistory!!.isEmpty()) {
            findViewById<LinearLayout>(R.id.ll_search_history).setVisibility(View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.ll_search_history).setVisibility(View.VISIBLE)
        }
    }


    // Moves the keyword to the front of the history (at most 10 entries) and broadcasts it.
    private fun addHistory(keyword: String) {
        // Example: with 10 entries a..j, adding "k" removes nothing, inserts at index 0 to make
        // 11, and then removeAt(10) drops "j". Adding "c" again moves it to the front and the size
        // stays 10.
        if (searchHistory != null) {
            searchHistory!!.remove(keyword)
            searchHistory!!.add(0, keyword)
            if (searchHistory!!.size > 10) {
                searchHistory!!.removeAt(10)
            }
            historyAdapter.notifyDataSetChanged()
        } else {
            // On the first search with no stored history, a new list is created and handed to the
            // adapter through setItems.
            searchHistory = ArrayList<String>()
            searchHistory!!.add(keyword)
            historyAdapter.setItems(searchHistory)
        }
        // The shortcut popup closes after each search so the selected fragment's results are
        // visible.
        findViewById<LinearLayout>(R.id.ll_search_popup).setVisibility(View.GONE)
        // The list is saved before the keyword is broadcast, so saving is not skipped if an
        // observer of the broadcast throws.
        searchHistoryManager.saveHistory(searchHistory)
        EventBus.channel<String>("search").postValue(keyword)
    }


    // Any other index re-selects the current tab.
    private fun switchTab(index: Int) {
        when (index) {
            1 -> {
                scrollTabIntoView(findViewById<TextView>(R.id.tv_news))
                selectTab(findViewById<TextView>(R.id.tv_news))
                showFragment(newsFragment)
            }

            2 -> {
                scrollTabIntoView(findViewById<TextView>(R.id.tv_contact))
                selectTab(findViewById<TextView>(R.id.tv_contact))
                showFragment(contactFragment)
            }

            3 -> {
                scrollTabIntoView(findViewById<TextView>(R.id.tv_workflow_entrance))
                selectTab(findViewById<TextView>(R.id.tv_workflow_entrance))
                showFragment(entranceFragment)
            }

            4 -> {
                scrollTabIntoView(findViewById<TextView>(R.id.tv_todo))
                selectTab(findViewById<TextView>(R.id.tv_todo))
                showFragment(todoFragment)
            }

            5 -> {
                scrollTabIntoView(findViewById<TextView>(R.id.tv_done))
                selectTab(findViewById<TextView>(R.id.tv_done))
                showFragment(doneFragment)
            }

            6 -> {
                scrollTabIntoView(findViewById<TextView>(R.id.tv_launch))
                selectTab(findViewById<TextView>(R.id.tv_launch))
                showFragment(launchFragment)
            }

            else -> {
                // Relies on selectedTab, which initFragments always sets to tv_all, so the value
                // is non-null once initViews has finished.
                scrollTabIntoView(selectedTab!!)
                selectTab(selectedTab!!)
                showFragment(currentFragment)
            }
        }
    }

    private fun initData() {
        keyBoardManager = SoftKeyboardWatcher()
        keyBoardManager.attach(this,
            object : SoftKeyboardWatcher.SoftKeyboardListener {
                // The popup fills the space between the search bar and the keyboard. Example: root
                // 2000 px, bar 150 px and keyboard 800 px give a popup height of 1050 px.
                override fun onKeyboardShown(keyboardHeight: Int) {
                    val height =
                        findViewById<RelativeLayout>(R.id.root).measuredHeight
                    val searchBarHeight =
                        findViewById<SearchBar>(R.id.search_bar).measuredHeight
                    val popupHeight = height - searchBarHeight - keyboardHeight
                    findViewById<LinearLayout>(R.id.ll_search_popup).layoutParams.height =
                        popupHeight
                    // The new height is only stored in layoutParams; requestLayout makes the view
                    // hierarchy measure again so the height takes effect.
                    findViewById<RecyclerView>(R.id.rv_records).requestLayout()
                }

                // With the keyboard gone the popup takes everything below the bar: 2000 − 150 =
                // 1850 px in the same example.
                override fun onKeyboardHidden(keyboardHeight: Int) {
                    val height =
                        findViewById<RelativeLayout>(R.id.root).measuredHeight
                    val searchBarHeight =
                        findViewById<SearchBar>(R.id.search_bar).measuredHeight
                    val popupHeight = height - searchBarHeight
                    findViewById<LinearLayout>(R.id.ll_search_popup).layoutParams.height =
                        popupHeight
                    findViewById<RecyclerView>(R.id.rv_records).requestLayout()
                }
            })
        val userInfo =
            UserCache.getInstance().userInfo
        // userId is null when no user is cached; it is passed to the store as is.
        val userId = if (userInfo != null) userInfo.id else null
        searchHistoryManager = SearchHistoryStore(this, userId)
        searchHistory = searchHistoryManager.loadHistory()
        historyAdapter = SearchHistoryAdapter(this,
            object : SearchHistoryAdapter.HistoryActionListener {
                // Tapping a history entry fills the search bar and goes through addHistory, so it
                // moves to the front and is broadcast just like a typed search.
                override fun onItemClick(content: String) {
                    findViewById<SearchBar>(R.id.search_bar).setSearchText(content)
                    addHistory(content)
                }

                // A delete is saved at once; updateHistoryVisibility then hides the section if
                // that removed the last entry.
                override fun onItemDelete(content: String) {
                    if (searchHistory != null) {
                        searchHistory!!.remove(content)
                        searchHistoryManager.saveHistory(searchHistory)
                        historyAdapter.notifyDataSetChanged()
                    }
                    updateHistoryVisibility()
                }
            })
        val searchHistoryLinearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_records).setLayoutManager(
            searchHistoryLinearLayoutManager
        )
        findViewById<RecyclerView>(R.id.rv_records).setAdapter(historyAdapter)
        historyAdapter.setItems(searchHistory)
        findViewById<ImageView>(R.id.iv_history_clean).setOnClickListener(
            View.OnClickListener {
                // Clearing empties the same list the adapter shows, saves the empty list and hides
                // the history section.
                if (searchHistory != null) {
                    searchHistory!!.clear()
                    searchHistoryManager.saveHistory(searchHistory)
                    historyAdapter.notifyDataSetChanged()
                    findViewById<LinearLayout>(R.id.ll_search_history).setVisibility(View.GONE)
                }
            })
        // Shortcuts call performClick on the matching tab, so the hint, the tab style and the
        // fragment change all come from the handlers in setupTabClicks.
        findViewById<TextView>(R.id.tv_search_news).setOnClickListener(
            View.OnClickListener {
                findViewById<TextView>(R.id.tv_news).performClick()
                findViewById<LinearLayout>(R.id.ll_search_popup).setVisibility(View.GONE)
            })
        findViewById<TextView>(R.id.tv_search_contact).setOnClickListener(
            View.OnClickListener {
                findViewById<TextView>(R.id.tv_contact).performClick()
                findViewById<LinearLayout>(R.id.ll_search_popup).setVisibility(View.GONE)
            })
        findViewById<TextView>(R.id.tv_search_workflow).setOnClickListener(
            View.OnClickListener {
                findViewById<TextView>(R.id.tv_workflow_entrance).performClick()
                findViewById<LinearLayout>(R.id.ll_search_popup).setVisibility(View.GONE)
            })
        findViewById<TextView>(R.id.tv_search_todo).setOnClickListener(
            View.OnClickListener {
                findViewById<TextView>(R.id.tv_todo).performClick()
                // performClick has just made the clicked tab selectedTab, so this scrolls that tab
                // into view.
                scrollTabIntoView(selectedTab!!)
                findViewById<LinearLayout>(R.id.ll_search_popup).setVisibility(View.GONE)
            })
        findViewById<TextView>(R.id.tv_search_done).setOnClickListener(
            View.OnClickListener {
                findViewById<TextView>(R.id.tv_done).performClick()
                scrollTabIntoView(selectedTab!!)
                findViewById<LinearLayout>(R.id.ll_search_popup).setVisibility(View.GONE)
            })
        findViewById<TextView>(R.id.tv_search_launch).setOnClickListener(
            View.OnClickListener {
                findViewById<TextView>(R.id.tv_launch).performClick()
                scrollTabIntoView(selectedTab!!)
                findViewById<LinearLayout>(R.id.ll_search_popup).setVisibility(View.GONE)
            })
        // Sets the starting visibility of the history section from the list just loaded.
        updateHistoryVisibility()
    }

    /**
     * The strip scrolls only when the tab's x position is past the middle of the screen, and it
     * moves so that x lands at the centre. Example: width 1080 gives a half of 540; x = 900 gives
     * scrollTo(360, 0). A tab left of the middle leaves the current scroll unchanged.
     */
    private fun scrollTabIntoView(v: View) {
        val halfWidth = DensityUtils.getScreenWidth(this) / 2
        if (v.x > halfWidth) {
            findViewById<HorizontalScrollView>(R.id.scrollView).scrollTo(
                (v.x - halfWidth).toInt(), 0
            )
        }
    }

    /**
     * Each tab click sets that tab's search hint, styles the tab and shows its fragment; the three
     * workflow tabs share one hint.
     */
    private fun setupTabClicks() {
        findViewById<TextView>(R.id.tv_all).setOnClickListener { v ->
            findViewById<SearchBar>(R.id.search_bar).setSearchHint(
                resources.getString(R.string.oa_search_hint)
            )
            selectTab(v as TextView)
            showFragment(allFragment)
        }
        findViewById<TextView>(R.id.tv_news).setOnClickListener { v ->
            findViewById<SearchBar>(R.id.search_bar).setSearchHint(
                resources.getString(R.string.oa_search_news_hint)
            )
            selectTab(v as TextView)
            showFragment(newsFragment)
        }
        findViewById<TextView>(R.id.tv_contact).setOnClickListener { v ->
            findViewById<SearchBar>(R.id.search_bar).setSearchHint(
                resources.getString(R.string.oa_search_contact_hint)
            )
            selectTab(v as TextView)
            showFragment(contactFragment)
        }

        findViewById<TextView>(R.id.tv_workflow_entrance).setOnClickListener { v ->
            findViewById<SearchBar>(R.id.search_bar).setSearchHint(
                resources.getString(R.string.oa_search_workflow_entrance_hint)
            )
            selectTab(v as TextView)
            showFragment(entranceFragment)
        }

        findViewById<TextView>(R.id.tv_todo).setOnClickListener { v ->
            findViewById<SearchBar>(R.id.search_bar).setSearchHint(
                resources.getString(R.string.oa_search_workflow_hint)
            )
            selectTab(v as TextView)
            showFragment(todoFragment)
        }

        findViewById<TextView>(R.id.tv_done).setOnClickListener { v ->
            findViewById<SearchBar>(R.id.search_bar).setSearchHint(
                resources.getString(R.string.oa_search_workflow_hint)
            )
            selectTab(v as TextView)
            showFragment(doneFragment)
        }

        findViewById<TextView>(R.id.tv_launch).setOnClickListener { v ->
            findViewById<SearchBar>(R.id.search_bar).setSearchHint(
                resources.getString(R.string.oa_search_workflow_hint)
            )
            selectTab(v as TextView)
            showFragment(launchFragment)
        }
    }

    /**
     * The previous tab goes back to the dp12 size with normal weight, and the new tab gets dp14
     * with fake bold. COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns
     * pixels.
     */
    private fun selectTab(tab: TextView) {
        if (selectedTab != null) {
            selectedTab!!.setSelected(false)
            selectedTab!!.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.dp12).toFloat()
            )
            selectedTab!!.getPaint().setFakeBoldText(false)
        }
        tab.setSelected(true)
        tab.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.dp14).toFloat()
        )
        tab.getPaint().setFakeBoldText(true)
        selectedTab = tab
    }

    /**
     * A workflowType of -1 adds no arguments. A fragment found by tag is returned as is with its
     * restored arguments, so workflowType only matters when the fragment is first created.
     */
    private fun getOrCreateWorkflowFragment(tag: String, workflowType: Int): Fragment {
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = WorkflowSearchFragment()
            if (workflowType != -1) {
                val bundle = Bundle()
                bundle.putInt("key_workflow_type", workflowType)
                fragment.setArguments(bundle)
            }
            supportFragmentManager.beginTransaction().add(R.id.container, fragment, tag)
                .hide(fragment).commitAllowingStateLoss()
        }
        return fragment!!
    }

    /**
     * Does nothing when either fragment is null or the target is already shown.
     * commitNowAllowingStateLoss runs the transaction at once, so currentFragment matches what is
     * on screen before the next switch.
     */
    private fun showFragment(fragment: Fragment?) {
        if (fragment != null && currentFragment != null) {
            if (fragment == currentFragment) {
                return
            }
            supportFragmentManager.beginTransaction().hide(currentFragment!!).show(fragment)
                .commitNowAllowingStateLoss()
            currentFragment = fragment
        }
    }

    override fun getPageName(): String {
        return "\u5168\u5c40\u641c\u7d22"
    }

    fun isShowTitleBar(): Boolean {
        return false
    }

    /**
     * Opens with no extras, so the screen starts on the "all" tab, which initFragments selects.
     */
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }
}
