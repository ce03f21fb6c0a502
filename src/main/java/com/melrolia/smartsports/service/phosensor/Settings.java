/*
 * Preference screen activity whose creation does only the default setup.
 */
package com.melrolia.smartsports.service.phosensor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }
}
