package com.danikula.videocache.r;

import java.io.File;

/**
 * Accepts files while the total size of all files does not exceed the given maximum.
 */
public class h extends e_2 {

    private final long b;

    public h(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.b = maxSize;
    }

    @Override
    protected boolean a(File file, long totalSize, int totalCount) {
        // Inclusive: a size equal to the maximum is still accepted. Zero and negative limits are
        // rejected above.
        return totalSize <= b;
    }
}
