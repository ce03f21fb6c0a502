/*
 * Passes false for startsToday, so a click clears the editor flag and shows the end label.
 */
package com.melrolia.smartsports.coachs;

import android.app.AlertDialog;

public class EndModeClickListener extends StartModeClickListener {
    public EndModeClickListener(CoachEditorActivity activity, AlertDialog dialog) {
        super(activity, dialog, false);
    }
}
