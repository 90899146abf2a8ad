// Stand-in for AndroidVideoCache's ProxyCacheUtils (com.danikula:videocache, not served here):
// only the MD5 name helper that the vendored file-name generator calls.
package com.danikula.videocache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ProxyCacheUtils {

    /**
     * MD5 of the string, as 32 lower-case hex digits.
     */
    public static String computeMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
