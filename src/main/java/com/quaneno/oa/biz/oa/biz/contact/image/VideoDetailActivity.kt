/*
 * Plays one video full screen from a URL that startWithUrl passes in the intent. initViews loads a
 * thumbnail from the same URL into a detached ImageView, configures the player through
 * GSYVideoOptionBuilder and starts playback after a short delay. onDestroy releases all videos
 * held by GSYVideoManager.
 */
package com.quaneno.oa.biz.oa.biz.contact.image

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.core.image.ImageLoaderFactory

class VideoDetailActivity : BaseActivity() {

    companion object VideoDetailLauncher {
        fun startWithUrl(activity: Activity, url: String?) {
            if(url==null){
                return
            }
            val intent = Intent(activity, VideoDetailActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }
    }

    lateinit var url: String

    override fun getPageName(): String = "视频详情"

    override fun getLayoutId(): Int = R.layout.oa_activity_video_detail

    override fun initViews() {
        // Throws if the extra is missing; startWithUrl launches only when a url is present.
        url = intent.getStringExtra("url")!!

        // This view is never added to the layout; it is handed to the player as its thumbnail.
        val img = ImageView(this)
        ImageLoaderFactory.getInstance().getImageLoader().apply {
            setModel(url)
            displayInActivity(this@VideoDetailActivity,img)
        }

        val gsyVideoOption = com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder().apply {
            setIsTouchWiget(false)
            setUrl(url)
            setSeekOnStart(0)
            setThumbImageView(img)
            setCacheWithPlay(true)
            setRotateViewAuto(false)
        }
        gsyVideoOption.build(findViewById<MyStandardGSYVideoPlayer>(R.id.video_player))

        var cv = findViewById<MyStandardGSYVideoPlayer>(R.id.video_player)
        // Calls clickAndPlay 200 ms after the options are built into the player, rather than
        // immediately.
        findViewById<MyStandardGSYVideoPlayer>(R.id.video_player).postDelayed(cv::clickAndPlay, 200)
    }

    override fun initStatusBar() {
        StatusBarHelper.resetStatusBar(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super, so every player held by GSYVideoManager is released as the screen is
        // torn down.
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
    }
}
