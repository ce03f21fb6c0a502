package com.melrolia.smartsports.service.gps;

import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.melrolia.smartsports.cloud.GPSUploadData;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.service.runcore.RunningManager.RunType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackTest {
    public static final double LAT = 39.9, LNG = 116.4, M = 1 / 111195.0;  // degrees of latitude per metre

    /** A GPS fix (WGS-84) a second after the last one, on the clock the location service and the track use. */
    public static void fix(double lat, double lng, float accuracy, double altitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setAltitude(altitude);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackKeepsStableAccurateMovingFixesAndLaterRunsNoOldPoint() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RunningManager rm = Robolectric.setupService(BLEService.class).getRunningManager();
        rm.startRunning(RunType.OUTDOOR_MODE, false, "");
        fix(LAT, LNG, 10, 50);              // first candidate of the start point
        fix(LAT + 15 * M, LNG, 10, 50);     // second accurate fix: the start point
        fix(LAT + 30 * M, LNG, 50, 50);     // too inaccurate for a middle point
        fix(LAT + 20 * M, LNG, 10, 50);     // only 5 m from the start point
        fix(LAT + 60 * M, LNG, 30, 54);     // 45 m on: kept
        fix(LAT + 160 * M, LNG, 10, 60);    // 100 m in a second: too fast
        assertEquals(2, rm.getGpsTracking().size());
        idleUntil(() -> rm.getDistanceFloat() > 0, 10000);
        assertEquals(0.04f, rm.getDistanceFloat(), 0.0001f);
        rm.stopRunning();
        assertEquals("4.00", rm.getAllClimb_result());
        // stored in WGS-84: the fixes as the location service gave them
        List<GPSUploadData> up = rm.getDataManager().getUploadGpsDataList();
        assertEquals(2, up.size());
        assertEquals(LAT + 15 * M, Double.parseDouble(up.get(0).getLatitude()), 1e-5);
        assertEquals(LAT + 60 * M, Double.parseDouble(up.get(1).getLatitude()), 1e-5);
        assertEquals(LNG, Double.parseDouble(up.get(1).getLongitude()), 1e-5);

        rm.startRunning(RunType.INDOOR_MODE, false, "");   // no fix indoors
        rm.stopRunning();
        assertEquals(0, rm.getGpsRoadMap().size());
        assertEquals(0, rm.getDataManager().getUploadGpsDataList().size());

        rm.startRunning(RunType.OUTDOOR_MODE, false, "");  // no fix at all
        rm.stopRunning();
        assertEquals(0, rm.getGpsRoadMap().size());
        assertEquals("0.00", rm.getAllClimb_result());
    }

    /** On a phone with a barometer, fixes before its first reading keep their own altitude. */
    @Test
    public void fixesBeforeTheFirstPressureReadingKeepTheirAltitude() {
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        RunningManager rm = Robolectric.setupService(BLEService.class).getRunningManager();
        rm.startRunning(RunType.OUTDOOR_MODE, false, "");
        fix(LAT, LNG, 10, 50);
        fix(LAT + 15 * M, LNG, 10, 50);
        fix(LAT + 60 * M, LNG, 30, 54);
        rm.stopRunning();
        assertTrue(rm.getDataManager().getOverViewData().mGpsAvgAltitude < 100);
    }

    /** An outdoor run restored from its cache goes on from the distance it had. */
    @Test
    public void restoredOutdoorRunKeepsItsDistance() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RunningManager rm = Robolectric.setupService(BLEService.class).getRunningManager();
        rm.startRunning(RunType.OUTDOOR_MODE, false, "");
        for (int m = 0; m <= 30; m += 6) fix(LAT + m * M, LNG, 10, 50);
        idleUntil(() -> rm.getDistanceFloat() > 0, 10000);
        float distance = rm.getDistanceFloat();
        rm.backup();
        rm.stopRunning();
        RunningManager restored = Robolectric.setupService(BLEService.class).getRunningManager();
        restored.restore();
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertEquals(distance, restored.getDistanceFloat(), 0.0001f);
        for (int m = 36; m <= 60; m += 6) fix(LAT + m * M, LNG, 10, 50);
        idleUntil(() -> restored.getDistanceFloat() > distance, 10000);
        restored.stopRunning();
    }

    /** A fix one and a half seconds after the last kept point is judged at its true speed (40 m: 27 m/s). */
    @Test
    public void speedUsesTheFractionOfASecond() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RunningManager rm = Robolectric.setupService(BLEService.class).getRunningManager();
        rm.startRunning(RunType.OUTDOOR_MODE, false, "");
        fix(LAT, LNG, 10, 50);
        fix(LAT + 15 * M, LNG, 10, 50);     // the start point
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        fix(LAT + 55 * M, LNG, 10, 50);     // 40 m in 1.5 s
        assertEquals(2, rm.getGpsTracking().size());
        rm.stopRunning();
    }

    @Test
    public void conversionWorksInPlaceBothWays() {
        CustLocation p = new CustLocation(0, LAT, LNG, 0);
        List<CustLocation> list = new ArrayList<>(Arrays.asList(p));
        assertSame(list, GpsTransformer.transform_To_BD09(list));
        // Baidu coordinates lie some hundred metres off WGS-84 in China
        assertNotEquals(LAT, p.getLatitude(), 100 * M);
        GpsTransformer.transform_To_WGS84(list);
        assertEquals(LAT, p.getLatitude(), 1e-5);
        assertEquals(LNG, p.getLongitude(), 1e-5);
    }
}
