package com.melrolia.smartsports.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the shoe tests share: waiting with the clock moving, following started screens, the main screen. */
public final class Steps {
    private Steps() {
    }

    /** Runs the main looper with its clock moving (the chip's queue is a real thread) until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next screen started from this one (or from anywhere, for null). */
    public static Intent next(Activity from) {
        Intent[] got = new Intent[1];
        until(() -> (got[0] = from == null ? shadowOf(TestEnv.app()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity()) != null);
        return got[0];
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(cls, next(from));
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
