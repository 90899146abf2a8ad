/*
 * Hosts SearchNewsFragment in R.id.container, below a search bar and a cancel button.
 * initContentView reuses a fragment that the manager already holds under fragmentTag, as after
 * recreation, and adds a new one only when none exists. It then shows the fragment either way.
 * Queries from the search bar go through SearchTextListener, which posts them on the event bus
 * that the fragment observes.
 */
package com.quaneno.oa.biz.oa.biz.news.search

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.util.KeyboardUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import kotlinx.android.synthetic.main.oa_activity_news_search.*

class SearchNewsActivity : BaseActivity() {
    // The lookup key that lets initContentView find a fragment added earlier, so no second copy is
    // created.
    private val fragmentTag = "fragment_search"

    private var fragment: Fragment? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchNewsActivity::class.java))
        }
    }

    private fun initContentView() {
        fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment == null) {
            fragment = SearchNewsFragment()
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            supportFragmentManager.beginTransaction().add(R.id.container, fragment!!, fragmentTag).commitAllowingStateLoss()
        }
        supportFragmentManager.beginTransaction().show(fragment!!).commitAllowingStateLoss()
    }

    override fun getLayoutId() = R.layout.oa_activity_news_search


    override fun getPageName() = "新闻搜索"
    override fun initViews() {
        initContentView()
        // The keyboard is hidden before going back, so it does not stay open over the previous
        // screen.
        tv_cancel.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            onBackPressed()
        }
        search.setSearchHint(resources.getString(R.string.oa_news_search_hint))
        search.setSearchListener(SearchTextListener)
    }

    override fun initStatusBar() {
        StatusBarHelper.applyWhiteStatusBarWithView(this, ll_top)
    }
}
