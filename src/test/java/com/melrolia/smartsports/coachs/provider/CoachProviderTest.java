/*
 * Robolectric test that writes one course and one reminder through the ContentResolver and reads
 * them back through the coach provider's two URIs. It also checks getCourseEndTime, which finds
 * the course through the user ID in preferences, along with update and delete counts, the
 * directory MIME type, and a null cursor for an unknown path.
 */
package com.melrolia.smartsports.coachs.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.coachs.CoachContract;
import com.melrolia.smartsports.coachs.CourseEventContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C4: the coach provider is registered and answers its two URIs (SportsProviderTest covers the other). */
@RunWith(RobolectricTestRunner.class)
public class CoachProviderTest {

    @Test
    public void coursesAndTheirRemindersGoInAndComeBackThroughTheResolver() {
        ContentResolver resolver = TestEnv.app().getContentResolver();
        ContentValues course = new ContentValues();
        course.put("user_id", "u1");
        course.put("status", 1);
        course.put("petime", 5000L);
        // The row ID parsed from the returned URI links the reminder to the course through
        // course_id.
        long id = ContentUris.parseId(resolver.insert(CoachContract.CONTENT_URI, course));
        ContentValues reminder = new ContentValues();
        reminder.put("course_id", id);
        reminder.put("start_time", 4000L);
        reminder.put("type", 2);
        reminder.put("daily_mileage", "3.5");
        resolver.insert(CourseEventContract.CONTENT_URI, reminder);

        // getCourseEndTime looks the course up by the ID preference, which commit writes before
        // the call.
        TestEnv.app().getSharedPreferences("com.melrolia.smartsport_preferences", 0).edit().putString("ID", "u1").commit();
        assertEquals(5000L, CoachProvider.getCourseEndTime(TestEnv.app()));
        ContentValues renamed = new ContentValues();
        renamed.put("name", "Ten k");
        assertEquals(1, resolver.update(CoachContract.CONTENT_URI, renamed, "_id = ?", new String[]{String.valueOf(id)}));
        Cursor c = resolver.query(CourseEventContract.CONTENT_URI, null, "course_id = ?", new String[]{String.valueOf(id)}, null);
        c.moveToFirst();
        assertEquals("3.5", c.getString(c.getColumnIndex("daily_mileage")));
        c.close();
        assertEquals("vnd.anta.cursor.dir/coach", resolver.getType(CoachContract.CONTENT_URI));
        // With no selection, delete removes every reminder row; only one was inserted, so the
        // count is 1.
        assertEquals(1, resolver.delete(CourseEventContract.CONTENT_URI, null, null));
        // A path the provider does not match gives a null cursor from query.
        assertNull(resolver.query(Uri.parse("content://com.melrolia.smartshoes.coach.calendar/other"), null, null, null, null));
    }
}
