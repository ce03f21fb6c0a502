/*
 * OutdoorClickListener with sport type 2 instead of 1, which is passed to openSelectShoes.
 */
package com.melrolia.smartsports.coachs;

import android.app.Dialog;

public class IndoorClickListener extends OutdoorClickListener {
    public IndoorClickListener(CoachCalenderActivity activity, Dialog dialog) {
        super(activity, dialog, 2);
    }
}
