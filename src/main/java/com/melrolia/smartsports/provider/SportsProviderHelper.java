/*
 * Builds and maintains the app's local SQLite schema of seven tables, using the table and column
 * names from SportsProviderContract. onCreate runs the seven create methods inside one
 * transaction. Each create method concatenates a CREATE TABLE statement whose first column is an
 * autoincrement _ID primary key, then executes it. onUpgrade handles a stored version below
 * DB_VERSION by dropping every user table listed in sqlite_master and calling onCreate again, so
 * an upgrade replaces the schema and discards all stored rows.
 */
package com.melrolia.smartsports.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.melrolia.smartsports.provider.SportsProviderContract.MyShoesTable;
import com.melrolia.smartsports.provider.SportsProviderContract.PKHistoryTable;
import com.melrolia.smartsports.provider.SportsProviderContract.ProfileTable;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.melrolia.smartsports.provider.SportsProviderContract.ScienceHistoryTable;
import com.melrolia.smartsports.provider.SportsProviderContract.SlotTable;
import com.melrolia.smartsports.provider.SportsProviderContract.VersionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper passes name, factory and version through and calls onCreate or onUpgrade when
 * the database is first opened, depending on the version stored in the file.
 */
public class SportsProviderHelper extends SQLiteOpenHelper {

	Context mContext;

	public SportsProviderHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		// The context given to the constructor is kept in a package-visible field.
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// All tables are created in one transaction, so an exception from any create step
			// leaves none of them behind.
			db.beginTransaction();
			createTableProfile(db);
			createTableMyShoes(db);
			createTablePKHistory(db);
			createTableVersion(db);
			createTableRunHistory(db);
			createTableSlot(db);
			createTableScienceHistory(db);
			// This is reached only after all seven statements succeed. An exception skips it, and
			// endTransaction in the finally block then rolls the whole schema back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// compare oldVersion and DB_VERSION; older databases are dropped and recreated
		if (oldVersion <= SportsProviderContract.DB_VERSION - 1) {
			// Table names are collected into a list first and dropped only after the cursor is
			// closed, so the schema is not changed while sqlite_master is being read.
			List<String> mTables = new ArrayList<String>();
			// sqlite_master has one row per schema object. Column index 1 is the object's name,
			// and the type filter keeps only tables.
			Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
			if (cursor != null) {
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// is skipped, nothing is dropped, and onCreate runs against the existing tables.
				cursor.moveToFirst();
				while (null != cursor && !cursor.isAfterLast()) {
					String table = cursor.getString(1);
					// android_metadata is maintained by the Android framework, and sqlite_sequence
					// is SQLite's internal counter table for AUTOINCREMENT, which SQLite refuses
					// to drop. Both are therefore left in place.
					if (!(table.equals("android_metadata") || table.equals("sqlite_sequence"))) {
						mTables.add(table);
					}
					cursor.moveToNext();
				}

				if (cursor != null) {
					cursor.close();
				}
			}

			for (String table : mTables) {
				// Every collected table is dropped, including any that onCreate does not recreate.
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			// Recreates all seven tables empty. If CREATE TABLE hits a name that still exists, it
			// throws and the upgrade fails.
			onCreate(db);
		}
	}

