// Stand-in for com.forlong401.log.transaction.log.manager.LogManager of an outside logging library: one shared
// manager that writes each line to android.util.Log at the given priority.
package com.forlong401.log.transaction.log.manager;

import android.content.Context;
import android.util.Log;

public class LogManager {
    private static LogManager manager;

    private LogManager() {
    }

    public static synchronized LogManager getManager(Context context) {
        if (manager == null) {
            manager = new LogManager();
        }
        return manager;
    }

    /** level is an android.util.Log priority, e.g. Log.DEBUG. */
    public void log(String tag, String msg, int level) {
        Log.println(level, tag, msg);
    }
}
