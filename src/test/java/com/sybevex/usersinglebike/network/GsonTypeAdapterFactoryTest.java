/*
 * Checks that a Gson built with GsonTypeAdapterFactory still reads status into Response.code when
 * state is null or reason is an object. So one oddly typed field does not break parsing of the
 * whole answer.
 */
package com.sybevex.usersinglebike.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybevex.usersinglebike.network.response.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GsonTypeAdapterFactoryTest {

    /** An answer whose state or reason is null or an object parses as well (the Gson of NetworkManager). */
    @Test
    public void aNullOrObjectStateOrReasonStillParses() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new GsonTypeAdapterFactory()).create();
        assertEquals("1000", gson.fromJson("{\"status\":\"1000\",\"state\":null}", Response.class).code);
        assertEquals("1000", gson.fromJson("{\"status\":\"1000\",\"state\":\"0\",\"reason\":{}}", Response.class).code);
    }
}
