package com.axhive.utils;

/**
 * Stand-in for the axhive string utilities.
 */
public class StringUtils {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
