/*
 * Hosts the contact search screen: a SearchBar above a ContactSearchFragment, with the user
 * watermark drawn over the page. Queries do not go to the fragment directly. Each search key is
 * posted to the EventBus channel named "search", and cancelling hides the keyboard and leaves the
 * screen.
 */
package com.quaneno.oa.biz.oa.biz.contact.search

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchBar
import com.quaneno.oa.lib.common.ui.widgets.watermask.WaterMaskView
import com.quaneno.oa.lib.common.util.KeyboardUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.protocol.bus.EventBus

class ContactSearchActivity : BaseActivity() {
    companion object ContactSearchLauncher {

        fun startActivity(context: Context) {
            val intent = Intent(context, ContactSearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getPageName(): String = "通讯录搜索"

    private var searchFragment: Fragment? = null

    private val fragmentTag = "fragment_search"

    private fun initContentView() {
        // Looked up by fragmentTag first, so a fragment the fragment manager has restored is
        // reused instead of a second one being added.
        searchFragment=supportFragmentManager.findFragmentByTag(fragmentTag)
        if(searchFragment==null) {
            searchFragment = ContactSearchFragment()
            // commitAllowingStateLoss lets the add go through even after state has been saved,
            // though the change can then be lost on restore.
            supportFragmentManager.beginTransaction().add(R.id.container,searchFragment!!, fragmentTag).commitAllowingStateLoss()
        }
        // Shown in a separate transaction, so a reused fragment that was hidden also becomes
        // visible.
        supportFragmentManager.beginTransaction().show(searchFragment!!).commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.oa_activity_contact_search

    override fun initViews() {
        initContentView()
        UserDisplayUtil.applyUserWatermark(findViewById<WaterMaskView>(R.id.watermask))

        findViewById<SearchBar>(R.id.search_bar).setSearchListener(object:SearchBar.SearchListener{
            override fun onSearch(key: String) {
                // The key goes to every listener on the "search" channel; this activity does not
                // check or filter it.
                EventBus.getChannel<String>("search").postValue(key)
            }

            override fun onCancel() {
                KeyboardUtils.hideKeyboard(this@ContactSearchActivity)
                // The keyboard is hidden first so it does not stay open after the screen closes.
                onBackPressed()
            }

        })
    }

    override fun initStatusBar() {
        // The white status bar styling is applied with the search bar view.
        StatusBarHelper.applyWhiteStatusBarWithView(this,findViewById<SearchBar>(R.id.search_bar))
    }
}
