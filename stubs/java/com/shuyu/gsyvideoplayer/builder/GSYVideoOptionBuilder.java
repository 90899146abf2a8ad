// Stand-in for GSYVideoPlayer's option builder (com.shuyu:GSYVideoPlayer, not served here):
// it collects the options and applies them to a player.
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoOptionBuilder {

    private String url;
    private View thumb;
    private int position;
    private boolean touchGestures = true;
    private boolean cacheWhilePlaying;
    private boolean autoRotate = true;

    /** Touch gestures (seek, volume) on the player. */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean enabled) {
        touchGestures = enabled;
        return this;
    }

    /** The video URL. */
    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /** The position (ms) playback starts from. */
    public GSYVideoOptionBuilder setSeekOnStart(int position) {
        this.position = position;
        return this;
    }

    /** The thumbnail shown until playback starts. */
    public GSYVideoOptionBuilder setThumbImageView(View thumb) {
        this.thumb = thumb;
        return this;
    }

    /** Cache the stream while playing; this stand-in keeps no cache. */
    public GSYVideoOptionBuilder setCacheWithPlay(boolean cache) {
        cacheWhilePlaying = cache;
        return this;
    }

    /** Rotate with the device; this stand-in does not rotate. */
    public GSYVideoOptionBuilder setRotateViewAuto(boolean autoRotate) {
        this.autoRotate = autoRotate;
        return this;
    }

    /** Applies the options to the player. */
    public void build(StandardGSYVideoPlayer player) {
        // Only the url, thumbnail and start position reach the player; the touch-gesture flag is
        // kept here but never passed on.
        if (player != null) {
            player.setUp(url, thumb, position);
        }
    }
}
