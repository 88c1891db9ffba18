/*
 * Exposes the app's push-message permission name as a compile-time string constant nested in a
 * permission class.
 */
package com.sybevex.usersinglebike;

public final class Manifest
{
    public static final class permission
    {
        //AndroidManifest文件中设置接收Push的权限
        public static final String JPUSH_MESSAGE = "com.sybevex.usersinglebike.permission.JPUSH_MESSAGE";
    }
}
