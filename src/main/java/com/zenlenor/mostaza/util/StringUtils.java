package com.zenlenor.mostaza.util;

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
}
