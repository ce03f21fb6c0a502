/*
 * Drives the shoe screens end to end under Robolectric and checks their effects on the server and
 * the local provider. Each test seeds a signed-in user, server shoes and local runs (through the
 * shared Steps helpers), opens the main screen, and walks from screen to screen by taking each
 * started intent with next or open and tapping real views. Asynchronous work is awaited with until
 * conditions, not fixed delays. The server and provider are then queried directly to confirm what
 * the screens sent or deleted. The small helpers count, pick, index and serverShoe read lists,
 * database rows and the user's first server shoe for those checks.
 */
package com.melrolia.smartsports.shoes;

import static com.melrolia.smartsports.TestEnv.next;
import static com.melrolia.smartsports.TestEnv.open;
import static com.melrolia.smartsports.TestEnv.text;
import static com.melrolia.smartsports.TestEnv.until;
import static com.melrolia.smartsports.shoes.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.pairshoes.FihCaptureActivity;
import com.melrolia.smartsports.pairshoes.PairShoesBluetoothActivity;
import com.melrolia.smartsports.pairshoes.PairingJobsTest;
import com.melrolia.smartsports.pairshoes.PairingOptionActivity;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.runhistory.HistoryMainActivity;
import com.melrolia.smartsports.service.ota.OTAManager;
import com.melrolia.smartsports.service.ota.UpdateFirmwareFileTaskkMgr;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.ShoeChip;

/** B1–B5: my shoes, adding shoes, a shoe's detail, reviews and recommendations. */
@RunWith(RobolectricTestRunner.class)
public class ShoesJobsTest {
    /**
     * Application context shared by every test, used for content-provider queries, string lookups
     * and the installed chip.
     */
    final Context app = TestEnv.app();
    /**
     * Server the tests seed with users, shoes, catalogue items and firmware, and later read back,
     * for example through user(...) and records(...).
     */
    final CloudServer server = TestEnv.server();

    /**
     * Counts the provider rows that match a raw SQL where clause; a null where counts the whole
     * table, as the last check of b2 does with 3 rows.
     */
    int count(android.net.Uri uri, String where) {
        Cursor c = app.getContentResolver().query(uri, null, where, null, null);
        int n = c.getCount();
        // The cursor is closed before returning so repeated counts inside until conditions do not
        // leave cursors open.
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
        // Waits for both rows to be laid out and for the second row to show Road 1's run count of
        // 2, which fixes the order used below: Hill 2 at index 0, Road 1 at index 1.
        until(() -> list.getChildCount() == 2 && "2".equals(text(list.getChildAt(1), R.id.shoesinfo2)));
        View hill = row(list, 0), road = row(list, 1);
        assertEquals("Road 1", text(road, R.id.shoesinfo));
        // Road 1 ran 11 km against a limit of 10, so its warning is expected to be visible; Hill
        // 2, with its single 3 km run, is expected to hide it.
        assertEquals(View.VISIBLE, road.findViewById(R.id.errortext).getVisibility());
        assertEquals("1", text(hill, R.id.shoesinfo2));
        assertEquals(View.GONE, hill.findViewById(R.id.errortext).getVisibility());

        road.findViewById(R.id.review).performClick();
        // The review button hands on the shoe's serial number (S101), not its server id.
        assertEquals("S101", open(ShoesReviewActivity.class, next(shoes)).getIntent().getStringExtra("serialnumber"));
        hill.findViewById(R.id.xiangqing).performClick();
        // The detail button, by contrast, passes the server shoe id under "shoesid".
        assertEquals(fresh, next(shoes).getStringExtra("shoesid"));

        // Delete mode shows a checkbox per row; ticking Road 1's box is expected to bring up the
        // confirmation panel.
        shadowOf(shoes).clickMenuItem(R.id.menu_delete);
        ((CheckBox) row(list, 1).findViewById(R.id.cb)).setChecked(true);
        until(() -> shoes.findViewById(R.id.myshoes_dialog).getVisibility() == View.VISIBLE);
        shoes.findViewById(R.id.myshoes_delete_ok).performClick();
        until(() -> list.getChildCount() == 1);
        assertEquals("Hill 2", text(row(list, 0), R.id.shoesinfo));
        // After confirming, only Hill 2 stays on the server, and both the local shoe row and every
        // local run that used Road 1 are gone.
        assertEquals(1, server.user(me).getAsJsonArray("UserShoes").size());
        assertEquals(0, count(SportsProviderContract.URI_MYSHOES, "ShoesId='" + worn + "'"));
        assertEquals(0, count(SportsProviderContract.URI_RUNHISTORY, "ShoeId='" + worn + "'"));
    }

