package com.melrolia.smartsports.coachs.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The coach database: the course table (one row per plan) and course_notification (its alarms).
 */
public class CoachDatabaseHelper extends SQLiteOpenHelper {

    public CoachDatabaseHelper(Context context) {
        super(context, "coach.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status 1 marks the active plan; pstime/petime are ms; total_mileage is the planned
        // distance and mileage the race distance of the plan type.
        db.execSQL("CREATE TABLE course (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
                + " status INTEGER, coach_id TEXT, name TEXT, coach_opt TEXT, pstime INTEGER,"
                + " petime INTEGER, total_mileage REAL, mileage REAL, level INTEGER)");
        // type 1 days-left reminder, 2 daily distance reminder, 3 plan end.
        db.execSQL("CREATE TABLE course_notification (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " course_id INTEGER, start_time INTEGER, type INTEGER, daily_mileage TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS course");
        db.execSQL("DROP TABLE IF EXISTS course_notification");
        onCreate(db);
    }
}
