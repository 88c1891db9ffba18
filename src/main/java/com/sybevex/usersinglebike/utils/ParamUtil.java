/*
 * Serializes the map with a new Gson each call, so entries become JSON string members in the map's
 * iteration order.
 */
package com.sybevex.usersinglebike.utils;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Writes a request's parameters as the single requestStr field the server reads: a JSON object of the values.
 */
public class ParamUtil {

    public static String dencryptParams(Map<String, String> params) {
        return new Gson().toJson(params);
    }
}
