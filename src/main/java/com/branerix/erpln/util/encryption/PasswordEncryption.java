package com.branerix.erpln.util.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * One-way encoding of passwords for configuration files.
 */
public class PasswordEncryption {

    /**
     * The SHA-256 digest of the password's UTF-8 bytes, in Base64.
     */
    public static String getEncryptionPassword(String password) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }
}
