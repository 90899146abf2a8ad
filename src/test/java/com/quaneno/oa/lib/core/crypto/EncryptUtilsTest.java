/*
 * Checks two things: a ciphertext from EncryptUtils.encryptWithPublicKey, given the encoded form
 * of an RSA public key, opens with the matching private key in a standard RSA/ECB/PKCS1Padding
 * cipher, and bcdToStr writes bytes as upper-case hex.
 */
package com.quaneno.oa.lib.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

public class EncryptUtilsTest {

    @Test
    public void theCipherTextDecryptsWithTheMatchingPrivateKeyAndIsSentAsHex() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        byte[] secret = "pässword-123".getBytes(StandardCharsets.UTF_8);

        byte[] encrypted = EncryptUtils.encryptWithPublicKey(secret, pair.getPublic().getEncoded());
        String hex = EncryptUtils.bcdToStr(encrypted);

        // A 1024-bit key gives a 128-byte ciphertext, so at two hex digits per byte the string has
        // 256 characters.
        assertEquals(256, hex.length());
        assertTrue(hex.matches("[0-9A-F]+"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(secret, cipher.doFinal(encrypted));
        // Each byte keeps two digits: 0 gives 00, 0x0A gives 0A, and the negative byte 0xFF gives
        // FF.
        assertEquals("00FF0A", EncryptUtils.bcdToStr(new byte[]{0, (byte) 0xFF, 0x0A}));
    }
}
