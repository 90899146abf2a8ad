/*
 * Shows four search-result tabs under one search bar. Tabs 0 to 2 are WorkflowSearchFragment
 * instances given "key_workflow_type" 1, 2 and 3, and tab 3 is a CopySearchFragment. All four are
 * added hidden to the same container and switched with hide and show. selectedIndex comes from
 * saved state or the launch intent, is saved again on recreation, and picks the starting fragment
 * and tab. initViews runs setupTabs before setupFragments because setupFragments reads the
 * tabViews that setupTabs fills in.
 */
package com.quaneno.oa.biz.oa.biz.workflow.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.workflow.ScrollFragment
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchBar
import com.quaneno.oa.lib.common.util.KeyboardUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.protocol.bus.EventBus
import kotlinx.android.synthetic.main.oa_activity_workflow_search.*

class WorkflowSearchActivity : BaseActivity() {
    // The four tags let setupFragments find fragments the fragment manager restored, instead of
    // adding duplicates.
    private val todoTag: String = "f_search_todo"
    private val doneTag: String = "f_search_down"
    private val launchTag: String = "f_search_launch"
    private val copyTag: String = "f_search_copy"
    // The visible fragment; the tab click handlers compare against it to tell a re-tap from a
    // switch.
    var currentFragment: ScrollFragment? = null
    val fragments = arrayOfNulls<ScrollFragment>(4)
    private val tabViews = arrayOfNulls<View>(4)
    // Values above 3 are reset to 0 in onPageInit before being used as an index.
    var selectedIndex: Int = 0
    // The tab view currently marked selected; it is unmarked when another tab is chosen.
    internal var mCurrentSelectedTab: View? = null

