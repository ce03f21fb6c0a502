/*
 * Runnable that calls loadSavedCoach on the editor, passing the editor itself as the argument.
 */
package com.melrolia.smartsports.coachs;

public class UserLoaderTask implements Runnable {
    private final CoachEditorActivity activity;

    public UserLoaderTask(CoachEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadSavedCoach(activity);
    }
}
