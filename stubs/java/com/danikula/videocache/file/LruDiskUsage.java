// Stand-in for AndroidVideoCache's LruDiskUsage (com.danikula:videocache, not served here): the
// base of the vendored count and size limits, with the one hook they implement.
package com.danikula.videocache.file;

import java.io.File;

/**
 * Trims nothing; the real class deletes least-recent files through touch.
 */
public abstract class LruDiskUsage {
    /**
     * Whether the cache may keep the file with the given totals of all cached files.
     */
    protected abstract boolean accept(File file, long totalSize, int totalCount);
}