    private fun setupFragments() {
        fragments[0] = supportFragmentManager.findFragmentByTag(todoTag) as ScrollFragment?
        if (fragments[0] == null) {
            fragments[0] = WorkflowSearchFragment()
            var bundle = Bundle()
            bundle.putInt("key_workflow_type", 1)
            fragments[0]!!.arguments = bundle
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, fragments[0]!!, todoTag)
                    .hide(fragments[0]!!)
                    .commitAllowingStateLoss()
        }
        fragments[1] = supportFragmentManager.findFragmentByTag(doneTag) as ScrollFragment?
        if (fragments[1] == null) {
            fragments[1] = WorkflowSearchFragment()
            var bundle = Bundle()
            bundle.putInt("key_workflow_type", 2)
            fragments[1]!!.arguments = bundle
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, fragments[1]!!, doneTag)
                    .hide(fragments[1]!!)
                    .commitAllowingStateLoss()
        }
        fragments[2] = supportFragmentManager.findFragmentByTag(launchTag) as ScrollFragment?
        if (fragments[2] == null) {
            fragments[2] = WorkflowSearchFragment()
            var bundle = Bundle()
            bundle.putInt("key_workflow_type", 3)
            fragments[2]!!.arguments = bundle
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, fragments[2]!!, launchTag)
                    .hide(fragments[2]!!)
                    .commitAllowingStateLoss()
        }
        fragments[3] = supportFragmentManager.findFragmentByTag(copyTag) as ScrollFragment?
        if (fragments[3] == null) {
            // The copy tab gets no workflow type argument.
            fragments[3] = CopySearchFragment()
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, fragments[3]!!, copyTag)
                    .hide(fragments[3]!!)
                    .commitAllowingStateLoss()
        }
        currentFragment = fragments[selectedIndex]
        supportFragmentManager
                .beginTransaction()
                .show(currentFragment!!)
                .commitAllowingStateLoss()
        // All four tabs are cleared before the one at selectedIndex is marked, so exactly one
        // appears selected.
        tv_todo.isSelected = false
        tv_done.isSelected = false
        tv_launch.isSelected = false
        tv_copy.isSelected = false
        // This needs tabViews filled by setupTabs; a null entry would make the !! in
        // setSelectedTab throw.
        setSelectedTab(tabViews[selectedIndex])
        mCurrentSelectedTab = tabViews[selectedIndex]
    }

    private fun setupTabs() {
        tv_todo.setOnClickListener {
            // Tapping the tab that is already showing scrolls its list to the top instead of
            // switching.
            if (currentFragment == fragments[0]) {
                currentFragment!!.scrollToTop()
            } else {
                // Updating selectedIndex here makes onSaveInstanceState keep the tab across
                // recreation.
                selectedIndex = 0
                setSelectedTab(tv_todo)
                showFragment(fragments[0])
            }
        }
        tabViews[0] = tv_todo
        tv_done.setOnClickListener {
            if (currentFragment == fragments[1]) {
                currentFragment!!.scrollToTop()
            } else {
                selectedIndex = 1
                setSelectedTab(tv_done)
                showFragment(fragments[1])
            }
        }
        tabViews[1] = tv_done
        tv_launch.setOnClickListener {
            if (currentFragment == fragments[2]) {
                currentFragment!!.scrollToTop()
            } else {
                selectedIndex = 2
                setSelectedTab(tv_launch)
                showFragment(fragments[2])
            }
        }
        tabViews[2] = tv_launch
        tv_copy.setOnClickListener {
            if (currentFragment == fragments[3]) {
                currentFragment!!.scrollToTop()
            } else {
                selectedIndex = 3
                setSelectedTab(tv_copy)
                showFragment(fragments[3])
            }
        }
        tabViews[3] = tv_copy
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_workflow_search
    }

    override fun initViews() {
        search_bar.setSearchListener(object : SearchBar.SearchListener {
            override fun onCancel() {
                KeyboardUtils.hideKeyboard(this@WorkflowSearchActivity)
                onBackPressed()
            }

            override fun onSearch(key: String) {
                EventBus.of<String>("search").postValue(key)
            }

        })
        setupTabs()
        setupFragments()
    }

    override fun initStatusBar() {
        StatusBarHelper.applyWhiteStatusBarWithView(this, search_bar)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onPageInit reads this back under the same "index" key when the activity is recreated.
        outState.putInt("index", selectedIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onPageInit(bundle: Bundle?) {
        if (null != bundle) {
            // getInt returns 0 when the key is missing.
            selectedIndex = bundle.getInt("index")
        } else {
            selectedIndex = intent.getIntExtra("index", 0)
        }
        // For example, an intent index of 5 becomes 0, which keeps fragments[selectedIndex] inside
        // the four-slot array.
        if (selectedIndex > 3) {
            selectedIndex = 0
        }
    }

    private fun setSelectedTab(tab: View?) {
        mCurrentSelectedTab?.isSelected = false
        // tab must not be null, or the !! throws.
        tab!!.isSelected = true
        mCurrentSelectedTab = tab
    }

    private fun showFragment(fragment: ScrollFragment?) {
        // Nothing happens if either fragment is null, for example before setupFragments has set
        // currentFragment.
        if (fragment != null && currentFragment != null) {
            if (fragment == currentFragment) {
                return
            }
            // Each switch replaces the target's arguments with an empty Bundle, so a
            // WorkflowSearchFragment no longer carries key_workflow_type in its arguments after
            // that.
            fragment.arguments = Bundle()
            // commitNow applies the hide and show at once, so currentFragment below matches what
            // is on screen when the next tap arrives.
            supportFragmentManager
                    .beginTransaction()
                    .hide(currentFragment!!)
                    .show(fragment)
                    .commitNowAllowingStateLoss()
            currentFragment = fragment
        }
    }

    override fun getPageName(): String {
        return "流程搜索"
    }

    override fun isPageTracked(): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun start(context: Context, index: Int) {
            val i = Intent(context, WorkflowSearchActivity::class.java)
            i.putExtra("index", index)
            context.startActivity(i)
        }
    }
}
