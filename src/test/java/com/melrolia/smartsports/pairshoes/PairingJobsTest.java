/*
 * Pairs the shoe chip from the navigation drawer by QR scan, and fetches firmware at app start and
 * writes it to the chip while pairing. A ShoeChip is installed into the app, and screens are
 * opened from the intents the previous screen started. Each flow goes from PairShoesActivity to
 * FihCaptureActivity through next(); scan() feeds the capture screen a decoded QR text, the
 * capture screen finishes with RESULT_OK, and result() hands that back to the pairing screen. The
 * firmware test clears a static task holder before it starts and the server's firmware in finally,
 * since both outlive a single test.
 */
package com.melrolia.smartsports.pairshoes;

import static com.melrolia.smartsports.TestEnv.next;
import static com.melrolia.smartsports.TestEnv.open;
import static com.melrolia.smartsports.TestEnv.until;
import static com.melrolia.smartsports.shoes.Steps.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.service.ota.OTAManager;
import com.melrolia.smartsports.service.ota.UpdateFirmwareFileTaskkMgr;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import standin.ShoeChip;

/** B6: connecting the shoe chip from the drawer by its QR label; B8: its firmware fetched and written to it. */
@RunWith(RobolectricTestRunner.class)
public class PairingJobsTest {

    /** The scanner hands a decoded text to the capture screen's decode callback, as its decoder does. */
    public static void scan(FihCaptureActivity capture, String text) throws Exception {
        // The decode callback sits on the inner BarcodeView, reached through the compound scanner
        // layout.
        BarcodeView view = ((FihCompoundBarcodeView) capture.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        Field f = BarcodeView.class.getDeclaredField("callback");
        // The callback field is private; setAccessible lets the test invoke whatever callback the
        // capture screen registered, with no camera or decoder involved.
        f.setAccessible(true);
        ((BarcodeCallback) f.get(view)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void b6ConnectShoesFromTheDrawerByQr() throws Exception {
        TestEnv.signedInUser("shoes-b6@run.example", "pw6");
        ShoeChip chip = ShoeChip.install(TestEnv.app());
        AntaActivity main = start();
        Intent toPair = drawer(main, R.id.nav_connect_shoes);
        PairShoesActivity pair = open(PairShoesActivity.class, toPair);
        Intent toScan = next(pair);
        FihCaptureActivity capture = open(FihCaptureActivity.class, toScan);
        scan(capture, chip.qrText());
        // The capture screen ends itself once pairing is done; until() idles the app until then.
        until(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(chip.sensor, shadowOf(capture).getResultIntent().getStringExtra(FihCaptureActivity.EXTRA_CHIP_SENSOR));
        // After the capture result reaches the pairing screen, that screen must finish, and the
        // chip's MAC and version must be stored in preferences.
        result(capture, pair, toScan);
        assertTrue(pair.isFinishing());
        assertEquals(chip.mac, Utility.getSharedPreferenceValue(main, "BLE_ADRESS", ""));
        assertEquals(chip.version, Utility.getSharedPreferenceValue(main, "BLE_CHIP_VERSION", 0));
        // The chip service must report a live Bluetooth connection, not just stored details.
        assertTrue(chip.service.isBTConnected());
    }

    @Test
    public void b8FirmwareIsFetchedAtStartAndWrittenToTheChipWhilePairing() throws Exception {
        TestEnv.signedInUser("shoes-b8@run.example", "pw8");
        ShoeChip chip = ShoeChip.install(TestEnv.app());
        byte[] image = ShoeChip.firmware(7, 1000);
        TestEnv.server().putFirmware(7, image);
        try {
            UpdateFirmwareFileTaskkMgr.mUpdateFirmwareFileTask = null; // a task left from another test
            AntaActivity main = start();
            // The app must write the downloaded image to the cache under exactly this name for
            // version 7.
            File cached = new File(main.getCacheDir(), "WP3_OTA_OS_V7.bin");
            // The download happens at app start, before any pairing; the wait ends when the
            // cached-firmware version preference reads 7.
            until(() -> Utility.getSharedPreferenceValue(main, OTAManager.KEY_CACHE_FIRMWARE_VERSION, 0) == 7);
            // A byte-for-byte compare of the cached file with the image the server served.
            assertArrayEquals(image, Files.readAllBytes(cached.toPath()));

            PairShoesActivity pair = open(PairShoesActivity.class, drawer(main, R.id.nav_connect_shoes));
            Intent toScan = next(pair);
            FihCaptureActivity capture = open(FihCaptureActivity.class, toScan);
            scan(capture, chip.qrText());
            TextView state = (TextView) capture.findViewById(R.id.state_text);
            // The upgrade-completed text must appear on the capture screen, with progress at 100%,
            // before the screen finishes.
            until(() -> capture.getString(R.string.chip_upgrade_completed_text).contentEquals(state.getText()));
            assertEquals("100%", ((TextView) capture.findViewById(R.id.progress_text)).getText().toString());
            until(capture::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
            // The chip itself now reports version 7, and the app stored 7 as the chip version.
            assertEquals(7, chip.version);
            assertEquals(7, Utility.getSharedPreferenceValue(main, "BLE_CHIP_VERSION", 0));
        } finally {
            // Resets the server to version 0 with no image even if an assertion failed, so later
            // app starts fetch nothing.
            TestEnv.server().putFirmware(0, null);
        }
    }

    /** Backing out of the scanner leaves "connect shoes" without opening the scanner again. */
    @Test
    public void cancelledScanLeavesConnectShoes() {
        ShoeChip.install(TestEnv.app());
        // Built directly, with no signed-in user or main screen behind it.
        ActivityController<PairShoesActivity> pair = Robolectric.buildActivity(PairShoesActivity.class).setup();
        Intent toScan = next(pair.get());
        FihCaptureActivity capture = open(FihCaptureActivity.class, toScan);
        capture.onBackPressed();
        // The pairing screen is paused and stopped before the result is delivered, as it is while
        // the scanner covers it; start and resume then let it act on the result.
        pair.pause().stop();
        result(capture, pair.get(), toScan);
        pair.start().resume();
        // Runs the work posted during resume before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pair.get().isFinishing());
        // Drains every activity the pairing screen started; none may be the capture screen, so the
        // scanner was not reopened. An intent with no component compares as null.
        for (Intent i; (i = shadowOf(pair.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(FihCaptureActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }
}
