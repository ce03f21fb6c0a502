package com.melrolia.smartsports.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solrovel.antarun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the read-only city database (table "nation": id, code, province, city, parent). The
 * database ships ready-made as R.raw.city and is copied into the context's database directory the
 * first time it is needed; it carries its own version, so onCreate and onUpgrade never build it.
 */
public class CityDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "CityDatabaseHelper";

    public CityDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        File dbFile = context.getDatabasePath(name);
        if (!dbFile.exists()) {
            copyDatabase(context, dbFile);
        }
    }

    private void copyDatabase(Context context, File dbFile) {
        try {
            dbFile.getParentFile().mkdirs();
            InputStream is = context.getResources().openRawResource(R.raw.city);
            FileOutputStream fos = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "copy city database failed: " + e);
        }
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
