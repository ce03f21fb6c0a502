/*
 * Robolectric test that opens general settings from the drawer, changes each setting, and checks
 * the value where its readers look for it. The readers are DataManager's run/walk speed,
 * Utils.getVoiceType, and two switch keys in preferences. List settings go through choose, which
 * runs the picker screen and hands its result back. The BLE service is bound by hand before the
 * main screen is built.
 */
package com.melrolia.smartsports.generalsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.runcore.DataManager;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** C3: each general setting is stored where the code that uses it reads it. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    /** Picks a row of the list screen that a settings row opens and hands the result back. */
    static void choose(GeneralSettingsActivity settings, int row, int index) {
        settings.findViewById(row).performClick();
        Intent list = shadowOf(settings).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(SettingsItemListPrefrenceActivity.class, list).setup().get();
        ListView items = (ListView) picker.findViewById(R.id.content_list);
        items.performItemClick(null, index, index);
        // Delivers the picker's result code and intent to the settings screen for the original
        // request intent, as onActivityResult would receive them.
        shadowOf(settings).receiveResult(list, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void settingsFromTheDrawerReachTheirReaders() {
        Application app = (Application) TestEnv.app();
        TestEnv.signedInUser("coach-settings@example.com", "secret1");
        // The real BLEService binder is registered for bindService, so the main screen has a
        // service to bind during setup.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                Robolectric.buildService(BLEService.class).create().get().onBind(null));
        AntaActivity main = Robolectric.buildActivity(AntaActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_general_settings, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GeneralSettingsActivity.class.getName(), open.getComponent().getClassName());
        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class, open).setup().get();

        choose(settings, R.id.running_speed, 3);
        // A freshly built DataManager reads the stored speed; mRunWalkValue is private, so it is
        // read by reflection and compared with the array entry, which adds " km/h".
        int runWalk = ReflectionHelpers.<Integer>getField(new DataManager(app), "mRunWalkValue");
        assertEquals(app.getResources().getStringArray(R.array.running_speed_value_array)[3], runWalk + " km/h");

        choose(settings, R.id.voice_type_preference, 1);
        assertEquals("Male", app.getResources().getStringArray(R.array.voice_type_array)[Utils.getVoiceType(app)]);
        assertEquals(1, Utils.getVoiceType(app)); // RunningVoicePlayManager: type 1 loads the male_ clips

        settings.findViewById(R.id.running_timer).performClick();
        // A click on the timer row writes key_runing_time as false; the default true shows it was
        // stored and is not merely absent.
        assertFalse(Utils.getSharedPreferenceValue(app, "key_runing_time", true));
        settings.findViewById(R.id.voice_switch_preference).performClick();
        assertFalse(Utils.getSharedPreferenceBooleanValue(app, "key_voice_switch", true));
    }
}
