/*
 * A broadcast receiver that narrows the push SDK's broadcasts down to custom messages and
 * republishes their text on the default EventBus, so subscribers never handle the Intent
 * themselves.
 */
package com.sybevex.usersinglebike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.event.ReturnBikeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the push service's custom messages and hands them on as ReturnBikeEvent (the map shows ride mode or the
 * return dialog from it).
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action is ignored rather than throwing; the
        // message extra may still be null, and it is posted unchanged.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            Logger.d(message);
            EventBus.getDefault().post(new ReturnBikeEvent(message));
        }
    }
}
