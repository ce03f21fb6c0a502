package com.melrolia.smartsports.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the read-only city database (table "nation": id, code, province, city, parent). The
 * database ships ready-made as R.raw.city; UpdateProfileActivity copies it into the context's
 * database directory before its first read. It carries its own version, so onCreate and onUpgrade
 * never build it.
 */
public class CityDatabaseHelper extends SQLiteOpenHelper {

    public CityDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table comes with the copied file.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The copied file is already at the version the callers ask for.
    }
}
