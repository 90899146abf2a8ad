// Stand-in for AndroidVideoCache's SourceInfoStorage (com.danikula:videocache, not served here).
package com.danikula.videocache.t;

import com.danikula.videocache.p;

public interface c_2 {
    p get(String url);

    void a(String url, p sourceInfo);

    void release();
}
