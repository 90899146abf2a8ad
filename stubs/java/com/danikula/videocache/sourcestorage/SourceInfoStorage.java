// Stand-in for AndroidVideoCache's SourceInfoStorage (com.danikula:videocache, not served here).
package com.danikula.videocache.sourcestorage;

import com.danikula.videocache.SourceInfo;

public interface SourceInfoStorage {
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
