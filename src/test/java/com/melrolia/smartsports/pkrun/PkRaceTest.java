/*
 * Plays a PK race through PKRunningActivity against a socket-based PkServer and a ServerSocket the
 * test answers itself, with further direct checks on the two room-creation tasks and on the result
 * page. setUp() clears the static run flags, points the app at the servers, stores the user as id
 * "me" and nickname "Me", and installs a ShoeChip. leave() destroys every activity built through
 * race() and clears the flags again, since RunningManager keeps them in static fields. Messages
 * are JSON objects written raw onto TCP by send() and read back with PkServer.read. The public
 * static helpers (start, scienceScreen, withShoes, shows) let other tests reach the same screens.
 */
package com.melrolia.smartsports.pkrun;

import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.next;
import static com.melrolia.smartsports.TestEnv.open;
import static com.melrolia.smartsports.TestEnv.text;
import static com.melrolia.smartsports.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.login.FirstActivity;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.PKHistoryTable;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.shoes.SelectShoesActivity;
import com.melrolia.smartsports.shoes.SelectShoesModeActivity;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import standin.PkServer;
import standin.ShoeChip;

/** P1 (the PK race from the main screen) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PkRaceTest {
    /**
     * A fresh chip for each test, installed by setUp.
     */
    private ShoeChip chip;
    /**
     * Every race activity built through race(), kept so leave() can take each one through destroy
     * instead of leaving it alive after the test.
     */
    private final List<ActivityController<PKRunningActivity>> races = new ArrayList<>();

    @Before
    public void setUp() {
        chip = start();
    }

    /** The app pointed at the stand-ins, the chip in range, no run going. */
    public static ShoeChip start() {
        // The static run flags are cleared first, so a run left flagged by an earlier test does
        // not carry into this one.
        noRun();
        TestEnv.pointAppAtServer();
        // These two values become _id "me" and Name "Me" in what the app writes on the socket,
        // exactly as the joiner check expects.
        Utils.getSharedPreferences(app()).edit().putString("ID", "me").putString("NICKNAME", "Me").commit();
        return ShoeChip.install(app());
    }

    @After
    public void leave() {
        // Full lifecycle teardown for each race this test built.
        for (ActivityController<PKRunningActivity> c : races) c.pause().stop().destroy();
        noRun();
    }

    public static void noRun() {
        RunningManager.FLAG_RUN_STATUS = false;
        RunningManager.NOW_RUN_TYPE = RunningManager.RunType.NONE;
    }

    private PKRunningActivity race(Intent intent) {
        ActivityController<PKRunningActivity> c = Robolectric.buildActivity(PKRunningActivity.class, intent).setup();
        races.add(c);
        return c.get();
    }

    /** Whether a TextView on screen under root shows exactly this text. */
    public static boolean shows(View v, String s) {
        // Matches only a visible TextView whose whole text equals s: a substring is not enough,
        // and a view inside a hidden parent is skipped, because isShown checks the ancestors too.
        if (v instanceof TextView && v.isShown() && s.contentEquals(((TextView) v).getText())) return true;
        // Depth-first over the children; instanceof is in the loop condition, so a view that is
        // not a group simply ends the search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    static void send(OutputStream out, String json) throws Exception {
        // UTF-8 bytes with no delimiter, so the receiver must split back-to-back objects itself;
        // the joiner check relies on this when it sends two in one write.
        out.write(json.getBytes("UTF-8"));
        out.flush();
    }

    /** From the launcher, signed in (with the chip as the user's smart pair when given), to the science screen. */
    public static SelectShoesModeActivity scienceScreen(String account, ShoeChip chip) {
        String me = TestEnv.signedInUser(account, "pw1");
        // With a chip given, the server gets one smart shoe record for the user carrying the
        // chip's MAC and sensor, so withShoes finds exactly one pair.
        if (chip != null) {
            TestEnv.server().addUserShoe(me, "Brand", "ANTA", "Name", "Racer", "IsSmart", "true", "BTMac", chip.mac,
                    "Sensor", chip.sensor);
        }
        // The launcher screen sends a signed-in user on to the main screen, which next(null) picks
        // up.
        Robolectric.buildActivity(FirstActivity.class).setup();
        AntaActivity main = open(AntaActivity.class, next(null));
        main.findViewById(R.id.main_scientific_test).performClick();
        return open(SelectShoesModeActivity.class, next(main));
    }

    /** The mode button, then the smart pair picked on the shoe screen: what the app starts next. */
    public static Intent withShoes(SelectShoesModeActivity mode, int button) {
        mode.findViewById(button).performClick();
        SelectShoesActivity shoes = open(SelectShoesActivity.class, next(mode));
        ListView list = shoes.findViewById(android.R.id.list);
        // The shoe list loads from the server; any count other than one keeps this waiting.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Selects row 0, then confirms; the intent returned is what the confirm started.
        list.performItemClick(null, 0, 0);
        shoes.findViewById(R.id.toselect).performClick();
        return next(shoes);
    }

    @Test
    public void p1RaceFromTheMainScreen() throws Exception {
        Intent toRace = withShoes(scienceScreen("pk1@run.example", chip), R.id.toleft);
        // The left mode button must lead to the race screen and no other.
        assertEquals(PKRunningActivity.class.getName(), toRace.getComponent().getClassName());
        String me = Utils.getSharedPreferenceStringValue(app(), "ID", "");
        PKRunningActivity race = race(toRace);

        // create a room for 10 s: one row down on the wheel from 20 s
        race.findViewById(R.id.fragment_pkruning_select_mode_start_pk).performClick();
        // Runs the posted work so the wheel is on screen before it is dragged.
        shadowOf(Looper.getMainLooper()).idle();
        View wheel = race.findViewById(R.id.picker);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Each move goes 1 px further from the down point, and the loop stops as soon as
        // getCountdown() leaves 20, so the drag is the smallest one that changes the value; y <
        // 2000 caps it if nothing changes, and the assert then fails.
        for (int y = 1; race.getCountdown() == 20 && y < 2000; y++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(10, race.getCountdown());
        race.findViewById(R.id.start).performClick();
        // The room id view appears once the server answers the create-room request.
        until(() -> race.findViewById(R.id.fragment_pkruning_roomid_textview) != null);
        String roomId = text(race.getWindow().getDecorView(), R.id.fragment_pkruning_roomid_textview);

        // a second runner joins the room
        Socket rival = new Socket(PkServer.HOST, TestEnv.pkServer().getPort());
        // With a 20 s read timeout, a reply that never comes fails the read instead of blocking
        // the test.
        rival.setSoTimeout(20000);
        Reader in = new InputStreamReader(rival.getInputStream(), "UTF-8");
        OutputStream out = rival.getOutputStream();
        send(out, "{\"_id\":\"rival\",\"Name\":\"Rival\",\"Gender\":1,\"RoomId\":\"" + roomId + "\",\"Status\":\"joinRoom\"}");
        // The server's join reply lists both runners.
        assertEquals(2, PkServer.read(in).getAsJsonArray("Users").size());
        until(() -> shows(race.getWindow().getDecorView(), "Rival"));

        // The creator starts the race; the server's begin message carries an OpenId that the rival
        // must echo in its finish.
        race.findViewById(R.id.fragment_pkruning_waiting_start_pk_btn).performClick();
        JsonObject begin = PkServer.read(in);
        assertEquals("begin", begin.get("Status").getAsString());
        // The rival finishes at once with 40 steps, fewer than the user's 60 checked below, so the
        // result page must show the user as the winner.
        send(out, "{\"RoomId\":\"" + roomId + "\",\"OpenId\":\"" + begin.get("OpenId").getAsString()
                + "\",\"Status\":\"finish\",\"Result\":{\"_id\":\"rival\",\"Name\":\"Rival\",\"Gender\":1,\"Steps\":40,\"StepsFreq\":240}}");

        // Steps are walked only once the chip reports mode 2.
        until(() -> chip.mode == 2);
        List<String> shown = new ArrayList<>(); // every countdown text, none of them below zero
        until(() -> race.findViewById(R.id.countdown) != null);
        ((TextView) race.findViewById(R.id.countdown)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // walk(30) must come out as 60 steps, the figure checked in both the finish message and
        // the history row.
        chip.walk(30);
        View root = race.getWindow().getDecorView();
        // The result page's root becomes visible once the countdown has run out.
        until(() -> root.findViewById(R.id.rootview) != null && root.findViewById(R.id.rootview).isShown());
        JsonObject finish = PkServer.read(in);
        // The user's own entry is the first in the finish message's Result array.
        assertEquals(me, finish.getAsJsonArray("Result").get(0).getAsJsonObject().get("_id").getAsString());
        assertEquals(60, finish.getAsJsonArray("Result").get(0).getAsJsonObject().get("Steps").getAsInt());
        // The headline is the winner text formatted with the 10 s race time.
        assertEquals(race.getString(R.string.pk_resulttitle_winer, 10), text(root, R.id.afterfinish_text));
        assertEquals("60" + race.getString(R.string.steps_suffix, 10), text(root, R.id.afterfinish_relativeLayout2_text3_data));
        assertTrue(shows(root, "Rival"));
        // No recorded countdown text may contain a minus sign (for example "-1" after time is up);
        // the text itself is the failure message.
        for (String t : shown) assertFalse(t, t.contains("-"));
        rival.close();

        Cursor[] row = new Cursor[1]; // written on a thread when the finish page opened
        // Polls the PK history provider until it holds a row; the one-element array lets the
        // lambda hand back the cursor it opened.
        until(() -> (row[0] = app().getContentResolver().query(SportsProviderContract.URI_PKHISTORY, null, null, null,
                null)).moveToFirst());
        assertEquals(60, row[0].getInt(row[0].getColumnIndex(PKHistoryTable.COLUMN_STEPS)));
        // The stored running time is the 10 s chosen on the wheel.
        assertEquals(10, row[0].getInt(row[0].getColumnIndex(PKHistoryTable.COLUMN_RUNNINGTIME)));
    }

    private static String dialogTitle() {
        // String.valueOf turns a null title into "null", so a wait on this title keeps polling
        // instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Both create-room tasks show the room id that the server answers. */
    @Test
    public void createRoomTasksShowTheRoomsId() {
        // An empty intent: the activity here only hosts the tasks' dialogs.
        PKRunningActivity activity = race(new Intent());
        CreateRoomRequestBody me = new CreateRoomRequestBody();
        me.set_id("me");
        me.setName("Me");
        me.setStatus(PKInfo.CREATE_ROOM);
        // The first task is started against the PK server; its room id is read from the dialog it
        // shows.
        new PKTask(PkServer.HOST, TestEnv.pkServer().getPort(), me, activity).execute();
        String first = roomIdShown();
        // The id must be a positive number, possibly zero-padded, such as 00007.
        assertTrue(first.matches("0*[1-9][0-9]*"));
        // Resetting lets roomIdShown wait for the second task's dialog and not find the first one.
        ShadowDialog.reset();
        new CopyOfPKTask(PkServer.HOST, TestEnv.pkServer().getPort(), me, activity).execute();
        // The server hands out consecutive ids; comparing as integers ignores padding, so 00007
        // followed by 8 passes.
        assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(roomIdShown()));
    }

    private static String roomIdShown() {
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pk_getid_dailog_roomid_textview) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pk_getid_dailog_roomid_textview)).getText().toString();
    }

    /** What a joiner writes, replies in one TCP read, server errors, terminate, and the heartbeat watchdog. */
    @Test
    public void messagesAreEncodedDispatchedAndWatched() throws Exception {
        // Port 0 takes any free port, bound to the PK host with a backlog of 1; the app's port
        // preference is then pointed at it, so the test sees the raw bytes the app writes.
        ServerSocket fake = new ServerSocket(0, 1, InetAddress.getByName(PkServer.HOST));
        // accept() fails after 15 s if the app never connects.
        fake.setSoTimeout(15000);
        Utils.getSharedPreferences(app()).edit().putString("pk_server_port", "" + fake.getLocalPort()).commit();
        PKRunningActivity activity = race(new Intent());
        activity.findViewById(R.id.fragment_pkruning_select_mode_input_room_id).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        ((EditText) join.findViewById(R.id.pk_running_input_room_id_dailog_edittext)).setText("00042");
        join.findViewById(R.id.pk_running_input_room_id_dailog_ok_btn).performClick();

        Socket socket = fake.accept();
        socket.setSoTimeout(15000);
        Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
        OutputStream out = socket.getOutputStream();
        // The exact wire form: key order, and the Gender 0 and empty Photo written for a user with
        // no stored gender or photo.
        assertEquals("{\"_id\":\"me\",\"Name\":\"Me\",\"Gender\":0,\"Photo\":\"\",\"RoomId\":\"00042\",\"Status\":\"joinRoom\"}",
                PkServer.read(in).toString());
        // A heartbeat follows the join.
        assertEquals("{\"Status\":\"heartbeat\",\"desc\":\"\"}", PkServer.read(in).toString());

        // An error and the join reply go out back to back in one write, so the app must split and
        // act on both from a single read.
        send(out, "{\"Status\":\"error\",\"desc\":\"not found this room\"}{\"Status\":\"joinRoom\",\"RoomId\":\"42\","
                + "\"PKTime\":30,\"Users\":[{\"_id\":\"me\",\"Name\":\"Me\"},{\"_id\":\"b\",\"Name\":\"Bea\",\"Gender\":0}]}");
        View root = activity.getWindow().getDecorView();
        until(() -> shows(root, "Bea"));
        // The error still brings up the room-overdue dialog even though the join reply after it is
        // handled.
        assertEquals(activity.getString(R.string.pk_input_room_id_overdue_dailog_title), dialogTitle());
        // The id shown is the typed 00042, not the server's 42.
        assertEquals("00042", text(root, R.id.fragment_pkruning_roomid_textview));
        assertEquals("30", text(root, R.id.fragment_pkruning_waiting_pktime_textview));
        // The user is not listed in the waiting grid.
        assertFalse(shows(root.findViewById(R.id.fragment_pkruning_waiting_vs_gridview), "Me"));
        // The start button stays hidden for this joiner.
        assertFalse(root.findViewById(R.id.fragment_pkruning_waiting_start_pk_btn).isShown());

        send(out, "{\"Status\":\"error\",\"desc\":\"least two members or more\"}");
        String leastTwo = activity.getString(R.string.pk_runing_waiting_error_least_two_members_text);
        until(() -> leastTwo.equals(ShadowToast.getTextOfLatestToast()));
        // Each row holds the status and desc to send, then the dialog title expected; the
        // heartbeat row expects the server-error title.
        String[][] replies = {
                {"terminate", "this game is terminated by creator",
                        activity.getString(R.string.pk_runing_waiting_error_canceled_by_creator_text)},
                {"heartbeat", "", activity.getString(R.string.pk_runing_waiting_error_server_error_text)}};
        for (String[] r : replies) {
            send(out, "{\"Status\":\"" + r[0] + "\",\"desc\":\"" + r[1] + "\"}");
            until(() -> r[2].equals(dialogTitle()));
        }
        // once the watchdog has fired the app stops its heartbeats and closes the connection
        while (PkServer.read(in) != null) {
        }
        // The activity also reports its heartbeat connection as ended.
        assertFalse(activity.isHeartBeatConnect());
        fake.close();
    }

    private PKRunningActivity ranking(String results) {
        PKRunningActivity activity = race(new Intent());
        // A finish message with PKTime 30 goes straight to showResult with no socket involved, and
        // the looper is idled so the page is drawn.
        activity.showResult("{\"Status\":\"finish\",\"RoomId\":\"1\",\"PKTime\":30,\"Result\":[" + results + "]}");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String row(String id, String name, int gender, int steps) {
        // StepsFreq is twice the steps: 500 steps give 1000, the frequency the lost race's
        // headline shows.
        return "{\"_id\":\"" + id + "\",\"Name\":\"" + name + "\",\"Gender\":" + gender + ",\"Steps\":" + steps
                + ",\"StepsFreq\":" + steps * 2 + "}";
    }

    /** The headline names the winner (the user on a tie); the list ranks the others from 2, the user's row lit. */
    @Test
    public void rankingHeadlineAndRows() {
        // The user and Bea tie at 300 steps; the user must take the winner headline and drop out
        // of the list, which leaves Bea at rank 2 and Cal at rank 3.
        PKRunningActivity tie = ranking(row("b", "Bea", 0, 300) + "," + row("me", "Me", 1, 300) + ","
                + row("c", "Cal", 1, 100));
        View root = tie.getWindow().getDecorView();
        assertEquals(tie.getString(R.string.pk_resulttitle_winer, 30), text(root, R.id.afterfinish_text));
        assertEquals("Me", text(root, R.id.afterfinish_relativeLayout2_text1));
        ListAdapter rows = ((ListView) tie.findViewById(R.id.fragment1_listView)).getAdapter();
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, null);
        assertEquals("2", text(first, R.id.topnum));
        assertEquals("Bea", text(first, R.id.shoes_running_date));
        // Bea's Gender 0 selects the female challenger image.
        assertEquals(R.drawable.challenger_female_in,
                shadowOf(((ImageView) first.findViewById(R.id.toplogo2)).getDrawable()).getCreatedFromResId());
        assertEquals("Cal", text(rows.getView(1, null, null), R.id.shoes_running_date));

        // The user is last with 100 steps, so the loser headline shows and Bea, on 500 steps, is
        // the named winner.
        PKRunningActivity lost = ranking(row("b", "Bea", 0, 500) + "," + row("c", "Cal", 1, 300) + ","
                + row("me", "Me", 1, 100));
        root = lost.getWindow().getDecorView();
        assertEquals(lost.getString(R.string.pk_resulttitle_loser, 30), text(root, R.id.afterfinish_text));
        assertEquals("Bea", text(root, R.id.afterfinish_relativeLayout2_text1));
        assertEquals("1000" + lost.getString(R.string.pk_frequnce), text(root, R.id.afterfinish_relativeLayout2_text2_data));
        rows = ((ListView) lost.findViewById(R.id.fragment1_listView)).getAdapter();
        // Row 1 holds rank 3: the winner is left out of the list, so the list starts at rank 2.
        View mine = rows.getView(1, null, null);
        assertEquals("3", text(mine, R.id.topnum));
        assertEquals("100" + lost.getString(R.string.steps_suffix, 30), text(mine, R.id.text_stepsdata));
        // The user's own row is lit with white at alpha 0x60.
        assertEquals(0x60FFFFFF, ((ColorDrawable) mine.findViewById(R.id.all_layout).getBackground()).getColor());
    }
}
