package com.melrolia.smartsports.service;

import static com.melrolia.smartsports.TestEnv.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.SlotTable;
import com.melrolia.smartsports.service.ota.OTAManager;
import com.melrolia.smartsports.service.sync.SyncManager;
import com.melrolia.smartsports.service.sync.SyncUtils;
import com.melrolia.smartsports.service.sync.SyncingListener;
import com.melrolia.smartsports.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.ShoeChip;

/** B7: the chip link, run commands and the sync into slot rows; the rules of the chip's frames. */
@RunWith(RobolectricTestRunner.class)
public class ChipJobsTest {
    final Context app = TestEnv.app();
    ShoeChip chip;
    BLEService ble;
    final List<Message> got = new ArrayList<>();
    Boolean synced;

    @Before
    public void connect() {
        chip = ShoeChip.install(app);
        ble = chip.service;
        ble.setCallbackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                Message c = new Message();
                c.copyFrom(m);
                got.add(c);
            }
        });
        ble.initialize();
        ble.connect(chip.mac);
        reply(BLEService.MSG_CONNECT_RESULT);
        ble.getSyncManager().setSyncingListener(new SyncingListener() {
            public void onSyncStart() {
            }

            public void onSyncEnd(boolean isGood) {
                synced = isGood;
            }

            public void onSyncSlotData2OneRunningStart() {
            }

            public void onSyncSlotData2OneRunningEnd(boolean success) {
            }
        });
    }

    /** Waits for the service's next result of this kind. */
    Message reply(int what) {
        until(() -> got.stream().anyMatch(m -> m.what == what));
        Message m = got.stream().filter(x -> x.what == what).findFirst().get();
        got.remove(m);
        return m;
    }

    /** Syncs the chip's three days; returns the slot rows (steps, new-run flag, day) in the table. */
    List<int[]> sync() {
        synced = null;
        ble.getSyncManager().startSync();
        until(() -> synced != null);
        assertTrue(synced);
        List<int[]> rows = new ArrayList<>();
        Cursor c = app.getContentResolver().query(SportsProviderContract.URI_SLOT, null, null, null, SlotTable.COLUMN_ID);
        while (c.moveToNext()) {
            rows.add(new int[]{c.getInt(c.getColumnIndex(SlotTable.COLUMN_STEPS)),
                    c.getInt(c.getColumnIndex(SlotTable.COLUMN_IS_NEW_RUN)), c.getInt(c.getColumnIndex(SlotTable.COLUMN_WHICH_DAY)),
                    c.getInt(c.getColumnIndex(SlotTable.COLUMN_UTC_TIME)), c.getInt(c.getColumnIndex(SlotTable.COLUMN_STEPS_UNIT)),
                    Math.round(c.getFloat(c.getColumnIndex(SlotTable.COLUMN_DISTANCE)) * 100)});
        }
        c.close();
        return rows;
    }

    @Test
    public void b7RunOnTheChipIsSyncedIntoSlotRows() {
        SyncManager sync = ble.getSyncManager();
        sync.getDeviceMode();
        assertEquals(0, reply(BLEService.MSG_GET_DEVICE_MODE).getData().getInt(BLEService.EXTRA_GET_DEVICE_MODE));
        long start = System.currentTimeMillis() / 1000;
        sync.syncTime(new Date(start * 1000));
        assertEquals(0, reply(BLEService.MSG_SYNC_TIME_RESULT).getData().getInt(BLEService.EXTRA_SYNC_TIME_RESULT));
        sync.startRun();
        assertEquals(0, reply(BLEService.MSG_RUN_ACTION_RESULT).getData().getInt(BLEService.EXTRA_RUN_ACTION_RESULT));
        chip.walk(100);
        sync.syncTime(new Date((start + 61) * 1000)); // a minute on: the chip's clock runs in real time
        reply(BLEService.MSG_SYNC_TIME_RESULT);
        chip.walk(50);
        sync.stopRun();
        reply(BLEService.MSG_RUN_ACTION_RESULT);
        assertArrayEquals(new byte[]{0, 0x15, 0, 0, 0, 6, 1, 2, 0, 2, 10, 5}, chip.written.get(chip.written.size() - 1));
        chip.addRun(3, start - 2 * 86400, 40);

        List<int[]> rows = sync();
        assertEquals(3, rows.size());
        // steps, new run, day, UTC, steps in the slot, distance (10 m)
        assertArrayEquals(new int[]{100, 1, 1, rows.get(0)[3], 100, 8}, rows.get(0));
        assertArrayEquals(new int[]{150, 0, 1, rows.get(0)[3] + 60, 50, 12}, rows.get(1));
        assertEquals(start + 60, rows.get(0)[3], 1);
        assertArrayEquals(new int[]{40, 1, 3}, Arrays.copyOf(rows.get(2), 3));
    }

    /** Every tail layout of the transfer (checksum after the data, or in an item of its own), and resuming a day. */
    @Test
    public void syncReadsEachTailLayoutAndResumesWhereItStopped() {
        long t = chip.now() - 3600;
        chip.addRun(1, t, 1, 2, 3, 4, 5, 6);      // 192 bytes: 17 left for the tail, checksum apart
        chip.addRun(2, t, 7, 8);                  // 64 bytes: 15 left, checksum in the tail
        assertEquals(8, sync().size());
        chip.addRun(2, t + 600, 9);
        List<int[]> rows = sync();
        assertEquals(9, rows.size());
        assertArrayEquals(new int[]{9, 1, 2}, Arrays.copyOf(rows.get(8), 3));
    }

    /** A refused dump range ends the sync as failed, and a new chip day that failed is synced from its start next time. */
    @Test
    public void failedSyncOfANewDayEndsAndIsRetriedFromItsStart() {
        SyncUtils.setProgressDayTime(app, 1, 12345);   // day 1 was last synced on an earlier chip day, 50 slots
        SyncUtils.setProgressSeqId(app, 1, 50);
        chip.addRun(1, chip.now() - 3600, 1, 2);
        chip.refused.add(0x23);
        synced = null;
        ble.getSyncManager().startSync();
        until(() -> synced != null);
        assertFalse(synced);
        chip.refused.clear();
        assertEquals(2, sync().size());
    }

    /** The last OTA packet for firmware sizes that leave 0, 4, 5 or 17 bytes after the full packets. */
    @Test
    public void otaWritesFirmwareOfEverySize() throws Exception {
        for (int rest : new int[]{0, 4, 5, 17}) {
            int size = 14 + 18 * 40 + rest, version = 10 + rest;
            try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "WP3_OTA_OS_V" + version + ".bin"))) {
                out.write(ShoeChip.firmware(version, size));
            }
            Utils.setSharedPreferenceValue(app, OTAManager.KEY_CACHE_FIRMWARE_VERSION, version);
            assertFalse(OTAManager.checkVersionNewest(app, String.valueOf(chip.version)));
            OTAManager ota = ble.getOTAManager();
            ota.enableFastConnection();
            reply(BLEService.MSG_FAST_CONNECT_ENABLE);
            ota.init();
            reply(BLEService.MSG_OTA_INIT_RESULT);
            ota.start();
            assertEquals("size " + size, 0, reply(BLEService.MSG_OTA_START_RESULT).getData().getInt(BLEService.EXTRA_RUN_ACTION_RESULT));
            assertEquals(100, ota.getProgress());
            ota.end();
            assertEquals(0, reply(BLEService.MSG_OTA_END).getData().getInt(BLEService.EXTRA_RUN_ACTION_RESULT));
            reply(BLEService.MSG_CONNECT_FAILED);
            assertEquals(version, chip.version);
            ble.connect(chip.mac);
            reply(BLEService.MSG_CONNECT_RESULT);
            got.clear();
        }
    }

    /** A chip is offered the cached firmware only when that is newer; a cache entry without its file is dropped. */
    @Test
    public void versionComparison() throws Exception {
        assertTrue(OTAManager.checkVersionNewest(app, "1"));
        assertTrue(OTAManager.isLocalFirmwareOld(app, 5));
        Utils.setSharedPreferenceValue(app, OTAManager.KEY_CACHE_FIRMWARE_VERSION, 7);
        assertTrue(OTAManager.checkVersionNewest(app, "3"));
        assertEquals(0, Utils.getSharedPreferenceIntValue(app, OTAManager.KEY_CACHE_FIRMWARE_VERSION, -1));
        OTAManager.generateNewFirmwareFile(app, new java.io.ByteArrayInputStream(new byte[40]), 7);
        assertFalse(OTAManager.checkVersionNewest(app, "3"));
        assertTrue(OTAManager.checkVersionNewest(app, "7"));
        assertFalse(OTAManager.isLocalFirmwareOld(app, 7));
        assertTrue(OTAManager.isLocalFirmwareOld(app, 8));
        OTAManager.generateNewFirmwareFile(app, new java.io.ByteArrayInputStream(new byte[40]), 8);
        assertFalse(new File(app.getCacheDir(), "WP3_OTA_OS_V7.bin").exists());
    }
}
