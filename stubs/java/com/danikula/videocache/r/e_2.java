// Stand-in for AndroidVideoCache's LruDiskUsage (com.danikula:videocache, not served here): the
// base of the vendored count and size limits, with the one hook they implement.
package com.danikula.videocache.r;

import java.io.File;

public abstract class e_2 {
    /**
     * Whether the cache may keep the file with the given totals of all cached files.
     */
    protected abstract boolean a(File file, long totalSize, int totalCount);
}
