package com.melrolia.smartsports.service.firmware;

import android.content.Context;

import com.melrolia.smartsports.service.ota.OTAManager;

/**
 * Tells whether the chip already runs the newest cached firmware.
 */
public class ChipVersionChecker {

    public static boolean isLatestVersion(Context context, String chipVersion) {
        return OTAManager.checkVersionNewest(context, chipVersion);
    }
}
