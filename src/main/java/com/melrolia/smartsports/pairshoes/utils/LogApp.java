/*
 * Thin static wrappers over android.util.Log. Each one-argument overload logs under the shared
 * TAG, and each two-argument form uses the caller's tag. Verbose and error output pass through the
 * DEBUG switch, while info, warning and debug output is always written.
 */
package com.melrolia.smartsports.pairshoes.utils;

import android.util.Log;

public class LogApp {

    /**
     * Compile-time switch read only by Logv and Loge; Logi, Logw and Logd ignore it.
     */
    private static final boolean DEBUG = true;

    public static final String TAG = "SmartBracelet";
    
    public static final void Logv(String content) {
        if (DEBUG) {
            Log.v(TAG, content);
        }
    }

    public static final void Logv(String tag, String content) {
        if (DEBUG) {
            Log.v(tag, content);
        }
    }

    public static final void Loge(String content) {
        if (DEBUG) {
            Log.e(TAG, content);
        }
    }

    public static final void Loge(String tag, String content) {
        if (DEBUG) {
            Log.e(tag, content);
        }
    }

    public static final void Logi(String content) {
        Logi(TAG, content);
    }

    public static final void Logi(String tag, String content) {
        Log.i(tag, content);
    }
    
    public static final void Logw(String content) {
        Logw(TAG, content);
    }

    public static final void Logw(String tag, String content) {
        Log.w(tag, content);
    }
    
    public static final void Logd(String content) {
        Logd(TAG, content);
    }

    public static final void Logd(String tag, String content) {
        Log.d(tag, content);
    }
}
