/*
 * Declares one method, handleMessage, for code that receives Android Message objects.
 */
package com.sybevex.usersinglebike.utils;

import android.os.Message;

public interface IHandler {

    public void handleMessage(Message msg);
}
