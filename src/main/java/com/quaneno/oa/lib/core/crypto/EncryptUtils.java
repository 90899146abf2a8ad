/*
 * Encrypts bytes under an RSA public key given as DER-encoded X.509 SubjectPublicKeyInfo, using
 * PKCS#1 v1.5 padding. Separately, it renders any byte array as upper-case hex; the two methods
 * share no state.
 */
package com.quaneno.oa.lib.core.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key (an X.509 SubjectPublicKeyInfo), and the hex form
 * in which the result is sent.
 */
public final class EncryptUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private EncryptUtils() {
    }

    public static byte[] encryptWithPublicKey(byte[] data, byte[] publicKey) throws Exception {
        // A key whose encoding can't be parsed throws InvalidKeySpecException, which leaves
        // through the throws Exception clause.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // With PKCS#1 padding the data may be at most the key size in bytes minus 11, for example
        // 245 bytes for a 2048-bit key, or doFinal throws. The output is as long as the key, e.g.
        // 256 bytes.
        return cipher.doFinal(data);
    }

    /**
     * Upper-case hex, two digits a byte.
     */
    public static String bcdToStr(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Example: byte 0x0A gives "0A" and byte -1 gives "FF". The mask keeps a negative byte
            // from producing extra digits.
            hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return hex.toString();
    }
}
