/*
 * Checks that the content provider stores a run-history row and a shoe row inserted through the
 * application's content resolver, and returns each by its URI. The run is read back by a user-id
 * selection with its float distance, and the shoe by a plain query with its name.
 */
package com.melrolia.smartsports.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SportsProviderTest {

    @Test
    public void runAndShoeGoInAndComeBackThroughTheResolver() {
        // The resolver comes from the Robolectric application, so the URIs reach the provider the
        // app registers.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues run = new ContentValues();
        run.put(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID, "u1");
        run.put(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL, 1000L);
        run.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE, 3.5f);
        resolver.insert(SportsProviderContract.URI_RUNHISTORY, run);

        ContentValues shoe = new ContentValues();
        shoe.put(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID, "s1");
        shoe.put(SportsProviderContract.MyShoesTable.COLUMN_NAME, "Trail");
        resolver.insert(SportsProviderContract.URI_MYSHOES, shoe);

        // The user id is bound as a selection argument in place of the "=?" placeholder.
        Cursor runs = resolver.query(SportsProviderContract.URI_RUNHISTORY, null,
                SportsProviderContract.RunHistoryTable.COLUMN_USER_ID + "=?", new String[] {"u1"}, null);
        assertTrue(runs.moveToFirst());
        // A small tolerance, since the distance is read back as a float.
        assertEquals(3.5f, runs.getFloat(runs.getColumnIndex(
                SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE)), 0.001f);
        runs.close();

        // No selection is given, so the single inserted shoe is the first row.
        Cursor shoes = resolver.query(SportsProviderContract.URI_MYSHOES, null, null, null, null);
        assertTrue(shoes.moveToFirst());
        assertEquals("Trail", shoes.getString(shoes.getColumnIndex(
                SportsProviderContract.MyShoesTable.COLUMN_NAME)));
        shoes.close();
    }
}