    @Test
    public void b3ShoeDetailHistoryInfoAndChipTabs() throws Exception {
        // The smart shoe is stored with the chip's MAC and sensor, and Feet 1; the chip tab later
        // reads this back as the left foot.
        ShoeChip chip = ShoeChip.install(app);
        String me = TestEnv.signedInUser("shoes-b3@run.example", "pw3");
        String shoe = server.addUserShoe(me, "Brand", "ANTA", "Name", "Smart 3", "SerialNumber", "S301", "IsSmart", "true",
                "Size", "105", "Limit", "800", "Color", "red", "PurchaseDate", "2016-03-01", "Series", "ANTA",
                "BTMac", chip.mac, "Sensor", chip.sensor, "Feet", "1");
        // Firmware version 9 is offered by the server; the finally block clears it so later tests
        // do not see a pending update.
        server.putFirmware(9, ShoeChip.firmware(9, 600));
        try {
            // Clears a static update task that may still be set from an earlier test in the same
            // JVM, so this test's update can start.
            UpdateFirmwareFileTaskkMgr.mUpdateFirmwareFileTask = null; // a task left from another test
            AntaActivity main = start();
            // The main screen is expected to fetch the server's firmware and cache its version 9
            // in shared preferences before the chip tab is checked.
            until(() -> Utils.getSharedPreferenceIntValue(app, OTAManager.KEY_CACHE_FIRMWARE_VERSION, 0) == 9);
            run(me, shoe, 4f);
            run(me, shoe, 6f);
            MyShoesActivity shoes = open(MyShoesActivity.class, drawer(main, R.id.nav_my_shoes));
            row((ListView) shoes.findViewById(android.R.id.list), 0).findViewById(R.id.xiangqing).performClick();
            // The detail screen opens on its history page, where the two runs of 4 and 6 km give a
            // run count of "2".
            ShoesInfoActivity info = next(shoes, ShoesInfoActivity.class);
            ViewPager pager = (ViewPager) info.findViewById(R.id.myshoesinfo_viewpager);

            // history: totals and the rankings, which open the run in the history
            assertEquals("2", text(info, R.id.shoesinfo_f1_data));
            ListView ranks = (ListView) info.findViewById(R.id.fragment1_listView);
            // Tapping the first ranking row opens the run history screen.
            ranks.performItemClick(row(ranks, 0), 0, 0);
            assertEquals(HistoryMainActivity.class.getName(), next(info).getComponent().getClassName());

            // info: a new size goes to the server and the database
            pager.setCurrentItem(1);
            info.findViewById(R.id.shoesinfo_f2_edit).performClick();
            info.findViewById(R.id.spinner_size_data).performClick();
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 7, 7);
            info.findViewById(R.id.send).performClick();
            until(() -> "107".equals(serverShoe(me).get("Size").getAsString())
                    && count(SportsProviderContract.URI_MYSHOES, "ShoesId='" + shoe + "' and Size='107'") == 1);

            // chip: version, battery and foot read from the chip; the foot changed on chip, server and database
            pager.setCurrentItem(2);
            // The chip page reads the version and foot from the chip itself; "3" and the left foot
            // come from the chip, not from the stored shoe.
            until(() -> "3".equals(text(info, R.id.chip_version_value))
                    && info.getString(R.string.shoes_info_left_foot).equals(text(info, R.id.left_foot_value)));
            assertEquals(R.drawable.icon_battery_full, shadowOf(((TextView) info.findViewById(R.id.battery_value))
                    .getCompoundDrawablesRelative()[0]).getCreatedFromResId());
            // Changing the foot takes a confirmation and a main-looper idle before the left/right
            // picker dialog exists; choosing right sends Feet 0 to the server, the provider and
            // the chip.
            info.findViewById(R.id.edit_button).performClick();
            info.findViewById(R.id.left_foot_value).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.select_right).performClick();
            info.findViewById(R.id.send_change).performClick();
            until(() -> serverShoe(me).get("Feet").getAsInt() == 0
                    && count(SportsProviderContract.URI_MYSHOES, "ShoesId='" + shoe + "' and Feet=0") == 1);
            assertEquals(0, chip.foot);

