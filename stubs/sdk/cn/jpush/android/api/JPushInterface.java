// Stand-in for the JPush SDK's JPushInterface: records the device's push alias. There is no
// push server here; a push reaches the app as the ACTION_MESSAGE_RECEIVED broadcast.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** The broadcast action of a custom message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** The extra holding a custom message's text. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static volatile String alias;

    private JPushInterface() {
    }

    /** Records the alias ("" clears it) and reports success to the callback, if any. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            // The callback runs at once with code 0. The JPush SDK answers asynchronously after
            // its server replies.
            callback.gotResult(0, alias, null);
        }
    }

    /** The alias last set, or null when none was set. */
    public static String getAlias() {
        return alias;
    }
}
