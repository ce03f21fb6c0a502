/*
 * Checks the main screen against local run history, location and shoe-chip state, and checks that
 * each drawer item starts its screen. mainScreen resets the run state held in RunningManager's
 * static fields, grants location with both providers on, and goes through FirstActivity. next then
 * collects the AntaActivity that FirstActivity starts. run inserts rows straight through the
 * content provider, so a test fixes the totals before the screen loads them. The waits advance the
 * main looper, because loaders, geocoding and the chip link finish off the test thread.
 */
package com.melrolia.smartsports;

import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.idleUntil;
import static com.melrolia.smartsports.TestEnv.text;
import static com.melrolia.smartsports.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;

import com.baidu.mapapi.utils.GeoSupport;
import com.melrolia.smartsports.generalsettings.GeneralSettingsActivity;
import com.melrolia.smartsports.login.FirstActivity;
import com.melrolia.smartsports.login.UpdateProfileActivity;
import com.melrolia.smartsports.pairshoes.PairShoesActivity;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.melrolia.smartsports.runhistory.HistoryMainActivity;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.shoes.MyShoesActivity;
import com.melrolia.smartsports.systemsetting.TestSettingActivity;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Locale;

import standin.ShoeChip;

@RunWith(RobolectricTestRunner.class)
public class AntaActivityTest {
    /** The shoe chip in range; it also makes the app's bindService hand out the BLE service. */
    public static ShoeChip chip;

    /** The main screen as the launcher reaches it for the signed-in user, with no run left from another test. */
    public static AntaActivity mainScreen() {
        // Installs a new chip for each call, so no connection from an earlier test carries over.
        return mainScreen(ShoeChip.install(app()));
    }

    public static AntaActivity mainScreen(ShoeChip installed) {
        // Both fields are static and outlive a test in the same JVM, so a run flagged by an
        // earlier test would otherwise change what the main screen shows.
        RunningManager.FLAG_RUN_STATUS = false;
        RunningManager.NOW_RUN_TYPE = RunningManager.RunType.NONE;
        chip = installed;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The launcher path: FirstActivity decides where to go and starts AntaActivity, which open
        // then picks up from the started-activity queue.
        Robolectric.buildActivity(FirstActivity.class).setup();
        return open(AntaActivity.class);
    }

