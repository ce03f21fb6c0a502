/*
 * Checks that run history goes up to the server and comes down from it. savedRun drives a real
 * BLEService RunningManager through a short indoor run and saves it locally, and it returns the
 * run's start time. uploadedFlag and onServer then find that run locally and on the server by that
 * time. The first test cuts the network before saving, broadcasts a connectivity change while
 * offline and then again after restoring it. The second uploads directly, wipes local history and
 * leaves a photo on the server, then checks that opening the main screen pulls both back.
 */
package com.melrolia.smartsports;

import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.idleUntil;
import static com.melrolia.smartsports.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.runcore.DataManager;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.service.runcore.RunningManager.RunType;
import com.melrolia.smartsports.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.time.Duration;

/** M6: runs not yet uploaded go up when the network comes back; history and photo come down at start. */
@RunWith(RobolectricTestRunner.class)
public class RunSyncJobsTest {

    /** A finished indoor run, saved in the runs table as publishing saves it; returns its start (ms). */
    private static long savedRun(DataManager[] dm) {
        // Set to false so the run counts only on the phone, with no chip to wait for.
        RunningManager.IS_WEARING_SMART_SHOES = false;
        RunningManager rm = Robolectric.setupService(BLEService.class).getRunningManager();
        rm.startRunning(RunType.INDOOR_MODE, false, "");
        // Waits until at least a second has passed, so the saved run has a non-zero duration.
        idleUntil(() -> rm.getEllapsedTimeInt() > 0, 10000);
        rm.stopRunning();
        // Handed out through the array so the caller can call upload on the same DataManager.
        dm[0] = rm.getDataManager();
        dm[0].saveRunningData();
        return dm[0].getOverViewData().mStartTime_Intenal;
    }

    /** The IsUploaded flag of the user's run that started at start, or -1 if there is no such row. */
    private static int uploadedFlag(long start) {
        // Matches on start time alone. Each test saves only its own run, so the start identifies
        // the row.
        try (Cursor c = app().getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, null,
                RunHistoryTable.COLUMN_START_TIME_INTENAL + "=?", new String[]{String.valueOf(start)}, null)) {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex(RunHistoryTable.COLUMN_IS_UPLOADED)) : -1;
        }
    }

    private static boolean onServer(String user, long start) {
        return server().records("run").stream().anyMatch(r -> r.get("UserId").getAsString().equals(user)
                && r.get("StartTime").getAsLong() == start);
    }

    @Test
    public void runSavedOfflineIsUploadedWhenTheNetworkComesBack() {
        UploadRunHistoryDataTaskMgr.mUploadRunHistoryDataTask = null; // an earlier test's task may never have finished
        String user = TestEnv.signedInUser("m6-up@run.example", "pw6");
        ShadowConnectivityManager net = shadowOf(app().getSystemService(ConnectivityManager.class));
        // Saved before removing the network, so the same network info can be put back later.
        NetworkInfo online = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // A null active network is what the app sees as offline.
        net.setActiveNetworkInfo(null);
        long start = savedRun(new DataManager[1]);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 0 means the offline broadcast did not mark the row as uploaded.
        assertEquals(0, uploadedFlag(start));

        net.setActiveNetworkInfo(online);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both must hold: the local flag is set, and the server has the record under this user.
        idleUntil(() -> uploadedFlag(start) == 1 && onServer(user, start), 10000);
    }

    @Test
    public void mainScreenPullsRunHistoryAndPhotoFromTheServer() {
        String user = TestEnv.signedInUser("m6-down@run.example", "pw6");
        DataManager[] dm = new DataManager[1];
        long start = savedRun(dm);
        // Uploads directly and must succeed, so the server holds the run before local history is
        // deleted.
        assertTrue(dm[0].uploadRunningData());
        // a new phone: nothing local
        app().getContentResolver().delete(SportsProviderContract.URI_RUNHISTORY, null, null);
        server().putUserPhoto(user, "m6.png", TestEnv.png(32, 32, 0x3366cc));

        TestEnv.mainScreen("m6-down@run.example", "pw6");
        // Waits for both downloads: the run row restored with its uploaded flag, and a local photo
        // path written to preferences.
        idleUntil(() -> uploadedFlag(start) == 1
                && !Utils.getSharedPreferenceStringValue(app(), "USER_PHOTO_LOCAL", "").isEmpty(), 10000);
        File photo = new File(Utils.getSharedPreferenceStringValue(app(), "USER_PHOTO_LOCAL", ""));
        // The photo is stored in the app's cache directory under the file name the server gave it.
        assertEquals(new File(app().getCacheDir(), "m6.png"), photo);
        assertTrue(photo.length() > 0);
    }
}
