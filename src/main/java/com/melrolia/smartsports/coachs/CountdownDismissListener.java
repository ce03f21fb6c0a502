/*
 * Adds nothing to RunDialogDismissListener: any dismissal it hears finishes the host.
 */
package com.melrolia.smartsports.coachs;

public class CountdownDismissListener extends RunDialogDismissListener {
    public CountdownDismissListener(CoachLesson_CountDownDialog activity) {
        super(activity);
    }
}
