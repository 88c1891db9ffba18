/*
 * Parses a string to float, returning 0.0 for null, empty or unparseable input instead of
 * throwing.
 */
package com.sybevex.usersinglebike.utils;

import android.text.TextUtils;

public class FloatUtils {

    public static float parse(String numString) {
        float result = 0.0f;
        if (!TextUtils.isEmpty(numString)) {
            try {
                result = Float.parseFloat(numString);
            }
            catch (Exception e) {
                /* ignore */
            }
        }
        return result;
    }
}
