package com.melrolia.smartsports.coachs.provider;

import android.os.Handler;
import android.os.Looper;

/**
 * The provider's handler on the main thread (the provider may be created before any looper of
 * its own thread exists).
 */
public class CoachHandler extends Handler {

    public CoachHandler(CoachProvider provider) {
        super(Looper.getMainLooper());
    }
}
