// Stand-in for AndroidVideoCache's SourceInfo (com.danikula:videocache, not served here): the
// value type of the vendored source-info storage; no caller reads a member of it.
package com.danikula.videocache;

/**
 * Empty here; the real class holds url, length and mime.
 */
public class SourceInfo {
}
