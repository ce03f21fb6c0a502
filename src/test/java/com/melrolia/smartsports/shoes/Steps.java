package com.melrolia.smartsports.shoes;

import static com.melrolia.smartsports.TestEnv.next;
import static com.melrolia.smartsports.TestEnv.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.login.FirstActivity;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.solrovel.antarun.R;

import org.robolectric.Robolectric;

/** Steps the shoe tests share: the main screen, its drawer, results handed back, runs and list rows. */
public final class Steps {
    private Steps() {
    }

    /** The start (FirstActivity) of a signed-in user, up to the main screen. */
    public static AntaActivity start() {
        Robolectric.buildActivity(FirstActivity.class).setup();
        return next(null, AntaActivity.class);
    }

    /** Taps a drawer item of the main screen; returns the screen it starts. */
    public static Intent drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(main);
    }

    /** Hands an activity's result back to the screen that started it. */
    public static void result(Activity from, Activity to, Intent started) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A finished phone run of this many km with the shoe, as a run saves it in the runs table. */
    public static void run(String user, String shoeId, float km) {
        ContentValues v = new ContentValues();
        long end = System.currentTimeMillis();
        v.put(RunHistoryTable.COLUMN_USER_ID, user);
        v.put(RunHistoryTable.COLUMN_SHOE_ID, shoeId);
        v.put(RunHistoryTable.COLUMN_RUN_TYPE, 1);
        v.put(RunHistoryTable.COLUMN_IS_SMART, 0);
        v.put(RunHistoryTable.COLUMN_START_TIME_INTENAL, end - 3600000);
        v.put(RunHistoryTable.COLUMN_END_TIME_INTENAL, end);
        v.put(RunHistoryTable.COLUMN_RUNING_TIME, 3600);
        for (String k : new String[]{RunHistoryTable.COLUMN_PHONE_DISTENCE, RunHistoryTable.COLUMN_CHIP_DISTENCE}) v.put(k, km);
        for (String k : new String[]{RunHistoryTable.COLUMN_PHONE_STEPS, RunHistoryTable.COLUMN_CHIP_STEPS}) v.put(k, (int) (km * 1250));
        for (String k : new String[]{RunHistoryTable.COLUMN_PHONE_AVG_SPEED, RunHistoryTable.COLUMN_CHIP_AVG_SPEED}) v.put(k, (int) (3600 / km));
        v.put(RunHistoryTable.COLUMN_IS_UPLOADED, 1);
        TestEnv.app().getContentResolver().insert(SportsProviderContract.URI_RUNHISTORY, v);
    }

    /** The row view at this position of a list on screen. */
    public static View row(ListView list, int position) {
        until(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }
}
