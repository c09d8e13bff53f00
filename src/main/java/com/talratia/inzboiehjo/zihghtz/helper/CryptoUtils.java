package com.talratia.inzboiehjo.zihghtz.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for the login: the SMS service's CheckSum and the password the backend stores.
 */
public class CryptoUtils {

    /** The SMS service's CheckSum: lowercase hex SHA-1 of appSecret + nonce + curTime. */
    public static String getCheckSum(String appSecret, String nonce, String curTime) {
        return hex("SHA-1", appSecret + nonce + curTime);
    }

    /** The password as it is sent and stored: lowercase hex SHA-256, the same for the same password. */
    public static String encrypt(String password) {
        return hex("SHA-256", password);
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
