/*
 * Lets a Handler's callback be replaced after creation: handleMessage forwards to whichever
 * IHandler is current, and messages that arrive while none is set are dropped.
 */
package com.sybevex.usersinglebike.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that hands each message to the IHandler set last.
 */
public class UIHandler extends Handler {

    private IHandler handler;

    public UIHandler(Looper looper) {
        super(looper);
    }

    public void setHandler(IHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