    /** The next activity the app starts with this class (others started meanwhile are passed by). */
    public static Intent next(Class<?> cls) {
        // A one-element array lets the lambda hand its result out.
        Intent[] got = new Intent[1];
        until(() -> {
            // Every poll empties the whole queue and drops intents for other classes. If several
            // match, the last one is kept.
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) got[0] = i;
            }
            return got[0] != null;
        }, 10000);
        return got[0];
    }

    public static <T extends Activity> T open(Class<T> cls) {
        // TestEnv.open checks the class name again and runs the full create/start/resume setup.
        return TestEnv.open(cls, next(cls));
    }

    private static void run(String user, int smart, float km, float kcal, int sec) {
        ContentValues v = new ContentValues();
        v.put(RunHistoryTable.COLUMN_USER_ID, user);
        v.put(RunHistoryTable.COLUMN_IS_SMART, smart);
        v.put(smart == 1 ? RunHistoryTable.COLUMN_CHIP_DISTENCE : RunHistoryTable.COLUMN_PHONE_DISTENCE, km);
        v.put(smart == 1 ? RunHistoryTable.COLUMN_CHIP_CAL : RunHistoryTable.COLUMN_PHONE_CAL, kcal);
        v.put(RunHistoryTable.COLUMN_RUNING_TIME, sec);
        // The start is set that many seconds before now. The long literal keeps the multiply in
        // long arithmetic.
        v.put(RunHistoryTable.COLUMN_START_TIME_INTENAL, System.currentTimeMillis() - sec * 1000L);
        app().getContentResolver().insert(SportsProviderContract.URI_RUNHISTORY, v);
    }

    /** A rotation builds the main screen again on the loader's kept cursor, and the totals show again. */
    @Test
    public void mainScreenShowsItsTotalsAgainAfterARotation() {
        String me = TestEnv.signedInUser("m3@run.example", "pw123456");
        run(me, 0, 2.5f, 150.25f, 900);
        // The screen is built again from the intent mainScreen used, so the test holds a
        // controller that can recreate it.
        ActivityController<AntaActivity> main = Robolectric.buildActivity(AntaActivity.class, mainScreen().getIntent()).setup();
        idleUntil(() -> text(main.get(), R.id.main_total_times).equals("1"), 15000);
        // recreate destroys the activity and builds a new one, and main.get() then returns the new
        // instance. The totals must appear again from the loader without another insert.
        main.recreate();
        idleUntil(() -> text(main.get(), R.id.main_total_times).equals("1"), 15000);
    }

    @Test
    public void mainScreenShowsTotalsCityAndStatesAndOpensEachDrawerItem() {
        String me = TestEnv.signedInUser("m1@run.example", "pw123456");
        run(me, 0, 2.5f, 150.25f, 900);
        // A smart row, so its distance and calories go to the chip columns. The totals must
        // therefore add phone and chip columns together.
        run(me, 1, 1.25f, 80.5f, 700);
        // Belongs to another user. If the screen counted it, the count would be 3 and the distance
        // 12.75.
        run("someone else", 0, 9f, 500f, 3000);
        Address city = new Address(Locale.CHINA);
        city.setLocality("Hangzhou");
        GeoSupport.remember(app());
        // Every reverse lookup now returns this one address, whatever location is passed.
        shadowOf(GeoSupport.geocoder()).setFromLocation(Collections.singletonList(city));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        AntaActivity main = mainScreen();
        // Only this user's two rows count. Distance is 2.5 + 1.25 = 3.75 and calories are 150.25 +
        // 80.5 = 230.75.
        idleUntil(() -> text(main, R.id.main_total_times).equals("2"), 15000);
        assertEquals("3.75", text(main, R.id.main_total_length));
        assertEquals("230.75", text(main, R.id.main_total_consume));
        // Running time is 900 + 700 = 1600 s, shown as 26 min 40 s.
        assertEquals("26:40", text(main, R.id.main_total_time));
        idleUntil(() -> text(main, R.id.main_user_location).equals("Hangzhou"), 15000);
        assertTrue(main.findViewById(R.id.gps_Btn).isActivated());
        ImageView shoe = main.findViewById(R.id.chip_Btn);
        assertEquals(R.drawable.icon_smart_off, shadowOf(shoe.getDrawable()).getCreatedFromResId());
        // Connecting the chip's service is what flips the shoe icon. until advances the looper
        // clock because the link's work is delayed.
        chip.service.connect(chip.mac);
        until(() -> shadowOf(shoe.getDrawable()).getCreatedFromResId() == R.drawable.icon_smart_on, 15000);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Turning the providers off does nothing on screen until this broadcast. The location line
        // then falls back to the hint text.
        main.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idleUntil(() -> !main.findViewById(R.id.gps_Btn).isActivated(), 15000);
        assertEquals(main.getString(R.string.main_open_gps_hint), text(main, R.id.main_user_location));

        NavigationView nav = main.findViewById(R.id.nav_view);
        Object[][] items = {{R.id.nav_user_info, UpdateProfileActivity.class}, {R.id.nav_my_shoes, MyShoesActivity.class},
                {R.id.nav_history_record, HistoryMainActivity.class}, {R.id.nav_connect_shoes, PairShoesActivity.class},
                {R.id.nav_general_settings, GeneralSettingsActivity.class},
                {R.id.nav_system_setting, TestSettingActivity.class}, {R.id.nav_anta_help_number, AppHelpOnline.class},
                {R.id.nav_anta_help, AppHelp.class}};
        // Each item must start its own screen within next's 10 s wait. Intents for other classes
        // are discarded on the way.
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            next((Class<?>) item[1]);
        }
        nav.getMenu().performIdentifierAction(R.id.nav_anta_sotre, 0);
        // Read straight from the queue without waiting, so the store item must start its intent at
        // once.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertFalse(store.getData().toString().isEmpty());
        main.findViewById(R.id.main_running_times_layout).performClick();
        // The default 0 would mean the extra is missing. The running-times area must ask for mode
        // 1.
        assertEquals(1, next(HistoryMainActivity.class).getIntExtra("time_mode", 0));
    }
}
