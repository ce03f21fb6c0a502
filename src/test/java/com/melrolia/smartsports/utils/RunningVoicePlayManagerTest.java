/*
 * Robolectric tests of the running voice announcer. The first drives a whole indoor run on a
 * simulated smart shoe, from the main screen through the shoe picker to the run screen. Along the
 * way it checks that the male start, kilometre and end clips play, that the music button starts
 * and then remembers the picked app, and that the uploaded run carries the chip's figures and kept
 * slot rows. The second checks the lists of spoken numbers built for a distance and a time. The
 * helpers reach the manager's static fields by reflection, so each run reloads the clips into a
 * pool this test can watch.
 */
package com.melrolia.smartsports.utils;

import static com.melrolia.smartsports.AntaActivityTest.chip;
import static com.melrolia.smartsports.AntaActivityTest.mainScreen;
import static com.melrolia.smartsports.AntaActivityTest.next;
import static com.melrolia.smartsports.AntaActivityTest.open;
import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.text;
import static com.melrolia.smartsports.TestEnv.until;
import static com.melrolia.smartsports.indoorun.RunIndoorActivityTest.finish;
import static com.melrolia.smartsports.indoorun.RunIndoorActivityTest.publish;
import static com.melrolia.smartsports.indoorun.RunIndoorActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.indoorun.IndoorRunningResultActivity;
import com.melrolia.smartsports.indoorun.RunIndoorActivity;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.shoes.SelectShoesActivity;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShoeChip;

@RunWith(RobolectricTestRunner.class)
public class RunningVoicePlayManagerTest {

