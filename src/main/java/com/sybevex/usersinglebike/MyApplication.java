/*
 * Keeps the running Application in a static field and sets up Logger once at process start;
 * instance() returns null until onCreate has run.
 */
package com.sybevex.usersinglebike;

import android.app.Application;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.config.Config;

/**
 * The application: keeps its single instance for code without a Context and turns logging on in debug builds.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Both checks must pass: with LOG_MODE off nothing is logged, whatever the
                // priority.
                return Config.LogConfig.LOG_MODE && priority >= Config.LogConfig.LOG_LEVEL;
            }
        });
    }
}
