/*
 * Toast helpers for the map screens that delegate to ToastUtils; showerror places rCode into the
 * error_code string resource as its format argument.
 */
package com.sybevex.usersinglebike.utils.map;

import android.content.Context;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.utils.ToastUtils;

/**
 * Toasts of the map screens; showerror tells a map service's error code.
 */
public class ToastUtil {

    public static void show(Context context, String info) {
        ToastUtils.show(context, info);
    }

    public static void show(Context context, int resId) {
        ToastUtils.show(context, resId);
    }

    public static void showerror(Context context, int rCode) {
        ToastUtils.show(context, context.getString(R.string.error_code, rCode));
    }
}
