/*
 * Encrypts a byte array with AES under a key given as a string.
 */
package com.game.component.third.net.rsautils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AESUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AESUtils() {
    }

    /**
     * AES with the UTF-8 bytes of key (16, 24 or 32 bytes) and PKCS5 padding.
     */
    public static byte[] encrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key size is counted in UTF-8 bytes, so a non-ASCII character adds more than one
        // byte; other sizes make init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }
}
