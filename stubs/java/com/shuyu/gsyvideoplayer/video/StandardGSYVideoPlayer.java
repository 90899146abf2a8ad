// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which is not served here: a view
// that shows a thumbnail and plays a URL in a VideoView.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public class StandardGSYVideoPlayer extends FrameLayout {

    private VideoView videoView;
    private View thumbView;
    private String url;
    private int startPosition;

    /**
     * fullFlag is ignored here.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        // Only a bare VideoView is added, without the start button, seek bar or title bar that
        // GSYVideoPlayer's standard player shows.
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GSYVideoManager.register(this);
    }

    /**
     * Takes what the option builder collected: the URL, the thumbnail shown until playback starts
     * and the position (ms) to start from.
     */
    public void setUp(String url, View thumb, int position) {
        this.url = url;
        this.startPosition = position;
        if (thumbView != null) {
            removeView(thumbView);
        }
        thumbView = thumb;
        if (thumb != null) {
            if (thumb.getParent() instanceof ViewGroup) {
                ((ViewGroup) thumb.getParent()).removeView(thumb);
            }
            addView(thumb, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Starts playback: hides the thumbnail and plays the URL from the start position.
     */
    protected void R() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (thumbView != null) {
            thumbView.setVisibility(View.GONE);
        }
        videoView.setVideoURI(Uri.parse(url));
        if (startPosition > 0) {
            videoView.seekTo(startPosition);
        }
        videoView.start();
    }

    /**
     * Stops playback and frees the player.
     */
    public void release() {
        videoView.stopPlayback();
        if (thumbView != null) {
            thumbView.setVisibility(View.VISIBLE);
        }
    }
}
