package com.melrolia.smartsports.shoes;

import static com.melrolia.smartsports.shoes.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import com.google.gson.JsonObject;
import com.melrolia.smartsports.pairshoes.FihCaptureActivity;
import com.melrolia.smartsports.pairshoes.PairingJobsTest;
import com.melrolia.smartsports.runhistory.HistoryMainActivity;
import com.melrolia.smartsports.service.ota.OTAManager;
import com.melrolia.smartsports.utils.Utils;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.ShoeChip;

/** B1–B5: my shoes, adding shoes, a shoe's detail, reviews and recommendations. */
@RunWith(RobolectricTestRunner.class)
public class ShoesJobsTest {
    final Context app = TestEnv.app();
    final CloudServer server = TestEnv.server();

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    int count(android.net.Uri uri, String where) {
        Cursor c = app.getContentResolver().query(uri, null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void b1MyShoesListsRunsWarnsOpensAndDeletes() {
        ShoeChip.install(app);
        String me = TestEnv.signedInUser("shoes-b1@run.example", "pw1");
        String worn = server.addUserShoe(me, "Brand", "ANTA", "Name", "Road 1", "SerialNumber", "S101", "IsSmart", "false",
                "Size", "105", "Limit", "10", "Color", "red", "PurchaseDate", "2016-01-05", "Series", "ANTA");
        String fresh = server.addUserShoe(me, "Brand", "Trailco", "Name", "Hill 2", "SerialNumber", "", "IsSmart", "false",
                "Size", "106", "Limit", "0");
        AntaActivity main = start();
        run(me, worn, 6f);
        run(me, worn, 5f);
        run(me, fresh, 3f);
        MyShoesActivity shoes = open(MyShoesActivity.class, drawer(main, R.id.nav_my_shoes));
        ListView list = (ListView) shoes.findViewById(android.R.id.list);
        until(() -> list.getChildCount() == 2 && "2".equals(text(list.getChildAt(1), R.id.shoesinfo2)));
        View hill = row(list, 0), road = row(list, 1);
        assertEquals("Road 1", text(road, R.id.shoesinfo));
        assertEquals(View.VISIBLE, road.findViewById(R.id.errortext).getVisibility());
        assertEquals("1", text(hill, R.id.shoesinfo2));
        assertEquals(View.GONE, hill.findViewById(R.id.errortext).getVisibility());

        road.findViewById(R.id.review).performClick();
        assertEquals("S101", open(ShoesReviewActivity.class, next(shoes)).getIntent().getStringExtra("serialnumber"));
        hill.findViewById(R.id.xiangqing).performClick();
        assertEquals(fresh, next(shoes).getStringExtra("shoesid"));

        shadowOf(shoes).clickMenuItem(R.id.menu_delete);
        ((CheckBox) row(list, 1).findViewById(R.id.cb)).setChecked(true);
        until(() -> shoes.findViewById(R.id.myshoes_dialog).getVisibility() == View.VISIBLE);
        shoes.findViewById(R.id.myshoes_delete_ok).performClick();
        until(() -> list.getChildCount() == 1);
        assertEquals("Hill 2", text(row(list, 0), R.id.shoesinfo));
        assertEquals(1, server.user(me).getAsJsonArray("UserShoes").size());
        assertEquals(0, count(SportsProviderContract.URI_MYSHOES, "ShoesId='" + worn + "'"));
        assertEquals(0, count(SportsProviderContract.URI_RUNHISTORY, "ShoeId='" + worn + "'"));
    }

    @Test
    public void b3ShoeDetailHistoryInfoAndChipTabs() throws Exception {
        ShoeChip chip = ShoeChip.install(app);
        String me = TestEnv.signedInUser("shoes-b3@run.example", "pw3");
        String shoe = server.addUserShoe(me, "Brand", "ANTA", "Name", "Smart 3", "SerialNumber", "S301", "IsSmart", "true",
                "Size", "105", "Limit", "800", "Color", "red", "PurchaseDate", "2016-03-01", "Series", "ANTA",
                "BTMac", chip.mac, "Sensor", chip.sensor, "Feet", "1");
        server.putFirmware(9, ShoeChip.firmware(9, 600));
        try {
            AntaActivity main = start();
            until(() -> Utils.getSharedPreferenceIntValue(app, OTAManager.KEY_CACHE_FIRMWARE_VERSION, 0) == 9);
            run(me, shoe, 4f);
            run(me, shoe, 6f);
            MyShoesActivity shoes = open(MyShoesActivity.class, drawer(main, R.id.nav_my_shoes));
            row((ListView) shoes.findViewById(android.R.id.list), 0).findViewById(R.id.xiangqing).performClick();
            ShoesInfoActivity info = next(shoes, ShoesInfoActivity.class);
            ViewPager pager = (ViewPager) info.findViewById(R.id.myshoesinfo_viewpager);

            // history: totals and the rankings, which open the run in the history
            assertEquals("2", text(info, R.id.shoesinfo_f1_data));
            ListView ranks = (ListView) info.findViewById(R.id.fragment1_listView);
            ranks.performItemClick(row(ranks, 0), 0, 0);
            assertEquals(HistoryMainActivity.class.getName(), next(info).getComponent().getClassName());

            // info: a new size goes to the server and the database
            pager.setCurrentItem(1);
            info.findViewById(R.id.shoesinfo_f2_edit).performClick();
            info.findViewById(R.id.spinner_size_data).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 7, 7);
            info.findViewById(R.id.send).performClick();
            until(() -> "107".equals(serverShoe(me).get("Size").getAsString()));
            assertEquals(1, count(SportsProviderContract.URI_MYSHOES, "ShoesId='" + shoe + "' and Size='107'"));

            // chip: version, battery and foot read from the chip; the foot changed on chip, server and database
            pager.setCurrentItem(2);
            until(() -> "3".equals(text(info, R.id.chip_version_value)) && !text(info, R.id.left_foot_value).isEmpty());
            assertEquals(info.getString(R.string.shoes_info_left_foot), text(info, R.id.left_foot_value));
            assertEquals(R.drawable.icon_battery_full, shadowOf(((TextView) info.findViewById(R.id.battery_value))
                    .getCompoundDrawablesRelative()[0]).getCreatedFromResId());
            info.findViewById(R.id.edit_button).performClick();
            info.findViewById(R.id.left_foot_value).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.select_right).performClick();
            info.findViewById(R.id.send_change).performClick();
            until(() -> serverShoe(me).get("Feet").getAsInt() == 0);
            assertEquals(0, chip.foot);
            assertEquals(1, count(SportsProviderContract.URI_MYSHOES, "ShoesId='" + shoe + "' and Feet=0"));

            info.findViewById(R.id.calibration_button).performClick();
            until(() -> info.getString(R.string.create_smart_shoes_validate_success).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, chip.calibrations);

            // firmware update from the chip tab
            info.findViewById(R.id.upgrade_button).performClick();
            until(() -> "9".equals(text(info, R.id.chip_version_value)));
            assertEquals(View.VISIBLE, info.findViewById(R.id.chip_version_isnewest).getVisibility());

            // three taps on the chip picture scan a gift barcode, which goes to the server
            for (int i = 0; i < 3; i++) info.findViewById(R.id.shoes_type_smart).performClick();
            Intent toGift = next(info);
            FihCaptureActivity gift = open(FihCaptureActivity.class, toGift);
            PairingJobsTest.scan(gift, "GIFT-301");
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn) != null
                    && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
            result(gift, info, toGift);
            until(() -> server.records("gift").stream().anyMatch(g -> "GIFT-301".equals(g.get("Barcode").getAsString())));

            // change chip: the scanned chip goes on to the guide in its change mode
            info.findViewById(R.id.change_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
            Intent toScan = next(info);
            FihCaptureActivity scan = open(FihCaptureActivity.class, toScan);
            PairingJobsTest.scan(scan, chip.qrText());
            until(scan::isFinishing);
            result(scan, info, toScan);
            assertEquals(4, next(info).getIntExtra("action_mode", 0));
        } finally {
            server.putFirmware(0, null);
        }
    }

    JsonObject serverShoe(String user) {
        return server.user(user).getAsJsonArray("UserShoes").get(0).getAsJsonObject();
    }
}
