// Stand-in for AndroidVideoCache's FileNameGenerator (com.danikula:videocache, not served here).
package com.danikula.videocache.file;

public interface FileNameGenerator {
    /**
     * The cache file name for a url.
     */
    String generate(String url);
}
