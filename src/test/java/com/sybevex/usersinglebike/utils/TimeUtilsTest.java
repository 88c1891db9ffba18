/*
 * Checks that TimeUtils.getUploadtime expresses 32 days, 2 hours and 5 minutes ago as one 30-day
 * month, 2 days, 2 hours and 5 minutes, allowing a trailing seconds part.
 */
package com.sybevex.usersinglebike.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void uploadTimeTellsTheTimePassedInUnits() {
        long ago = ((32L * 24 + 2) * 60 + 5) * 60 * 1000; // a month of 30 days, 2 days, 2 hours and 5 minutes
        String when = TimeUtils.getUploadtime(System.currentTimeMillis() - ago);
        assertTrue(when, when.matches("1月2天2小时5分钟(\\d秒)?前"));
    }
}
