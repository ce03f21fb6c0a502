package com.melrolia.smartsports.service.phosensor;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {
    private final int[] steps = new int[1];

    private void rise(StepDetector d, float above) {
        d.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0, 0, SensorManager.STANDARD_GRAVITY + above}).build());
    }

    /** One step per rise above gravity + 20/sensitivity; the vector must fall below gravity before the next. */
    @Test
    public void countsOneStepPerRiseAndFall() {
        StepDetector d = new StepDetector();
        d.addStepListener(new StepListener() {
            public void onStep() {
                steps[0]++;
            }

            public void passValue() {
            }
        });
        rise(d, 1.5f);  // below the 2 m/s^2 of sensitivity 10
        rise(d, 3f);    // step
        rise(d, 4f);    // still the same step
        rise(d, 0.5f);  // not yet below gravity
        rise(d, 3f);
        assertEquals(1, steps[0]);
        rise(d, -1f);
        rise(d, 3f);    // second step
        rise(d, -1f);
        d.setSensitivity(20);  // threshold 1 m/s^2
        rise(d, 1.5f);
        assertEquals(3, steps[0]);
    }
}
