/*
 * Limits an LruDiskUsage by total size: accept reads only the total size it is given and ignores
 * the count and the file itself, so with maxSize 1000 a total of 1000 passes and 1001 does not.
 */
package com.danikula.videocache.file;

import java.io.File;

/**
 * Accepts files while the total size of all files does not exceed the given maximum.
 */
public class TotalSizeLruDiskUsage extends LruDiskUsage {

    private final long maxSize;

    public TotalSizeLruDiskUsage(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean accept(File file, long totalSize, int totalCount) {
        // Inclusive: a size equal to the maximum is still accepted. Zero and negative limits are
        // rejected above.
        return totalSize <= maxSize;
    }
}
