/*
 * Drives one outdoor phone run end to end under Robolectric: sign in, start from the main screen,
 * feed location fixes, watch the live map, pause, finish, and check the result screen and the
 * uploaded JSON. The clock-driving and publishing helpers come from the indoor-run test and the
 * fix injector from the GPS track test; step() is the callback handed to runUntil. The
 * RunningManager taken from the chip service is read throughout as the figures that every screen
 * and the upload must match. overlays() reads the map object's private overlay list by reflection,
 * which ties these checks to that field's name.
 */
package com.melrolia.smartsports.outdoorun;

import static com.melrolia.smartsports.AntaActivityTest.chip;
import static com.melrolia.smartsports.AntaActivityTest.mainScreen;
import static com.melrolia.smartsports.AntaActivityTest.next;
import static com.melrolia.smartsports.AntaActivityTest.open;
import static com.melrolia.smartsports.TestEnv.text;
import static com.melrolia.smartsports.TestEnv.until;
import static com.melrolia.smartsports.indoorun.RunIndoorActivityTest.finish;
import static com.melrolia.smartsports.indoorun.RunIndoorActivityTest.publish;
import static com.melrolia.smartsports.indoorun.RunIndoorActivityTest.runUntil;
import static com.melrolia.smartsports.indoorun.RunIndoorActivityTest.slide;
import static com.melrolia.smartsports.indoorun.RunIndoorActivityTest.startRun;
import static com.melrolia.smartsports.service.gps.GpsTrackTest.LAT;
import static com.melrolia.smartsports.service.gps.GpsTrackTest.LNG;
import static com.melrolia.smartsports.service.gps.GpsTrackTest.M;
import static com.melrolia.smartsports.service.gps.GpsTrackTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.map.CustMapFragment;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunOutdoorActivityTest {
    /**
     * Metres north of LAT covered so far; it keeps growing over the whole test, so each fix lies
     * further north than the last.
     */
    private int metres;

    /** What the map stand-in was given to draw. */
    private static List<?> overlays(BaiduMap map) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the map class has no field of this name,
        // which fails the test.
        Field f = BaiduMap.class.getDeclaredField("overlays");
        f.setAccessible(true);
        return (List<?>) f.get(map);
    }

    /** The runner goes on 6 m north each second. */
    private void step() {
        metres += 6;
        // Latitude moves by metres × M, so after 12 steps the fix is 72 m north of LAT; the 10 and
        // 20 go unchanged into every fix.
        fix(LAT + metres * M, LNG, 10, 20);
    }

    @Test
    public void outdoorPhoneRunWithTrackFromMainScreenToPublishedRun() throws Exception {
        String me = TestEnv.signedInUser("m3@run.example", "pw123456");
        AntaActivity main = mainScreen();
        RunningManager rm = chip.service.getRunningManager();
        RunOutdoorActivity run = startRun(main, R.id.main_outdoor_sport, RunOutdoorActivity.class);
        // Twelve steps are fed before any figure is read, enough for more than two tracked points
        // and non-zero distance and calorie texts.
        runUntil(12, this::step);
        assertTrue(rm.getGpsTracking().size() > 2);
        assertFalse(text(run, R.id.run_miles_value).equals("0.00"));
        assertFalse(text(run, R.id.main_total_consume).equals("0.00"));

        // the live map shows the run's figures as they come
        shadowOf(run).clickMenuItem(R.id.menu_map);
        // The menu click only records the started intent; building the activity from that intent
        // and running setup() actually creates the map screen, so it receives updates.
        ActivityController<OutdoorMapActivity> mapScreen = Robolectric.buildActivity(OutdoorMapActivity.class, next(OutdoorMapActivity.class)).setup();
        OutdoorMapActivity map = mapScreen.get();
        runUntil(16, this::step);
        assertEquals(rm.getDistance(), text(map, R.id.map_view_distance_number));
        // The live map draws the track so far as one polyline.
        assertEquals(1, overlays(CustMapFragment.getInstance(map, true).getBaiduMap()).stream()
                .filter(o -> o instanceof PolylineOptions).count());
        map.findViewById(R.id.map_view_close_button).performClick();
        // The map screen is torn down through destroy so that the final check can show it stopped
        // listening.
        mapScreen.pause().stop().destroy();
        // Snapshot of the map's distance text at close, compared against the same view after the
        // run has moved on.
        String closedMapDistance = text(map, R.id.map_view_distance_number);

        slide(run);
        run.findViewById(R.id.pause_resume_btn).performClick();
        // Elapsed time is sampled while paused; the two steps that follow must not change it.
        int paused = rm.getEllapsedTimeInt();
        step();
        step();
        assertEquals(paused, rm.getEllapsedTimeInt());
        run.findViewById(R.id.pause_resume_btn).performClick();
        // Resuming lets the run continue until the count reaches 61.
        runUntil(61, this::step);

        // the closed map no longer hears the run
        assertEquals(closedMapDistance, text(map, R.id.map_view_distance_number));
        assertFalse(finish(run));
        OutdoorRunningResultActivity result = open(OutdoorRunningResultActivity.class);
        // The result screen fills its figures asynchronously; up to 15 s is allowed.
        until(() -> !text(result, R.id.running_result_distance_textview).isEmpty(), 15000);
        String distance = text(result, R.id.running_result_distance_textview);
        assertEquals(rm.getDistance_result(), distance);
        assertEquals(rm.getEllapsedTime(), text(result, R.id.running_result_runtime_textview));
        List<?> drawn = overlays(CustMapFragment.getInstance(result, false).getBaiduMap());
        int points = rm.getGpsRoadMap().size();
        assertTrue(points > 2);
        // Two markers are drawn, and one polyline for each pair of neighbouring road-map points,
        // so n points give n − 1 lines (20 points give 19).
        assertEquals(2, drawn.stream().filter(o -> o instanceof MarkerOptions).count());
        assertEquals(points - 1, drawn.stream().filter(o -> o instanceof PolylineOptions).count());

        JsonObject up = publish(result, me);
        assertEquals(2, up.get("RunType").getAsInt());
        // The uploaded distance must match the result screen's text within 0.001, and the calorie
        // figure the manager's within 0.01.
        assertEquals(Float.parseFloat(distance), up.get("PhoneDistance").getAsFloat(), 0.001);
        assertEquals(Float.parseFloat(rm.getCallorie_result()), up.get("PhoneCalorie").getAsFloat(), 0.01);
        JsonArray track = up.getAsJsonArray("GPSData");
        assertEquals(points, track.size());
        // uploaded in WGS-84, as the location service gave the fixes
        double lat = track.get(0).getAsJsonObject().get("Latitude").getAsDouble();
        // The first uploaded latitude must lie strictly between LAT and the furthest point reached
        // (metres × M north), so it is a real track point taken from the fixes.
        assertTrue(lat > LAT && lat < LAT + metres * M);
        assertEquals(LNG, track.get(0).getAsJsonObject().get("Longitude").getAsDouble(), 1e-5);
    }
}
