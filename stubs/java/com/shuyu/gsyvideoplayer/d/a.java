// Stand-in for GSYVideoPlayer's option builder (com.shuyu:GSYVideoPlayer, not served here), under
// the one-letter names the app calls: it collects the options and applies them to a player.
package com.shuyu.gsyvideoplayer.d;

import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class a {

    private String url;
    private View thumb;
    private int position;
    private boolean touchGestures = true;
    private boolean cacheWhilePlaying;
    private boolean autoRotate = true;

    /** Touch gestures (seek, volume) on the player. */
    public a b(boolean enabled) {
        touchGestures = enabled;
        return this;
    }

    /** The video URL. */
    public a a(String url) {
        this.url = url;
        return this;
    }

    /** The position (ms) playback starts from. */
    public a a(int position) {
        this.position = position;
        return this;
    }

    /** The thumbnail shown until playback starts. */
    public a a(View thumb) {
        this.thumb = thumb;
        return this;
    }

    /** Cache the stream while playing; this stand-in keeps no cache. */
    public a a(boolean cache) {
        cacheWhilePlaying = cache;
        return this;
    }

    /** Rotate with the device; this stand-in does not rotate. */
    public a c(boolean autoRotate) {
        this.autoRotate = autoRotate;
        return this;
    }

    /** Applies the options to the player. */
    public void a(StandardGSYVideoPlayer player) {
        if (player != null) {
            player.setUp(url, thumb, position);
        }
    }
}
