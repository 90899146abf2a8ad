/*
 * Hosts one search fragment under a search bar. Submitted keywords are posted to the "search"
 * event bus channel, where the fragment observes them, so the activity never calls the fragment
 * directly. Cancel hides the keyboard and goes back. initContentView reuses a fragment found by
 * its tag and only adds a new one when none exists, then makes sure it is shown.
 */
package com.quaneno.oa.biz.oa.biz.workflow.entrance.search

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchBar
import com.quaneno.oa.lib.common.util.KeyboardUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.protocol.bus.EventBus
import kotlinx.android.synthetic.main.oa_activity_workflow_entrance_search.*

class EntranceSearchActivity : BaseActivity() {
    private var fragment: Fragment? = null
    private val fragmentTag: String = "fragment_entrance"

    private fun initContentView() {

        // After the activity is recreated, the fragment manager already holds the fragment under
        // this tag, so reusing it keeps a second copy from being added to the container.
        fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment == null) {

            fragment = EntranceSearchFragment()
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, fragment!!, fragmentTag)
                    .commitAllowingStateLoss()
        }
        // This runs in both branches, so a reused fragment that had been hidden also becomes
        // visible.
        supportFragmentManager
                .beginTransaction()
                .show(fragment!!)
                .commitAllowingStateLoss()
    }

    override fun getPageName(): String {
        return "可发起的流程搜索"
    }

    override fun isPageTracked(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_workflow_entrance_search
    }

    override fun initViews() {
        initContentView()
        search_bar.setSearchListener(object : SearchBar.SearchListener {
            override fun onCancel() {
                KeyboardUtils.hideKeyboard(this@EntranceSearchActivity)
                onBackPressed()
            }

            override fun onSearch(key: String) {
                // Empty keywords still get posted; the fragment's observer drops them.
                EventBus.of<String>("search").postValue(key)
            }

        })

    }

    override fun initStatusBar() {
        StatusBarHelper.applyWhiteStatusBarWithView(this, search_bar)
    }

    companion object {
        /**
         * Java callers can use this as EntranceSearchActivity.start(context) without going through
         * Companion.
         */
        @JvmStatic
        fun start(context: Context) {
            val i = Intent(context, EntranceSearchActivity::class.java)
            context.startActivity(i)
        }
    }
}
