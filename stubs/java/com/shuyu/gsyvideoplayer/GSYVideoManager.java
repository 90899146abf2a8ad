// Stand-in for GSYVideoPlayer's video manager (com.shuyu:GSYVideoPlayer, not served here):
// it releases every player made.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {

    private static final List<WeakReference<StandardGSYVideoPlayer>> PLAYERS = new ArrayList<>();

    /**
     * This is not a GSYVideoPlayer call: each stub player registers itself here when it is
     * created.
     */
    public static synchronized void register(StandardGSYVideoPlayer player) {
        PLAYERS.add(new WeakReference<>(player));
    }

    /** Releases all players. */
    public static synchronized void releaseAllVideos() {
        for (WeakReference<StandardGSYVideoPlayer> ref : PLAYERS) {
            StandardGSYVideoPlayer player = ref.get();
            if (player != null) {
                player.release();
            }
        }
        PLAYERS.clear();
    }
}
