/*
 * Exposes the app's SQLite tables through the Android content-provider interface. A static URI
 * matcher turns each incoming content URI into a small integer code, and each CRUD method switches
 * on that code to run the matching SQLiteDatabase call on the named table. The CRUD methods share
 * the one helper built in onCreate, so they depend on the framework calling onCreate first. Insert
 * notifies observers with a row URI and throws when nothing was written. Delete and update return
 * -1 for URIs they do not route, and query returns null for them. One extra path runs a whole SQL
 * statement passed in by the caller.
 */
package com.melrolia.smartsports.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SportsProvider extends ContentProvider {
    
    /**
     * Assigned only in onCreate and null until then, so a CRUD call or getDB before onCreate would
     * see null and the CRUD methods would throw NullPointerException.
     */
    private SportsProviderHelper mDbHelper;
    
    /**
     * NO_MATCH is -1, the code returned for any URI not registered below; that code sends every
     * method to its default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    /**
     * Codes start at 0 and only need to differ from each other and from NO_MATCH (-1).
     */
    private static final int MATCHED_PROFILE_TABLE          = 0;
    private static final int MATCHED_MYSHOES_TABLE          = 1;
    private static final int MATCHED_PKHISTORY_TABLE        = 2;
    private static final int MATCHED_VERSION_TABLE          = 3;
    private static final int MATCHED_RUNHISTORY_TABLE       = 4;
	private static final int MATCHED_SLOTDATA_TABLE         = 5;
	/**
	 * Routed only in query; insert throws for it, delete and update return -1, and rawQuery
	 * returns null.
	 */
	private static final int MATCHED_RAW_HISTORY_TABLE       = 6;
	private static final int MATCHED_SCIENCEHISTORY_TABLE    = 7;
                
    static {
        // Each table is registered under its TABLE_NAME as a single path segment with no id
        // pattern, so a row URI such as .../profile/5 gives NO_MATCH.
        sUriMatcher.addURI(SportsProviderContract.authorities, 
                SportsProviderContract.ProfileTable.TABLE_NAME, MATCHED_PROFILE_TABLE);
        sUriMatcher.addURI(SportsProviderContract.authorities, 
                SportsProviderContract.MyShoesTable.TABLE_NAME, MATCHED_MYSHOES_TABLE);
        sUriMatcher.addURI(SportsProviderContract.authorities, 
                SportsProviderContract.PKHistoryTable.TABLE_NAME, MATCHED_PKHISTORY_TABLE);
        sUriMatcher.addURI(SportsProviderContract.authorities, 
                SportsProviderContract.VersionTable.TABLE_NAME, MATCHED_VERSION_TABLE);
        sUriMatcher.addURI(SportsProviderContract.authorities, 
                SportsProviderContract.RunHistoryTable.TABLE_NAME, MATCHED_RUNHISTORY_TABLE);
        sUriMatcher.addURI(SportsProviderContract.authorities, 
                SportsProviderContract.SlotTable.TABLE_NAME, MATCHED_SLOTDATA_TABLE);
        // UriMatcher compares segment by segment, so this two-segment path does not collide with
        // the one-segment runhistory entry. It must stay equal to the path in
        // SportsProviderContract.URI_RAW_RUNHISTORY.
        sUriMatcher.addURI(SportsProviderContract.authorities, 
                "runhistory/raw_runhistory", MATCHED_RAW_HISTORY_TABLE);
        sUriMatcher.addURI(SportsProviderContract.authorities, 
                SportsProviderContract.ScienceHistoryTable.TABLE_NAME, MATCHED_SCIENCEHISTORY_TABLE);
    }
               
    /**
     * Hands out the shared helper so code holding this provider object can reach the database
     * directly; returns null before onCreate.
     */
    public SportsProviderHelper getDB() {
		return mDbHelper;
    }

	/**
	 * Deletes the rows matching where/whereArgs from the routed table and returns the count from
	 * SQLiteDatabase.delete. An unrouted URI returns -1, which callers can tell apart from a real
	 * count of 0. Unlike insert, this sends no change notification.
	 */
	@Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        int count = 0;
        // The match is worked out on each call from the URI's authority and path only; query
        // parameters play no part.
        switch (sUriMatcher.match(uri)) {
            case MATCHED_PROFILE_TABLE:
                count = database.delete(SportsProviderContract.ProfileTable.TABLE_NAME, 
                        where, whereArgs);
              break;
            case MATCHED_MYSHOES_TABLE:
              count = database.delete(SportsProviderContract.MyShoesTable.TABLE_NAME,  
                       where, whereArgs);
              break;
            case MATCHED_PKHISTORY_TABLE:
              count = database.delete(SportsProviderContract.PKHistoryTable.TABLE_NAME,  
                       where, whereArgs);
              break;
            case MATCHED_VERSION_TABLE:
                count = database.delete(SportsProviderContract.VersionTable.TABLE_NAME,  
                         where, whereArgs);
                break;
            case MATCHED_RUNHISTORY_TABLE:
                count = database.delete(SportsProviderContract.RunHistoryTable.TABLE_NAME,  
                         where, whereArgs);
                break;
            case MATCHED_SLOTDATA_TABLE:
                count = database.delete(SportsProviderContract.SlotTable.TABLE_NAME,
                         where, whereArgs);
                break;
            case MATCHED_SCIENCEHISTORY_TABLE:
                count = database.delete(SportsProviderContract.ScienceHistoryTable.TABLE_NAME,
                         where, whereArgs);
                break;
            default:
              count = -1;
        }
        return count;
    }

    /**
     * Reports no MIME type for any URI, matched or not.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
         SQLiteDatabase database = mDbHelper.getWritableDatabase();
         long id = 0L;
         switch(sUriMatcher.match(uri)) {
         case MATCHED_PROFILE_TABLE:
             id = database.insert(SportsProviderContract.ProfileTable.TABLE_NAME, null, values);
             // SQLiteDatabase.insert returns -1 when the row is not written, so id > 0 marks
             // success; otherwise the switch breaks and control reaches the throw at the end.
             if(id > 0) {
                 Uri notiUri = Uri.withAppendedPath(SportsProviderContract.URI_PROFILE,
                         Long.toString(id));
                 // A null observer argument excludes no registered observer from the notification.
                 getContext().getContentResolver().notifyChange(notiUri, null);
                 return notiUri;
             }
             break;
         case MATCHED_MYSHOES_TABLE:
             id = database.insert(SportsProviderContract.MyShoesTable.TABLE_NAME, null, values);
             if(id > 0) {
                 Uri notiUri = Uri.withAppendedPath(SportsProviderContract.URI_MYSHOES,
                         Long.toString(id));
                 getContext().getContentResolver().notifyChange(notiUri, null);
                 return notiUri;
             }
             break;
         case MATCHED_PKHISTORY_TABLE:
             id = database.insert(SportsProviderContract.PKHistoryTable.TABLE_NAME, null, values);
             if(id > 0) {
                 Uri notiUri = Uri.withAppendedPath(SportsProviderContract.URI_PKHISTORY,
                         Long.toString(id));
                 getContext().getContentResolver().notifyChange(notiUri, null);
                 return notiUri;
             }
             break;
         case MATCHED_VERSION_TABLE:
             id = database.insert(SportsProviderContract.VersionTable.TABLE_NAME, null, values);
             if(id > 0) {
                 Uri notiUri = Uri.withAppendedPath(SportsProviderContract.URI_VERSION,
                         Long.toString(id));
                 getContext().getContentResolver().notifyChange(notiUri, null);
                 return notiUri;
             }
             break;
         case MATCHED_RUNHISTORY_TABLE:
             id = database.insert(SportsProviderContract.RunHistoryTable.TABLE_NAME, null, values);
             if(id > 0) {
                 Uri notiUri = Uri.withAppendedPath(SportsProviderContract.URI_RUNHISTORY,
                         Long.toString(id));
                 getContext().getContentResolver().notifyChange(notiUri, null);
                 return notiUri;
             }
             break;
         case MATCHED_SLOTDATA_TABLE:	 
             id = database.insert(SportsProviderContract.SlotTable.TABLE_NAME, null, values);
             if (id > 0) {
            	 Uri notiUri = Uri.withAppendedPath(SportsProviderContract.URI_SLOT, 
            			 Long.toString(id));
            	 getContext().getContentResolver().notifyChange(notiUri, null);
            	 return notiUri;
             }
             break;
         case MATCHED_SCIENCEHISTORY_TABLE:	 
             id = database.insert(SportsProviderContract.ScienceHistoryTable.TABLE_NAME, null, values);
             if (id > 0) {
            	 Uri notiUri = Uri.withAppendedPath(SportsProviderContract.URI_SCIENCEHISTORY, 
            			 Long.toString(id));
            	 getContext().getContentResolver().notifyChange(notiUri, null);
            	 return notiUri;
             }
             break;
         // Unrouted URIs, the raw history path among them, also end at the throw below.
         default :
          // donothing
         }
         // Reached both for a failed insert and for an unrouted URI, and the message names no
         // table, so callers cannot tell the two cases apart from it.
         throw new SQLException("Failed to insert row into ");
    }

    /**
     * The null check makes a repeated call keep the existing helper rather than build a new one.
     * The helper gets DB_NAME, a null third argument and DB_VERSION. Returning true tells the
     * framework the provider loaded.
     */
    @Override
    public boolean onCreate() {
        if(null == mDbHelper) {
            mDbHelper = new SportsProviderHelper(getContext(), SportsProviderContract.DB_NAME, 
                    null, SportsProviderContract.DB_VERSION);
        }
        return true;
    }

    /**
     * Runs a plain table query with null groupBy and having, so only projection, selection,
     * selectionArgs and sortOrder shape the result. Reads go through the writable database. An
     * unrouted URI returns null rather than throwing.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        Cursor cursor = null;
        switch(sUriMatcher.match(uri)) {
        case MATCHED_PROFILE_TABLE:
                    cursor = database.query(SportsProviderContract.ProfileTable.TABLE_NAME,  projection, 
                            selection, selectionArgs, null, null, sortOrder);
                    break;
        case MATCHED_MYSHOES_TABLE :
                    cursor = database.query(SportsProviderContract.MyShoesTable.TABLE_NAME,  projection, 
                             selection,  selectionArgs, null, null, sortOrder);
                    break;
        case MATCHED_PKHISTORY_TABLE :
            cursor = database.query(SportsProviderContract.PKHistoryTable.TABLE_NAME,  projection, 
                     selection,  selectionArgs, null, null, sortOrder);
            break;
        case MATCHED_VERSION_TABLE :
            cursor = database.query(SportsProviderContract.VersionTable.TABLE_NAME,  projection, 
                     selection,  selectionArgs, null, null, sortOrder);
            break;
        case MATCHED_RUNHISTORY_TABLE :
            cursor = database.query(SportsProviderContract.RunHistoryTable.TABLE_NAME,  projection, 
                     selection,  selectionArgs, null, null, sortOrder);
            break;
        case MATCHED_SLOTDATA_TABLE:         
            cursor = database.query(SportsProviderContract.SlotTable.TABLE_NAME,  projection, 
                     selection,  selectionArgs, null, null, sortOrder);
            break;
        case MATCHED_RAW_HISTORY_TABLE:
        	Log.v("SportsProvider", "MATCHED_RAW_HISTORY_TABLE");
        	
        	// On this path the selection argument carries a complete SQL statement that runs as
        	// given. Projection, selectionArgs and sortOrder are not used, and no bind arguments
        	// are passed.
        	cursor = database.rawQuery(selection, null);
            break;
        case MATCHED_SCIENCEHISTORY_TABLE :
            cursor = database.query(SportsProviderContract.ScienceHistoryTable.TABLE_NAME,  projection, 
                     selection,  selectionArgs, null, null, sortOrder);
            break;
        default :
          // donothing
        }
        
        return cursor;
    }
    
    /**
     * Runs caller SQL with bind arguments only when the URI is the plain runhistory URI; every
     * other URI, the raw history one included, returns null. It is not a ContentProvider override,
     * so ContentResolver calls never reach it, and callers need a reference to this provider
     * object.
     */
    public Cursor rawQuery(Uri uri, String rawQuery, String[] rawArgs) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        Cursor cursor = null;
        switch(sUriMatcher.match(uri)) {
        case MATCHED_RUNHISTORY_TABLE :
            cursor = database.rawQuery(rawQuery, rawArgs);
            break;
        default :
            
          // donothing
      }
      
       return cursor;
    }

    /**
     * Updates the matching rows in the routed table with values and returns the affected-row
     * count. An unrouted URI, including the raw history path, returns -1. Like delete, it sends no
     * change notification.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        int count = 0;
        switch(sUriMatcher.match(uri)) {
          case MATCHED_PROFILE_TABLE:
            count = database.update(SportsProviderContract.ProfileTable.TABLE_NAME, values,
                    where, whereArgs);
            break;
          case MATCHED_MYSHOES_TABLE :
            count = database.update(SportsProviderContract.MyShoesTable.TABLE_NAME, values,
                     where, whereArgs);
            break;
          case MATCHED_PKHISTORY_TABLE :
              count = database.update(SportsProviderContract.PKHistoryTable.TABLE_NAME, values,
                       where, whereArgs);
              break;
          case MATCHED_VERSION_TABLE:
                count = database.update(SportsProviderContract.VersionTable.TABLE_NAME, values,
                         where, whereArgs);
                break;
            case MATCHED_RUNHISTORY_TABLE:
                count = database.update(SportsProviderContract.RunHistoryTable.TABLE_NAME, values,
                         where, whereArgs);
                break;
            case MATCHED_SLOTDATA_TABLE:
            	count = database.update(SportsProviderContract.SlotTable.TABLE_NAME, values,
                         where, whereArgs);
                break;
            case MATCHED_SCIENCEHISTORY_TABLE:
                count = database.update(SportsProviderContract.ScienceHistoryTable.TABLE_NAME, values,
                         where, whereArgs);
                break;
          default :
            count = -1;
        }
        
        return count;
    }
}