	/**
	 * Profile columns are mostly TEXT, with gender declared BOOLEAN, height and weight INTEGER,
	 * and shoe size FLOAT. Under SQLite type affinity, BOOLEAN becomes NUMERIC.
	 */
	private void createTableProfile(SQLiteDatabase sqLiteDatabase) {
		StringBuffer createProfileTableSql = new StringBuffer();
		createProfileTableSql
				.append("CREATE TABLE " + ProfileTable.TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(ProfileTable.COLUMN_USER_ID + " TEXT,").append(ProfileTable.COLUMN_EMAIL + " TEXT,")
				.append(ProfileTable.COLUMN_PASSWORD + " TEXT,").append(ProfileTable.COLUMN_REAL_NAME + " TEXT,")
				.append(ProfileTable.COLUMN_NICK_NAME + " TEXT,").append(ProfileTable.COLUMN_PHONE_NUMBER + " TEXT,")
				.append(ProfileTable.COLUMN_GENDER + " BOOLEAN,").append(ProfileTable.COLUMN_BIRTHDAY + " TEXT,")
				.append(ProfileTable.COLUMN_HEIGHT + " INTEGER,").append(ProfileTable.COLUMN_WEIGHT + " INTEGER,")
				.append(ProfileTable.COLUMN_SHOES_SIZE + " FLOAT,").append(ProfileTable.COLUMN_ADDRESS_PROVIENCE + " TEXT,")
				.append(ProfileTable.COLUMN_ADDRESS_CITY + " TEXT,").append(ProfileTable.COLUMN_ADDRESS_ZONE + " TEXT,")
				.append(ProfileTable.COLUMN_PROFESSION + " TEXT,").append(ProfileTable.COLUMN_EDUCATION + " TEXT,")
				.append(ProfileTable.COLUMN_USER_PHOTO + " TEXT,").append(ProfileTable.COLUMN_CLOTHES_SIZE + " TEXT)");
		// execSQL runs a single statement. A malformed statement throws SQLException, which aborts
		// onCreate before the transaction is marked successful.
		sqLiteDatabase.execSQL(createProfileTableSql.toString());
	}

	/**
	 * SQLite does not enforce sizes such as TEXT(128), INTEGER(128) or BLOB(1280000); only the
	 * affinity derived from the type name applies, so a 300-character value is still stored whole.
	 * The thumbnail column keeps image bytes as a BLOB alongside its URL text.
	 */
	private void createTableMyShoes(SQLiteDatabase sqLiteDatabase) {
		StringBuffer createMyShoesTableSql = new StringBuffer();
		createMyShoesTableSql
				.append("CREATE TABLE " + MyShoesTable.TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(MyShoesTable.COLUMN_SHOES_ID + " TEXT(128),").append(MyShoesTable.COLUMN_SERIAL_NUMBER + " TEXT(128),")
				.append(MyShoesTable.COLUMN_BRAND + " TEXT(128),").append(MyShoesTable.COLUMN_NAME + " TEXT(128),")
				.append(MyShoesTable.COLUMN_IS_SMART + " BOOLEAN,").append(MyShoesTable.COLUMN_BIND_MAC + " TEXT(128),")
				.append(MyShoesTable.COLUMN_THUMB_URL + " TEXT(128),").append(MyShoesTable.COLUMN_THUMB + " BLOB(1280000),")
				.append(MyShoesTable.COLUMN_DESCRIPTION + " TEXT(128),").append(MyShoesTable.COLUMN_RUN_TIMES + " INTEGER(128),")
				.append(MyShoesTable.COLUMN_MAPPINGDATE + " TEXT(128),").append(MyShoesTable.COLUMN_COLOR + " TEXT(128),")
				.append(MyShoesTable.COLUMN_SIZE + " TEXT(128),").append(MyShoesTable.COLUMN_PURCHASE_DATE + " TEXT(128),")
				.append(MyShoesTable.COLUMN_SENSOR + " TEXT(128),").append(MyShoesTable.COLUMN_LIMIT + " INTEGER(128),")
				.append(MyShoesTable.COLUMN_SERIES + " TEXT(128),").append(MyShoesTable.COLUMN_FEET + " INTEGER(128))");
		sqLiteDatabase.execSQL(createMyShoesTableSql.toString());
	}

	/**
	 * Three numeric columns per row: calorie as FLOAT, and steps and running time as INTEGER.
	 */
	private void createTablePKHistory(SQLiteDatabase sqLiteDatabase) {
		StringBuffer createPKHistoryTableSql = new StringBuffer();
		createPKHistoryTableSql.append(
				"CREATE TABLE " + PKHistoryTable.TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(PKHistoryTable.COLUMN_CALORIE + " FLOAT,").append(PKHistoryTable.COLUMN_STEPS + " INTEGER,")
				.append(PKHistoryTable.COLUMN_RUNNINGTIME + " INTEGER)");
		sqLiteDatabase.execSQL(createPKHistoryTableSql.toString());
	}

	/**
	 * Both columns, user name and version, are declared as text.
	 */
	private void createTableVersion(SQLiteDatabase sqLiteDatabase) {
		StringBuffer createVersionTableSql = new StringBuffer();
		createVersionTableSql
				.append("CREATE TABLE " + VersionTable.TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(VersionTable.COLUMN_USERNAME + " TEXT(128),").append(VersionTable.COLUMN_VERSION + " TEXT(128))");
		sqLiteDatabase.execSQL(createVersionTableSql.toString());
	}

	/**
	 * Start and end times are each stored twice, as text and as an INTEGER column. The metrics
	 * appear in two parallel groups, one from the phone and one from the chip, each with steps,
	 * distance, calories, speeds, velocity, step frequency and stride. Only the chip group adds
	 * offset, foot-direction and force columns.
	 */
	private void createTableRunHistory(SQLiteDatabase sqLiteDatabase) {
		StringBuffer createRunHistoryTableSql = new StringBuffer();
		// The upload flag defaults to 0, so a row inserted without that column reads as not
		// uploaded. Raw GPS data goes into a BLOB.
		createRunHistoryTableSql
				.append("CREATE TABLE " + RunHistoryTable.TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(RunHistoryTable.COLUMN_USER_ID + " TEXT(128),").append(RunHistoryTable.COLUMN_START_TIME + " TEXT(128),")
				.append(RunHistoryTable.COLUMN_START_TIME_INTENAL + " INTEGER,")
				.append(RunHistoryTable.COLUMN_END_TIME + " TEXT(128),")
				.append(RunHistoryTable.COLUMN_END_TIME_INTENAL + " INTEGER,")
				.append(RunHistoryTable.COLUMN_RUN_TYPE + " INTEGER(128),").append(RunHistoryTable.COLUMN_SHOE_ID + " TEXT(128),")
				.append(RunHistoryTable.COLUMN_IS_SMART + " BOOLEAN,").append(RunHistoryTable.COLUMN_RUNING_TIME + " TEXT(128),")
				.append(RunHistoryTable.COLUMN_IS_UPLOADED + " BOOLEAN DEFAULT 0,")
				.append(RunHistoryTable.COLUMN_PHONE_STEPS + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_PHONE_DISTENCE + " FLOAT,").append(RunHistoryTable.COLUMN_PHONE_CAL + " FLOAT,")
				.append(RunHistoryTable.COLUMN_PHONE_AVG_SPEED + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_PHONE_MAX_SPEED + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_PHONE_MIN_SPEED + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_PHONE_AVG_VELOCITY + " FLOAT,")
				.append(RunHistoryTable.COLUMN_PHONE_STEP_FREQ + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_PHONE_STRIDE + " FLOAT,").append(RunHistoryTable.COLUMN_CHIP_STEPS + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_DISTENCE + " FLOAT,").append(RunHistoryTable.COLUMN_CHIP_CAL + " FLOAT,")
				.append(RunHistoryTable.COLUMN_CHIP_AVG_SPEED + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_MAX_SPEED + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_MIN_SPEED + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_AVG_VELOCITY + " FLOAT,")
				.append(RunHistoryTable.COLUMN_CHIP_STEP_FREQ + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_STRIDE + " FLOAT,").append(RunHistoryTable.COLUMN_CHIP_AVG_OFFSET + " FLOAT,")
				.append(RunHistoryTable.COLUMN_CHIP_MAX_OFFSET + " FLOAT,")
				.append(RunHistoryTable.COLUMN_CHIP_OFFSET_TIME + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_FOOT_IN_D + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_FOOT_OUT_D + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_FOOT_FRONT_D + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_FOOT_TAIL_D + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_CHIP_AVG_FORCE + " FLOAT,")
				.append(RunHistoryTable.COLUMN_CHIP_MAX_FORCE + " INTEGER(128),")
				.append(RunHistoryTable.COLUMN_ALTITUDE + " FLOAT," + RunHistoryTable.COLUMN_CLIMB + " FLOAT,")
				.append(RunHistoryTable.COLUMN_GPS_RAW + " BLOB)");
		// If this statement fails, the slot and science tables are never created, because the
		// exception ends onCreate at this step.
		sqLiteDatabase.execSQL(createRunHistoryTableSql.toString());
	}

	/**
	 * Each slot row carries a user id, a day and clock position, a sequence id, and raw slot data
	 * as text. It also holds UTC time, time unit and version, then step, distance, offset, force
	 * and foot-direction measurements, and finally a BOOLEAN new-run marker.
	 */
	private void createTableSlot(SQLiteDatabase sqLiteDatabase) {
		StringBuffer createSlotTableSql = new StringBuffer();
		createSlotTableSql
				.append("CREATE TABLE " + SlotTable.TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(SlotTable.COLUMN_USER_ID + " TEXT(128),").append(SlotTable.COLUMN_WHICH_DAY + " INTEGER(128),")
				.append(SlotTable.COLUMN_DAY_CLOCK + " INTEGER(128),").append(SlotTable.COLUMN_SEQ_ID + " INTEGER(128),")
				.append(SlotTable.COLUMN_SLOT_DATA + " TEXT(128),").append(SlotTable.COLUMN_UTC_TIME + " INTEGER(128),")
				.append(SlotTable.COLUMN_TIME_UNIT + " INTEGER(128),").append(SlotTable.COLUMN_VERSION + " INTEGER(128),")
				.append(SlotTable.COLUMN_STEPS + " INTEGER(128),").append(SlotTable.COLUMN_STEPS_UNIT + " INTEGER(128),")
				.append(SlotTable.COLUMN_DISTANCE + " FLOAT,").append(SlotTable.COLUMN_DISTANCE_UNIT + " FLOAT,")
				.append(SlotTable.COLUMN_AVG_OFFSET + " FLOAT,").append(SlotTable.COLUMN_MAX_OFFSET + " FLOAT,")
				.append(SlotTable.COLUMN_AVG_FORCE + " INTEGER(128),").append(SlotTable.COLUMN_MAX_FORCE + " INTEGER(128),")

				.append(SlotTable.COLUMN_FOOT_IN_D + " INTEGER(128),").append(SlotTable.COLUMN_FOOT_OUT_D + " INTEGER(128),")
				.append(SlotTable.COLUMN_FOOT_FRONT_D + " INTEGER(128),").append(SlotTable.COLUMN_FOOT_TAIL_D + " INTEGER(128),")
				.append(SlotTable.COLUMN_IS_NEW_RUN + " BOOLEAN)");
		sqLiteDatabase.execSQL(createSlotTableSql.toString());
	}

	/**
	 * Science history keeps the integer start and end times, run type, shoe id, running time as
	 * text and the upload flag with the same default of 0 as run history. Its one measurement is
	 * average ground time as FLOAT.
	 */
	private void createTableScienceHistory(SQLiteDatabase sqLiteDatabase) {
		StringBuffer createScienceHistoryTableSql = new StringBuffer();
		createScienceHistoryTableSql
				.append("CREATE TABLE " + ScienceHistoryTable.TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(ScienceHistoryTable.COLUMN_USER_ID + " TEXT(128),")
				.append(ScienceHistoryTable.COLUMN_START_TIME_INTENAL + " INTEGER,")
				.append(ScienceHistoryTable.COLUMN_END_TIME_INTENAL + " INTEGER,")
				.append(ScienceHistoryTable.COLUMN_RUN_TYPE + " INTEGER(128),")
				.append(ScienceHistoryTable.COLUMN_SHOE_ID + " TEXT(128),")
				.append(ScienceHistoryTable.COLUMN_RUNING_TIME + " TEXT(128),")
				.append(ScienceHistoryTable.COLUMN_IS_UPLOADED + " BOOLEAN DEFAULT 0,")
				.append(ScienceHistoryTable.COLUMN_AVG_GROUND_TIME + " FLOAT)");
		// This is the last create step, so a failure here still rolls back the six tables created
		// before it in the same transaction.
		sqLiteDatabase.execSQL(createScienceHistoryTableSql.toString());
	}

}
