/*
 * Worker-thread job that picks a request method of CoachCalenderActivity by its action name.
 */
package com.melrolia.smartsports.coachs;

import android.util.Log;

/**
 * Runs a named cloud request of the calendar: "quitCoach" deletes the plan.
 */
public class BackgroundRequestTask implements Runnable {
    private final CoachCalenderActivity activity;
    private final String actionName;

    public BackgroundRequestTask(CoachCalenderActivity activity, String actionName) {
        this.activity = activity;
        this.actionName = actionName;
    }

    @Override
    public void run() {
        // coachInfo.coachId is read when the task runs, not when it is built; any other name is
        // only logged.
        if ("quitCoach".equals(actionName)) {
            activity.quitCoach(activity.coachInfo.coachId);
        } else {
            Log.w("BackgroundRequestTask", "unknown request " + actionName);
        }
    }
}
