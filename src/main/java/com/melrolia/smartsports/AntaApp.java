package com.melrolia.smartsports;

import android.app.Application;
import android.content.Context;

import com.melrolia.smartsports.utils.RunningVoicePlayManager;

/**
 * The application: keeps the application context for the classes that have none of their own.
 */
public class AntaApp extends Application {

    private static Context sAppctx;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppctx = getApplicationContext();
        RunningVoicePlayManager.initialize(this);
    }

    public static Context getAppctx() {
        return sAppctx;
    }
}
