// Stand-in for AndroidVideoCache's FileNameGenerator (com.danikula:videocache, not served here).
package com.danikula.videocache.r;

public interface c_2 {
    /**
     * The cache file name for a url.
     */
    String a(String url);
}
