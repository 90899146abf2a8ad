package com.danikula.videocache.r;

import java.io.File;

/**
 * Accepts files while the total file count does not exceed the given maximum.
 */
public class g_2 extends e_2 {

    private final int b;

    public g_2(int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Max count must be positive number!");
        }
        this.b = maxCount;
    }

    @Override
    protected boolean a(File file, long totalSize, int totalCount) {
        // Inclusive: a count equal to the maximum is still accepted. Zero and negative limits are
        // rejected above.
        return totalCount <= b;
    }
}
