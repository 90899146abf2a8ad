/*
 * Limits an LruDiskUsage by number of files: accept reads only the total count it is given and
 * ignores the size and the file itself, so with maxCount 10 ten files pass and eleven do not.
 */
package com.danikula.videocache.file;

import java.io.File;

/**
 * Accepts files while the total file count does not exceed the given maximum.
 */
public class TotalCountLruDiskUsage extends LruDiskUsage {

    private final int maxCount;

    public TotalCountLruDiskUsage(int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Max count must be positive number!");
        }
        this.maxCount = maxCount;
    }

    @Override
    protected boolean accept(File file, long totalSize, int totalCount) {
        // Inclusive: a count equal to the maximum is still accepted. Zero and negative limits are
        // rejected above.
        return totalCount <= maxCount;
    }
}
