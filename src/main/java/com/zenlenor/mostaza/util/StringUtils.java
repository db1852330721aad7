package com.zenlenor.mostaza.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class StringUtils {
    private static final int MAX_LENGTH = 21;

    /**
     * Like the screen titles: a name longer than 21 characters becomes its first 18 plus "...".
     */
    public static String truncateName(String name) {
        if (name == null || name.length() <= MAX_LENGTH) {
            return name;
        }
        return name.substring(0, MAX_LENGTH - 3) + "...";
    }

    /**
     * What login_credentials keeps under "password": a one-way hash of the password, salted with the email,
     * never the password itself.
     */
    public static String hashPassword(String email, String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), email.getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
