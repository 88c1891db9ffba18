/*
 * Parses a double leniently: null, blank or non-numeric text all fall into the catch and give 0.
 */
package com.sybevex.usersinglebike.utils;

public class StringUtils {

    /**
     * The number a text holds, or 0 when it holds none.
     */
    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0d;
        }
    }
}
