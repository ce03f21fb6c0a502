/*
 * Drives RunningManager through a BLEService set up by Robolectric, with a simulated accelerometer
 * so that fed sensor events reach the StepDetector the manager registers. The setup stores weight
 * 60 and height 200, which the expected figures use: a stride of 0.45 × 200 cm and calories of 60
 * × km × 1.036. While the run is paused, reflection moves its clock to a minute's last second, so
 * per-minute figures appear without a real minute passing. Counting the registered StepDetector
 * listeners checks pause, resume and stop.
 */
package com.melrolia.smartsports.service.runcore;

import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.phosensor.StepDetector;
import com.melrolia.smartsports.service.runcore.RunningManager.RunType;
import com.melrolia.smartsports.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RunningManagerTest {
    private RunningManager rm;
    private SensorManager sensors;

    @Before
    public void phone() {
        // weight and height in the app's prefs file, as the profile stores them
        Utils.getSharedPreferences(app()).edit().putString("Weight", "60").putString("Height", "200").commit();
        sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the service is set up, so getDefaultSensor finds it
        // for the events the steps helper sends.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        rm = Robolectric.setupService(BLEService.class).getRunningManager();
    }

    /** Steps as the accelerometer gives them: a rise above gravity and a fall below it per step. */
    public static void steps(SensorManager sensors, int n) {
        // Each step takes two events: z at gravity + 5, then at gravity − 5. The rise counts the
        // step and the fall lets the next one count, so n steps send 2n events.
        for (int i = 0; i < 2 * n; i++) {
            float z = SensorManager.STANDARD_GRAVITY + (i % 2 == 0 ? 5 : -5);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                            .setValues(new float[] {0, 0, z}).build());
        }
    }

    /** Moves the run's clock to second (whole minute - 1) while paused, then waits for that tick's minute figures. */
    private void lastSecondOfMinute(int second) throws Exception {
        rm.pauseRunning();
        Thread.sleep(100);
        // The private elapsed-second field is written while the run is paused. On resume the next
        // tick reaches the whole minute and produces that minute's figures.
        Field f = RunningManager.class.getDeclaredField("mEllapsedTime");
        f.setAccessible(true);
        f.setInt(rm, second);
        rm.resumeRunning();
        // The stride list grows by one entry per completed minute, so (second + 1) / 60 gives the
        // count to wait for: 1 at second 59 and 2 at second 119.
        idleUntil(() -> rm.getDataManager().getUploadStrideDataList().size() == (second + 1) / 60, 10000);
    }

    /**
     * Counts the registered sensor listeners that are StepDetector instances.
     */
    private long stepDetectors() {
        return shadowOf(sensors).getListeners().stream().filter(l -> l instanceof StepDetector).count();
    }

    @Test
    public void indoorFiguresPerMinuteAndPerRun() throws Exception {
        rm.startRunning(RunType.INDOOR_MODE, false, "");
        steps(sensors, 100);
        lastSecondOfMinute(59);
        float d1 = rm.getDistanceFloat();
        // 100 steps of 0.45 x 200 cm, rounded down to 10 m
        assertEquals(0.09f, d1, 0.0101f);
        steps(sensors, 200);
        lastSecondOfMinute(119);
        float d2 = rm.getDistanceFloat();
        DataManager dm = rm.getDataManager();
        assertEquals(2, dm.getUploadStepsFreqDataList().size());
        assertEquals(200, dm.getUploadStepsFreqDataList().get(1).getStepsFreq());
        // the second minute's stride is its own distance over its own steps
        assertEquals(100000 * (d2 - d1) / 200, dm.getUploadStrideDataList().get(1).getStride(), 0.01);
        assertEquals(60 * (d2 - d1), dm.getUploadVelocityDataList().get(1).getVelocity(), 0.001);
        // First minute's calorie: 60 kg × 0.09 km × 1.036 ≈ 5.59.
        assertEquals(60 * d1 * 1.036, dm.getUploadCalorieList().get(0).getCalorie(), 0.01);

        rm.stopRunning();
        int t = rm.getEllapsedTimeInt();
        // Pace in seconds per km is elapsed seconds over total km, truncated. For example, if t
        // were 120 then 120 / 0.27 gives 444, which formats as 7 and 24.
        int paceSec = (int) (t / d2);
        assertEquals(paceSec, rm.getAvgSpeed());
        assertEquals(app().getString(com.solrovel.antarun.R.string.run_indoor_speed, paceSec / 60, paceSec % 60),
                rm.getSpeed_result());
        assertEquals(String.format(Locale.ENGLISH, "%.2f", d2), rm.getDistance_result());
        assertEquals(String.format(Locale.ENGLISH, "%.2f", 60 * d2 * 1.036), rm.getCallorie_result());
        assertEquals(3600 * d2 / t, rm.getVelocity_result(), 0.001);
        // Run-long steps per minute: 60 × 300 / t in integer division.
        assertEquals(String.valueOf(60 * 300 / t), rm.getStepFreq_result());
        assertEquals("300", rm.getStepCount_result());
        // the split list gets the tail under 1 km
        assertEquals(1, dm.getUploadSpeedDataList().size());
        // Stopping leaves no step detector registered.
        assertEquals(0, stepDetectors());
    }

    @Test
    public void outdoorPauseStopsCountingAndResumeRegistersOneDetector() {
        rm.startRunning(RunType.OUTDOOR_MODE, false, "");
        // Ten steps are counted before the pause and ten after the resume, giving 20. The ten fed
        // while paused reach no detector.
        steps(sensors, 10);
        rm.pauseRunning();
        assertEquals(0, stepDetectors());
        steps(sensors, 10);
        rm.resumeRunning();
        assertEquals(1, stepDetectors());
        steps(sensors, 10);
        // Waits for at least one tick so that the run has elapsed time before it stops.
        idleUntil(() -> rm.getEllapsedTimeInt() > 0, 10000);
        rm.stopRunning();
        assertEquals(0, stepDetectors());
        assertEquals("20", rm.getStepCount_result());
    }
}
