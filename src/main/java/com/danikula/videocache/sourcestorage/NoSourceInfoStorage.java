/*
 * Satisfies SourceInfoStorage without holding any state: put discards its key and value, release
 * has nothing to free, and get answers alike for every key.
 */
package com.danikula.videocache.sourcestorage;

import com.danikula.videocache.SourceInfo;

// Stub that stores nothing and always misses.
public class NoSourceInfoStorage implements SourceInfoStorage {

    @Override
    public SourceInfo get(String key) {
        // Always a miss, so callers always receive null here.
        return null;
    }

    @Override
    public void put(String key, SourceInfo value) {
    }

    @Override
    public void release() {

    }
}
