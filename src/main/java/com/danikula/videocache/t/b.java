package com.danikula.videocache.t;

import com.danikula.videocache.p;

// Stub that stores nothing and always misses.
public class b implements c_2 {

    @Override
    public p get(String key) {
        // Always a miss, so callers always receive null here.
        return null;
    }

    @Override
    public void a(String key, p value) {
    }

    @Override
    public void release() {

    }
}
