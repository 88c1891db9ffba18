/*
 * Launches Activities from one place. Each public overload builds an Intent and passes it to
 * start, which chooses between startActivityForResult and startActivity; the goNext variants can
 * then finish the calling screen.
 */
package com.sybevex.usersinglebike.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opens screens. A bundle under an empty key becomes the intent's extras; under a key it is one extra. A positive request
 * code starts the screen for a result.
 */
public class SkipActivityUtils {

    public static void invokeActivity(Context context, Class<?> cls, String key, Bundle paras, int requestCode) {
        start(context, bundleIntent(context, cls, key, paras), requestCode);
    }

    public static void invokeActivity(Context context, Class<?> cls, String key, int value, int requestCode) {
        start(context, new Intent(context, cls).putExtra(key, value), requestCode);
    }

    public static void goNext(Context context, Class<?> cls, String key, Bundle paras, boolean isFinish) {
        // Request code 0 means goNext never waits for a result, and start runs before finish, so
        // the new screen is launched while the caller is still alive.
        start(context, bundleIntent(context, cls, key, paras), 0);
        finish(context, isFinish);
    }

    public static void goNext(Context context, Class<?> cls, boolean isFinish) {
        start(context, new Intent(context, cls), 0);
        finish(context, isFinish);
    }

    private static Intent bundleIntent(Context context, Class<?> cls, String key, Bundle paras) {
        Intent intent = new Intent(context, cls);
        if (paras != null) {
            if (TextUtils.isEmpty(key)) {
                intent.putExtras(paras);
            } else {
                intent.putExtra(key, paras);
            }
        }
        return intent;
    }

    private static void start(Context context, Intent intent, int requestCode) {
        // A result is requested only when the context is an Activity and the code is positive;
        // with a non-Activity context, a positive code just starts the screen.
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting an Activity from a non-Activity context, such as the Application, requires
            // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private static void finish(Context context, boolean isFinish) {
        if (isFinish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
