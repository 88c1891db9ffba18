/*
 * Fades a view in from startAlpha to full opacity over playerTime milliseconds, starting the
 * animation immediately.
 */
package com.sybevex.usersinglebike.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimUtils {

    public static void viewAnimation(View view, int playerTime, float startAlpha){
        AlphaAnimation mShowAction = new AlphaAnimation(startAlpha, 1.0f);
        mShowAction.setDuration(playerTime);
        view.startAnimation(mShowAction);
    }
}
