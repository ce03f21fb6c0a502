/*
 * Checks the form that UploadRunHistoryDataTask sends for a smart run and when it marks the local
 * row. saveSmartRun saves a run with chip fields, three velocity minutes and two altitude samples.
 * The task then runs synchronously on the test thread, so the server record can be read right
 * after. A second run, saved after the server expires the user's tokens, must stay off the server
 * and unmarked.
 */
package com.melrolia.smartsports;

import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrolia.smartsports.cloud.AltitudeData;
import com.melrolia.smartsports.cloud.VelocityData;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.melrolia.smartsports.service.runcore.DataManager;
import com.melrolia.smartsports.service.runcore.OverViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upload's form: Token, chip fields of smart runs, the merged per-minute list; only a 200 marks the row. */
@RunWith(RobolectricTestRunner.class)
public class UploadRunHistoryDataTaskTest {

    /** A smart run saved as publishing saves it: 2 altitude and 3 velocity minutes. */
    private static void saveSmartRun(String user, long start) {
        // Built directly on the application context, without a running service.
        DataManager dm = new DataManager(app());
        OverViewData o = new OverViewData();
        o.mUserId = user;
        o.mStartTime_Intenal = start;
        // End is 180000 ms after the start, three minutes, which matches the running time of 180
        // s.
        o.mEndTime_Intenal = start + 180000;
        o.mRunningTime = "180";
        o.mIsSmart = true;
        o.mChipSteps = 480;
        o.mChipFootInD = 12;
        dm.inputOverViewData(o);
        // Velocities 9, 10 and 11 are dated at 1, 2 and 3 minutes. Altitudes 40 and 41 exist only
        // for i = 0 and 1, dated at 0 s and 1 s.
        for (int i = 0; i < 3; i++) {
            VelocityData v = new VelocityData();
            v.setDate(start + 60000 * (i + 1));
            v.setVelocity(9 + i);
            dm.getUploadVelocityDataList().add(v);
            if (i < 2) {
                AltitudeData a = new AltitudeData();
                a.setDate(start + 1000 * i);
                a.setAltitude(40 + i);
                dm.getUploadAltitudeDataList().add(a);
            }
        }
        dm.saveRunningData();
    }

    private static int uploadedFlag(long start) {
        try (Cursor c = app().getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, null,
                RunHistoryTable.COLUMN_START_TIME_INTENAL + "=?", new String[]{String.valueOf(start)}, null)) {
            // The moveToFirst result is ignored, so the row must exist.
            c.moveToFirst();
            return c.getInt(c.getColumnIndex(RunHistoryTable.COLUMN_IS_UPLOADED));
        }
    }

    private static JsonObject onServer(long start) {
        // Returns the first record with this start time, or null if there is none.
        for (JsonObject r : server().records("run")) if (r.get("StartTime").getAsLong() == start) return r;
        return null;
    }

    @Test
    public void smartRunIsSentWithChipFieldsAndMinutesAndMarkedOnlyWhenAccepted() {
        String user = TestEnv.signedInUser("upload-rules@run.example", "pw1");
        saveSmartRun(user, 1500000000000L);
        // doInBackground is called directly, so the upload finishes before the next line.
        new UploadRunHistoryDataTask(app(), 0).doInBackground();

        JsonObject r = onServer(1500000000000L);
        assertEquals(user, r.get("UserId").getAsString());
        assertTrue(r.get("IsSmart").getAsBoolean());
        assertEquals(480, r.get("ChipSteps").getAsInt());
        assertEquals(12, r.get("ChipFootIn").getAsInt());
        assertEquals("and", r.get("PhoneType").getAsString());
        JsonArray minutes = r.getAsJsonArray("RunDataPerMinData");
        // The merged list follows the velocity list's three entries, not the altitude list's two.
        assertEquals(3, minutes.size());
        // The second entry carries altitude 41 from the second sample. The third has no altitude
        // sample, so it gets 0.
        assertEquals(41, minutes.get(1).getAsJsonObject().get("Altitude").getAsFloat(), 0);
        assertEquals(0, minutes.get(2).getAsJsonObject().get("Altitude").getAsFloat(), 0);
        // the velocity minute's date wins over the altitude's
        assertEquals(1500000000000L + 120000, minutes.get(1).getAsJsonObject().get("Date").getAsLong());
        assertEquals(1, uploadedFlag(1500000000000L));

        // a refused upload (expired token: 464) leaves the row for the next time
        server().expireTokens(user);
        // Starts 600000 ms later, so onServer cannot confuse it with the first run.
        saveSmartRun(user, 1500000600000L);
        new UploadRunHistoryDataTask(app(), 0).doInBackground();
        assertNull(onServer(1500000600000L));
        assertEquals(0, uploadedFlag(1500000600000L));
    }
}
