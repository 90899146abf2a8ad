/*
 * Shows a full-screen, horizontally paged viewer for images given either as URL strings or as
 * Uris, with a "current/total" indicator and a download button. The companion launchers put the
 * list, a start position and an optional shared-element name into the intent. initViews unpacks
 * these into urls or uris, then setupPager picks the matching ImageAdapter and jumps to the start
 * page. pageChangeListener keeps shareTarget and the indicator in step with the page being
 * scrolled, and the download button saves whatever shareTarget holds. The callback is registered
 * in setupPager and removed in onDestroy.
 */
package com.quaneno.oa.biz.oa.biz.contact.image

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.viewpager2.widget.ViewPager2
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.util.StatusBarHelper
import kotlinx.android.synthetic.main.oa_activity_photo_detail.*

class PhotoDetailActivity : BaseActivity() {

    // Start page read from the intent in initViews and applied by setupPager.
    private var position = 0
    // Size of whichever list was loaded; used as the indicator's denominator.
    private var totalCount = 0

    // Item on the page last reported by pageChangeListener, either a String or a Uri; it stays
    // null until the pager scrolls, and the download button does nothing while it is null.
    var shareTarget: Any? = null

    companion object PhotoDetailLauncher {
        fun startWithUrls(context: Activity, dataStr: ArrayList<String>?, position: Int) {
            if(dataStr==null){
                return
            }
            val mPosition = if(position>=dataStr.size){
                dataStr.size-1
            } else {
                position
            }
            val intent = Intent(context, PhotoDetailActivity::class.java)
            intent.putExtra("urlList", dataStr)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }

        fun startWithUris(context: Activity, dataStr: ArrayList<Uri>?, position: Int) {
            if(dataStr==null){
                return
            }
            // Clamps the start page into the list: with 3 uris and position 5 it becomes 2; an
            // empty list gives -1, which the next check raises to 0.
            var mPosition = if(position>=dataStr.size){
                dataStr.size-1
            } else {
                position
            }
            if(mPosition<0){
                mPosition = 0;
            }
            val intent = Intent(context, PhotoDetailActivity::class.java)
            intent.putExtra("uriList", dataStr)
            intent.putExtra("position", mPosition)
            context.startActivity(intent)
        }

        /**
         * Wraps a single Uri in a one-item list that opens at page 0.
         */
        fun startWithUri(activity: Activity, uri: Uri?) {
            if(uri==null){
                return
            }
            val uris= ArrayList<Uri>()
            uris.add(uri)
            startWithUris(activity,uris,0)
        }

        fun startWithShare(activity: Activity, url: String?, shareName: String?, shareElement: View?) {
            if(url==null){
                return
            }
            val list = ArrayList<String>()
            list.add(url)
            val intent = Intent(activity, PhotoDetailActivity::class.java)
            intent.putExtra("urlList", list)
            // Stored even without a shared element, so initViews always finds a name; a null
            // shareName becomes the empty string.
            intent.putExtra("shareName", shareName ?: "")
            // The scene transition needs both the name and the source view; if either is missing
            // the viewer opens with a plain start.
            if(shareName!=null&&shareElement!=null) {
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shareElement, shareName)
                activity.startActivity(intent, options.toBundle())
            }else{
                activity.startActivity(intent)
            }
        }
    }

    override fun getPageName(): String = "头像详情"

    val urls = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.oa_activity_photo_detail

    val uris = ArrayList<Uri>()

    override fun initViews(){
        if (intent != null) {
            // URLs take priority: the uri list is read only when no url list was sent, so each
            // launch fills at most one of urls and uris.
            val urlData=intent.getStringArrayListExtra("urlList")
            val shareName=intent.getStringExtra("shareName")
            if(urlData!=null){
                urls.addAll(urlData)
                totalCount = urls.size
            }else{
                val uriData=intent.getParcelableArrayListExtra<Uri>("uriList")
                if(uriData!=null){
                    uris.addAll(uriData)
                    totalCount = uris.size
                }
            }
            position = intent.getIntExtra("position", 0)
            // Matches the name given to makeSceneTransitionAnimation, so the pager can be the
            // target of the shared-element transition.
            container.transitionName = shareName
        }

        setupPager()

        iv_download.setOnClickListener {
            if(shareTarget!=null) {
                com.quaneno.oa.lib.common.util.ImageUtils.downloadAndSave(applicationContext, shareTarget)
            }
        }
    }

    override fun initStatusBar() {
        StatusBarHelper.resetStatusBar(this)
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // position is the index of the first visible page; urls are tried first, so with no
            // urls and 2 uris, page 1 yields uris[1].
            if(urls.size > position) {
                shareTarget = urls[position]
            } else if(uris.size > position) {
                shareTarget = uris[position]
            }
            updateIndicator(position)
        }
    }

    private fun updateIndicator(position: Int) {
        // Converts the zero-based page to one-based: page 0 of 4 shows "1/4".
        tv_indicator.text = "${position + 1}/$totalCount"
    }

    private fun setupPager() {
        // If neither list was filled, the uri adapter is set with an empty list.
        if(urls.isNotEmpty()) {
            setupUrlAdapter()
        } else {
            setupUriAdapter()
        }

        container.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Registered before the jump below, so the callback is already listening when the pager
        // moves to the start page.
        container.registerOnPageChangeCallback(pageChangeListener)

        // Jumps to the requested page without animation.
        container.setCurrentItem(position, false)
    }

    private fun setupUriAdapter() {
        val adapter = ImageAdapter<Uri>(this)
        adapter.setItems(uris)
        container.adapter = adapter
    }

    private fun setupUrlAdapter() {
        val adapter = ImageAdapter<String>(this)
        adapter.setItems(urls)
        container.adapter = adapter
    }

    override fun onDestroy() {
        // Removed before super so the pager no longer calls back into this activity.
        container.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroy()
    }
}
