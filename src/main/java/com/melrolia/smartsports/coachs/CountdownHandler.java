/*
 * Bound to the main looper whatever thread builds it, so worker code such as SyncRunnable can post
 * progress and results that touch dialogs and the activity. Message 1 carries the progress text as
 * a String, and 3 carries the error text. Both 2 and 3 close the progress dialog before finishing
 * or toasting.
 */
package com.melrolia.smartsports.coachs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Progress of SyncRunnable: 1 shows the progress text, 2 done (closes the screen), 3 failed with
 * an error text.
 */
public class CountdownHandler extends Handler {
    private final CoachLesson_CountDownDialog activity;

    public CountdownHandler(CoachLesson_CountDownDialog activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value falls through and is ignored.
        switch (msg.what) {
            case 1:
                activity.showProgress((String) msg.obj);
                break;
            case 2:
                activity.dismissProgress();
                activity.finish();
                break;
            case 3:
                activity.dismissProgress();
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
