/*
 * Turns any string into a 32-character lower-case hex key by hashing its UTF-8 bytes with MD5. The
 * three other public methods return exactly what hash returns.
 */
package com.quaneno.oa.lib.core.cache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache keys: the lower-case hex MD5 of a string, so any URL or name maps to a safe file name.
 */
public final class CacheKeyUtils {

    private CacheKeyUtils() {
    }

    public static String hash(String value) {
        try {
            // String.valueOf turns null into the text "null", so a null value gets the same key as
            // that string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. Masking with 0xF removes the
                // sign extension, so byte -1 (0xFF) yields "ff".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the key becomes the decimal String hashCode, which can be negative and
            // is shorter than 32 characters.
            return String.valueOf(String.valueOf(value).hashCode());
        }
    }

    public static String getCacheKey(String value) {
        return hash(value);
    }

    public static String keyOf(String value) {
        return hash(value);
    }

    public static String generateKey(String value) {
        return hash(value);
    }
}