    /**
     * Reads a static field of RunningVoicePlayManager; get(null) only works for static fields, so
     * every name passed here must be one.
     */
    private static Object field(String name) throws Exception {
        Field f = RunningVoicePlayManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Sets a static field to null, dropping what the manager has cached in it.
     */
    private static void clear(String name) throws Exception {
        Field f = RunningVoicePlayManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The announcer's clips loaded into this test's sound pool (the maps are cached per process). */
    private static ShadowSoundPool voice(int type) throws Exception {
        // Waits up to 10 s for bRunFlag to read false before the cached maps are touched.
        until(() -> {
            try {
                return !(Boolean) field("bRunFlag");
            } catch (Exception e) {
                // The condition lambda cannot throw the checked reflection exceptions, so they are
                // rethrown unchecked; a null flag fails here as well when it is unboxed.
                throw new IllegalStateException(e);
            }
        }, 10000);
        // All three maps are cleared so the load below cannot reuse maps cached by an earlier test
        // in the same process.
        clear("mMaleMapVoice");
        clear("mFemaleMapVoice");
        clear("soundPoolMapVoice");
        // The voice type is stored before the load, so it decides which set of clips is loaded.
        Utils.setVoiceType(app(), type);  // as the settings screen does
        RunningVoicePlayManager.getInstance().loadVoiceResources();
        RunningVoicePlayManager.getInstance().stopRunning();
        // The load counts as done once soundPoolMapVoice is set again and bRunFlag is back to
        // false.
        until(() -> {
            try {
                return field("soundPoolMapVoice") != null && !(Boolean) field("bRunFlag");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
        // The shadow of the manager's own pool records which raw resources were played.
        return shadowOf((SoundPool) field("mSoundPool"));
    }

    /**
     * Registers one fake app that answers ACTION_MAIN with CATEGORY_APP_MUSIC, labelled with its
     * package and using pkg + ".Player" as its activity. Each call adds a row to the picker, and
     * the returned info lets the test compare the component that gets started.
     */
    private static ResolveInfo musicApp(String pkg) {
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = pkg + ".Player";
        r.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        r.activityInfo.applicationInfo.packageName = pkg;
        r.nonLocalizedLabel = pkg;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC), r);
        return r;
    }

    @Test
    public void smartShoeRunAnnouncesStartEachKmAndEndAndPicksTheMusicApp() throws Exception {
        // The server gets a smart shoe whose BTMac and Sensor are those of the installed chip.
        String me = TestEnv.signedInUser("m4@run.example", "pw123456");
        ShoeChip shoe = ShoeChip.install(app());
        TestEnv.server().addUserShoe(me, "Brand", "ANTA", "Name", "Runner", "IsSmart", "true", "BTMac", shoe.mac,
                "Sensor", shoe.sensor);
        ShadowSoundPool sounds = voice(1);
        // Index 1 of the voice type array is "Male", so voice(1) loads the male clips checked
        // below.
        assertEquals("Male", app().getResources().getStringArray(R.array.voice_type_array)[1]);
        AntaActivity main = mainScreen(shoe);
        RunningManager rm = chip.service.getRunningManager();

        main.findViewById(R.id.main_indoor_sport).performClick();
        SelectShoesActivity shoes = open(SelectShoesActivity.class);
        ListView list = shoes.findViewById(android.R.id.list);
        // Exactly one row is expected, the shoe added above, before it is picked.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        list.performItemClick(null, 0, 0);
        shoes.findViewById(R.id.toselect).performClick();
        RunIndoorActivity run = open(RunIndoorActivity.class);
        // Waits for the chip to report mode 1 and the run flag to be set, then for the male start
        // clip.
        until(() -> chip.mode == 1 && RunningManager.FLAG_RUN_STATUS, 15000);
        until(() -> sounds.wasResourcePlayed(R.raw.male_paobuzhong), 15000);

        // the music button lists the music apps; the one picked is kept and started
        musicApp("org.example.tunes");
        ResolveInfo radio = musicApp("org.example.radio");
        run.findViewById(R.id.music_button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Both registered apps are listed; item 1 is the second one, radio, as the next assertion
        // shows.
        assertEquals(2, picker.getListView().getAdapter().getCount());
        picker.getListView().performItemClick(null, 1, 1);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(radio.activityInfo.packageName, radio.activityInfo.name), started.getComponent());
        // No dialog comes the second time: the kept app is started again with the same component.
        run.findViewById(R.id.music_button).performClick();
        assertEquals(started.getComponent(), shadowOf(app()).getNextStartedActivity().getComponent());

        // Only clips played from here on count for the kilometre checks.
        sounds.clearPlayed();
        chip.walk(1300);  // 1.04 km at 0.8 m a step
        until(() -> text(run, R.id.run_miles_value).equals("1.04"), 15000);
        // The male kilometre clips play and the female one does not, so the chosen voice type
        // holds.
        until(() -> sounds.wasResourcePlayed(R.raw.male_nipaole) && sounds.wasResourcePlayed(R.raw.male_gongli), 15000);
        assertFalse(sounds.wasResourcePlayed(R.raw.female_nipaole));
        // A one-element array lets the lambda keep a running total of steps: 1300 so far, plus 5
        // each time runUntil calls back. That total must come back as ChipSteps.
        int[] steps = {1300};
        runUntil(61, () -> {
            steps[0] += 5;
            chip.walk(5);
        });

        assertFalse(finish(run));
        Intent toResult = next(IndoorRunningResultActivity.class);
        chip.disconnect();  // the result screen connects again before it syncs the chip
        until(() -> !chip.service.isBTConnected(), 15000);
        IndoorRunningResultActivity result = Robolectric.buildActivity(IndoorRunningResultActivity.class, toResult)
                .setup().get();
        until(() -> sounds.wasResourcePlayed(R.raw.male_paobuwancheng), 20000);
        assertTrue(RunningManager.IS_WEARING_SMART_SHOES);
        String distance = text(result, R.id.running_result_distance_textview);
        // The upload must say smart, carry the shown distance within 0.001, carry every step sent
        // to the chip, and name the running manager's current shoe.
        JsonObject up = publish(result, me);
        assertTrue(up.get("IsSmart").getAsBoolean());
        assertEquals(Float.parseFloat(distance), up.get("ChipDistance").getAsFloat(), 0.001);
        assertEquals(steps[0], up.get("ChipSteps").getAsInt());
        assertEquals(rm.getCurrentShoesId(), up.get("UserShoeId").getAsString());
        // try-with-resources closes the cursor even when the assertion fails.
        try (android.database.Cursor slots = app().getContentResolver().query(
                com.melrolia.smartsports.provider.SportsProviderContract.URI_SLOT, null, null, null, null)) {
            assertTrue(slots.getCount() > 0);  // the sync after the run kept the chip's minutes as slot rows
        }
    }

    /** The end distance is spoken as the result screen shows it, and a whole hour as one hour. */
    @Test
    public void endDistanceAndWholeHourAreSpokenAsShown() {
        RunningVoicePlayManager voice = RunningVoicePlayManager.getInstance();
        List<Integer> said = new ArrayList<>();
        // 3.1 gives 3, the point code 11 and then 1; no trailing 0 is spoken for the "3.10" shown.
        voice.generateFloatNumber(3.1f, said);  // "3.10" on the result screen
        assertEquals(Arrays.asList(3, 11, 1), said);  // 3, point, 1
        said.clear();
        // 3600 s is spoken as 1 and the hour code 26, without zero minutes or seconds.
        voice.generateTime(3600, said);
        assertEquals(Arrays.asList(1, 26), said);  // 1, hour
    }
}