            // Calibration is confirmed by the success toast and one calibration counted on the
            // chip.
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
            // The scanner's result has to be handed back by hand, because Robolectric does not
            // deliver it to the detail screen.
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
            Intent toGuide = next(info);
            assertEquals(4, toGuide.getIntExtra("action_mode", 0));
            assertEquals("ANTA", toGuide.getStringExtra("series"));
        } finally {
            // Runs even if an assertion fails, removing firmware 9 so the next test starts without
            // an update.
            server.putFirmware(0, null);
        }
    }

    /** Taps the list item whose TextView with this id shows the text. */
    static void pick(ListView list, int id, String text) {
        until(() -> index(list, id, text) >= 0);
        int i = index(list, id, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Returns the first adapter position whose view shows the text in the given TextView, or -1
     * when the adapter is null or nothing matches; each item view is built anew through getView.
     */
    static int index(ListView list, int id, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(text(list.getAdapter().getView(i, null, list), id))) return i;
        }
        return -1;
    }

    @Test
    public void b2AddSmartCatalogueAndOtherBrandShoes() {
        ShoeChip chip = ShoeChip.install(app);
        String me = TestEnv.signedInUser("shoes-b2@run.example", "pw2");
        Utils.ShoeVersion = 0;
        AntaActivity main = start();
        // The catalogue entries carry the same gender label the app derives from the user's gender
        // (the women's string when getGender() is 0, otherwise "Men").
        String gender = Utils.getGender() == 0 ? app.getString(R.string.update_profile_gender_weman) : "Men";
        server.addCatalogueShoe("S221", "Smart Flyer", gender, "blue", true, 899, 800, TestEnv.png(8, 8, 0x2255cc));
        server.addCatalogueShoe("S222", "City Walker", gender, "grey", false, 399, 600, TestEnv.png(8, 8, 0x888888));

        // no shoes yet: my shoes leads to the add-shoes hub; smart shoe, paired by a Bluetooth scan
        MyShoesActivity mine = open(MyShoesActivity.class, drawer(main, R.id.nav_my_shoes));
        AddNewShoesActivity hub = next(mine, AddNewShoesActivity.class);
        hub.findViewById(R.id.add_smart_shoes).performClick();
        Intent toOption = next(hub);
        PairingOptionActivity option = open(PairingOptionActivity.class, toOption);
        option.findViewById(R.id.button_bluetooth).performClick();
        Intent toScan = next(option);
        PairShoesBluetoothActivity bt = open(PairShoesBluetoothActivity.class, toScan);
        bt.findViewById(R.id.btn_next).performClick();
        // The chip starts advertising only now, after the scan screen's next button; its name then
        // has to appear in the found-devices list.
        assertTrue(chip.advertise());
        ListView found = (ListView) bt.findViewById(R.id.list_devices);
        pick(found, R.id.device_name, chip.name);
        ((EditText) bt.findViewById(R.id.et_pid)).setText(chip.sensor.substring(chip.sensor.length() - 4));
        bt.findViewById(R.id.btn_pid_send).performClick();
        until(bt::isFinishing);
        // The results are passed back up the chain, first scan to option and then option to hub,
        // before the hub opens the catalogue.
        result(bt, option, toScan);
        result(option, hub, toOption);
        AddNewShoesToSelectActivity select = next(hub, AddNewShoesToSelectActivity.class);
        ListView catalogue = (ListView) select.findViewById(android.R.id.list);
        pick(catalogue, R.id.shoesinfo, "Smart Flyer");
        CreateShoesActivity create = next(select, CreateShoesActivity.class);
        create.findViewById(R.id.next).performClick();
        CreateShoesGuideActivity guide = next(create, CreateShoesGuideActivity.class);
        guide.findViewById(R.id.dress_already).performClick();
        // Choosing the left foot here is what the final check reads back as Feet 1 on the server.
        guide.findViewById(R.id.select_left).performClick();
        until(() -> guide.findViewById(R.id.prepare_validate_layout).getVisibility() == View.VISIBLE);
        guide.findViewById(R.id.start_validate).performClick();
        until(() -> guide.findViewById(R.id.finish_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, chip.calibrations);
        // Finishing calibration is expected to post a chip record to the server.
        until(() -> !server.records("chip").isEmpty());
        guide.findViewById(R.id.view_my_shoes).performClick();
        assertEquals(ShoesInfoActivity.class.getName(), next(guide).getComponent().getClassName());

        // a catalogue shoe, from the list's add menu
        mine = open(MyShoesActivity.class, drawer(main, R.id.nav_my_shoes));
        shadowOf(mine).clickMenuItem(R.id.menu_add);
        hub = next(mine, AddNewShoesActivity.class);
        hub.findViewById(R.id.add_anta_shoes).performClick();
        select = next(hub, AddNewShoesToSelectActivity.class);
        ListView plain = (ListView) select.findViewById(android.R.id.list);
        pick(plain, R.id.shoesinfo, "City Walker");
        // A plain catalogue shoe skips the guide and goes straight to the finish screen, which
        // saves it and then returns to My Shoes through the selection screen.
        Intent toFinish = next(select);
        AddNewShoesFinishActivity finish = open(AddNewShoesFinishActivity.class, toFinish);
        finish.findViewById(R.id.save).performClick();
        until(() -> finish.findViewById(R.id.relativelayout_finish).getVisibility() == View.VISIBLE);
        finish.findViewById(R.id.lookmyhoses).performClick();
        result(finish, select, toFinish);
        assertEquals(MyShoesActivity.class.getName(), next(select).getComponent().getClassName());

        // a shoe of another brand
        mine = open(MyShoesActivity.class, drawer(main, R.id.nav_my_shoes));
        shadowOf(mine).clickMenuItem(R.id.menu_add);
        hub = next(mine, AddNewShoesActivity.class);
        hub.findViewById(R.id.add_other_shoes).performClick();
        AddNewOtherShoesActivity other = next(hub, AddNewOtherShoesActivity.class);
        ((EditText) other.findViewById(R.id.activity_addothershoes_brand_edittext)).setText("Trailco");
        ((EditText) other.findViewById(R.id.activity_addothershoes_name_edittext)).setText("Hill 9");
        other.findViewById(R.id.activity_addothershoes_addshos_btn).performClick();
        AddNewOtherShoesFinishActivity done = next(other, AddNewOtherShoesFinishActivity.class);
        done.findViewById(R.id.activity_addothershoesfinish_mystore_btn).performClick();
        mine = next(done, MyShoesActivity.class);

        ListView list = (ListView) mine.findViewById(android.R.id.list);
        // All three shoes have to show in the list, be stored on the server in creation order and
        // exist as three local rows.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        JsonArray onServer = server.user(me).getAsJsonArray("UserShoes");
        assertEquals(3, onServer.size());
        JsonObject smart = onServer.get(0).getAsJsonObject();
        assertEquals(chip.mac, smart.get("BTMac").getAsString());
        assertEquals(chip.sensor, smart.get("Sensor").getAsString());
        assertEquals(1, smart.get("Feet").getAsInt());
        assertEquals("S222", onServer.get(1).getAsJsonObject().get("SerialNumber").getAsString());
        assertEquals("Trailco", onServer.get(2).getAsJsonObject().get("Brand").getAsString());
        assertEquals(3, count(SportsProviderContract.URI_MYSHOES, null));
    }

    @Test
    public void b4ReviewsListAverageAndWriteOne() {
        ShoeChip.install(app);
        // The other runner's review is sent through CloudApi while that runner is signed in, so it
        // belongs to a different user for the same serial S401.
        TestEnv.signedInUser("shoes-b4b@run.example", "pw4b"); // another runner's review, sent as the app sends one
        assertEquals(200, new CloudApi(app).CreateRating(TestEnv.form("UserShoeNumber", "S401", "StarPoint", "2", "Rating",
                "Too narrow")).getStatusCode());
        String me = TestEnv.signedInUser("shoes-b4@run.example", "pw4");
        server.addUserShoe(me, "Brand", "ANTA", "Name", "Road 4", "SerialNumber", "S401", "IsSmart", "false",
                "Size", "105", "Limit", "800", "PurchaseDate", "2016-04-01");
        AntaActivity main = start();
        MyShoesActivity shoes = open(MyShoesActivity.class, drawer(main, R.id.nav_my_shoes));
        row((ListView) shoes.findViewById(android.R.id.list), 0).findViewById(R.id.review).performClick();
        ShoesReviewActivity review = next(shoes, ShoesReviewActivity.class);
        // With one review of 2 stars, the shown figure is 2.
        until(() -> review.findViewById(R.id.review_fragment1).getVisibility() == View.VISIBLE && "2".equals(text(review, R.id.other_num)));

        ((RatingBar) review.findViewById(R.id.mythink_ratingbarId)).setRating(4);
        ((EditText) review.findViewById(R.id.edit)).setText("Light and fast");
        review.findViewById(R.id.start).performClick();
        ListView list = (ListView) review.findViewById(android.R.id.list);
        // After this user rates 4, the figure becomes (2 + 4) / 2 = 3 and the list holds both
        // reviews, newest first.
        until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 2
                && "3".equals(text(review, R.id.review_other_num)));
        assertEquals("Light and fast", text(list.getAdapter().getView(0, null, list), R.id.list_shoesname));
        assertEquals("Too narrow", text(list.getAdapter().getView(1, null, list), R.id.list_shoesname));
        assertTrue(server.records("rating").stream().anyMatch(r -> r.get("StarPoint").getAsInt() == 4
                && "Light and fast".equals(r.get("Rating").getAsString())));
    }

    @Test
    public void b5RecommendedShoeFromTheShoeHistory() {
        ShoeChip.install(app);
        server.addCatalogueShoe("S551", "Sky Racer", "Men", "blue", false, 599, 800, TestEnv.png(8, 8, 0x3366ff));
        String me = TestEnv.signedInUser("shoes-b5@run.example", "pw5");
        String shoe = server.addUserShoe(me, "Brand", "ANTA", "Name", "Old 5", "SerialNumber", "S552", "IsSmart", "false",
                "Size", "105", "Limit", "4", "PurchaseDate", "2016-05-01");
        AntaActivity main = start();
        run(me, shoe, 5f); // past the shoe's limit: the recommendation shows
        // The expected name is read straight from the server's suggestion response under
        // item.name, so the check does not depend on which catalogue shoe the server picks.
        String suggested = new JsonParser().parse(new CloudApi(app).getShoeSuggests().getData().toString())
                .getAsJsonObject().getAsJsonObject("item").get("name").getAsString();
        MyShoesActivity shoes = open(MyShoesActivity.class, drawer(main, R.id.nav_my_shoes));
        row((ListView) shoes.findViewById(android.R.id.list), 0).findViewById(R.id.xiangqing).performClick();
        ShoesInfoActivity info = next(shoes, ShoesInfoActivity.class);
        until(() -> info.findViewById(R.id.recommend_shoes).isShown());
        info.findViewById(R.id.recommend_shoes).performClick();
        RecommendActivity recommend = next(info, RecommendActivity.class);
        ImageView picture = (ImageView) recommend.findViewById(R.id.shoes_image);
        until(() -> suggested.equals(text(recommend, R.id.shoes_description)) && picture.getDrawable() != null);
        assertEquals(View.VISIBLE, recommend.findViewById(R.id.buy_layout1).getVisibility());
        recommend.findViewById(R.id.online_shopping).performClick();
        // Online shopping is expected to open a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, next(recommend).getAction());
    }

    /**
     * The user's first shoe on the server; b3 seeds just one shoe, so this is the shoe being
     * edited.
     */
    JsonObject serverShoe(String user) {
        return server.user(user).getAsJsonArray("UserShoes").get(0).getAsJsonObject();
    }
}
