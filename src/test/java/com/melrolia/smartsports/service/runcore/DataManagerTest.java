/*
 * Checks the run record path through DataManager. An overview and its per-minute, altitude and
 * kilometre segments are fed in, then saveRunningData stores a run-history row and returns its
 * Uri. uploadRunningData then sends the run to the test server. The row's upload flag is read back
 * through the content resolver around each upload, and the record the server keeps is matched
 * field by field against the inputs.
 */
package com.melrolia.smartsports.service.runcore;

import static com.melrolia.smartsports.TestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Builds one per-minute segment with its arguments in order: date, calorie, velocity, step
     * frequency, altitude and stride. The asserts on RunDataPerMinData fields trace back to these
     * calls.
     */
    private static SegmentData minute(long at, float kcal, float kmh, int steps, float altitude, float stride) {
        SegmentData s = new SegmentData();
        s.setmDate(at);
        s.setCalorie(kcal);
        s.setVelocity(kmh);
        s.setStepFreq(steps);
        s.setAltitude(altitude);
        s.setStepStride(stride);
        return s;
    }

    /**
     * Reads the upload flag of the saved row, looking it up by the id in the last path segment of
     * the Uri that saveRunningData returned.
     */
    private static int uploaded(Uri row) {
        try (Cursor c = app().getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, null,
                RunHistoryTable.COLUMN_ID + "=?", new String[] {row.getLastPathSegment()}, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex(RunHistoryTable.COLUMN_IS_UPLOADED));
        }
    }

    /** The saved row is marked uploaded only once the server took the run; per-minute lists merge by index. */
    @Test
    public void savedRunIsUploadedWithItsPerMinuteFiguresAndMarked() {
        String me = TestEnv.signedInUser("dm@run.example", "pw123456");
        DataManager dm = new DataManager(app());
        OverViewData o = new OverViewData();
        o.mUserId = me;
        o.mStartTime_Intenal = 1_700_000_000_000L;
        // The end is 150 000 ms after the start, which matches the 150 seconds in mRunningTime.
        o.mEndTime_Intenal = o.mStartTime_Intenal + 150_000;
        o.mRunType = RunningManager.RunType.INDOOR_MODE.ordinal();
        o.mRunningTime = "150";
        o.mPhoneDistance = 0.55f;
        o.mPhoneSteps = 700;
        o.mChipSteps = 9;  // not a smart run: no chip field goes out
        dm.inputOverViewData(o);
        dm.inputMinuteSegmentData(minute(o.mStartTime_Intenal + 60_000, 12.5f, 9f, 330, 12, 78.5f));
        dm.inputMinuteSegmentData(minute(o.mStartTime_Intenal + 120_000, 14.25f, 10.5f, 340, 13, 80f));
        // An altitude-only segment at the run's end becomes the third per-minute entry, so index 2
        // carries 15 m and this segment's own date. The two regular minutes sit at index 0 and 1.
        SegmentData alt = minute(o.mStartTime_Intenal + 150_000, 0, 0, 0, 15, 0);
        dm.inputMinuteAltitudeSegmentDataForSmartRun(alt);
        SegmentData km = new SegmentData();
        km.setSpeed(272);
        dm.inputKilometreSegmentData(km);
        Uri row = dm.saveRunningData();

        // With the user's tokens expired the upload returns false and the row keeps 0. Signing in
        // again lets the same DataManager upload the run and set the flag to 1.
        TestEnv.server().expireTokens(me);
        assertFalse(dm.uploadRunningData());
        assertEquals(0, uploaded(row));
        TestEnv.signedInUser("dm@run.example", "pw123456");
        assertTrue(dm.uploadRunningData());
        assertEquals(1, uploaded(row));

        // Picks this user's record from those the test server holds under the run kind.
        JsonObject up = TestEnv.server().records("run").stream()
                .filter(r -> r.get("UserId").getAsString().equals(me)).findFirst().get();
        assertEquals(o.mStartTime_Intenal, up.get("StartTime").getAsLong());
        assertEquals(700, up.get("PhoneSteps").getAsInt());
        assertEquals(0.55, up.get("PhoneDistance").getAsDouble(), 1e-6);
        assertFalse(up.has("ChipSteps"));
        // The single kilometre segment appears as the first SpeedData item with its 272 unchanged.
        assertEquals(272, up.getAsJsonArray("SpeedData").get(0).getAsJsonObject().get("Speed").getAsInt());
        JsonArray perMinute = up.getAsJsonArray("RunDataPerMinData");
        assertEquals(3, perMinute.size());
        JsonObject second = perMinute.get(1).getAsJsonObject();
        assertEquals(14.25, second.get("Calorie").getAsDouble(), 1e-6);
        assertEquals(340, second.get("StepsFreq").getAsInt());
        assertEquals(80, second.get("Stride").getAsDouble(), 1e-6);
        assertEquals(10.5, second.get("Velocity").getAsDouble(), 1e-6);
        JsonObject third = perMinute.get(2).getAsJsonObject();
        assertEquals(15, third.get("Altitude").getAsDouble(), 1e-6);
        assertEquals(alt.getmDate(), third.get("Date").getAsLong());
    }
}
