/*
 * Holds the names the provider and its callers share: the authority, the database name and
 * version, one content URI per table, and a nested class per table with its table name and column
 * names. Each URI string is built from authorities during static initialisation. Each table URI's
 * path equals the TABLE_NAME that SportsProvider registers with its matcher, so the two must
 * change together. The raw history URI is the one path without a table class of its own.
 */
package com.melrolia.smartsports.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class SportsProviderContract {
	/**
	 * Passed with DB_VERSION to the helper built in SportsProvider.onCreate.
	 */
	public static String DB_NAME = "sports.db";
    /**
     * Incoming URIs must carry exactly this authority for the provider's matcher to route them.
     * Both the matcher registrations and every URI string below read this field.
     */
    public static String authorities = "com.melrolia.smartsports.sportsprovider";
    /**
     * Sent to the helper as its version argument. The field is not final, so a value assigned
     * before the provider's onCreate runs would be the one used.
     */
    public static int DB_VERSION = 116;
    
    private static String URI_PROFILE_STR = "content://" + authorities + "/profile";
    /**
     * Its path segment equals ProfileTable.TABLE_NAME. Insert appends the row id to it, for
     * example .../profile/7, and the matcher does not route that longer form.
     */
    public static Uri URI_PROFILE = Uri.parse(URI_PROFILE_STR);
    
    private static String URI_MYSHOES_STR = "content://" + authorities + "/myshoes";
    public static Uri URI_MYSHOES = Uri.parse(URI_MYSHOES_STR);
    
    private static String URI_PKHISTORY_STR = "content://" + authorities + "/pkhistory";
    /**
     * Path segment equals PKHistoryTable.TABLE_NAME.
     */
    public static Uri URI_PKHISTORY = Uri.parse(URI_PKHISTORY_STR);
    
    private static String URI_VERSION_STR = "content://" + authorities + "/version";
    /**
     * Path segment equals VersionTable.TABLE_NAME.
     */
    public static Uri URI_VERSION = Uri.parse(URI_VERSION_STR);
    
    private static String URI_RUNHISTORY_STR = "content://" + authorities + "/runhistory";
    /**
     * This is the only URI that SportsProvider.rawQuery accepts; with it, that method runs caller
     * SQL with bind arguments.
     */
    public static Uri URI_RUNHISTORY = Uri.parse(URI_RUNHISTORY_STR);
    
    /**
     * Nested under runhistory. The provider routes it only in query, where the selection argument
     * carries a whole SQL statement and the bind arguments are dropped.
     */
    private static String URI_RAW_RUNHISTORY_STR =	"content://" 
            + authorities + "/runhistory/raw_runhistory";
    public static Uri URI_RAW_RUNHISTORY = Uri.parse(URI_RAW_RUNHISTORY_STR);
    
    private static String URI_SLOT_STR = "content://" + authorities + "/slot";
    /**
     * Path segment equals SlotTable.TABLE_NAME.
     */
    public static Uri URI_SLOT = Uri.parse(URI_SLOT_STR);    
    
    private static String URI_SCIENCEHISTORY_STR = "content://" + authorities + "/sciencehistory";
    /**
     * Path segment equals ScienceHistoryTable.TABLE_NAME.
     */
    public static Uri URI_SCIENCEHISTORY = Uri.parse(URI_SCIENCEHISTORY_STR);
    
    /**
     * BaseColumns supplies _ID, the "_id" column. Here that is a different column from
     * COLUMN_USER_ID, whose name is "id".
     */
    public static abstract class ProfileTable implements BaseColumns {
        public static String TABLE_NAME             = "profile";
        public static String COLUMN_ID              = BaseColumns._ID;
        public static String COLUMN_USER_ID         = "id";
        public static String COLUMN_EMAIL           = "Email";
        public static String COLUMN_PASSWORD        = "Password";
        public static String COLUMN_REAL_NAME       = "RealName";
        public static String COLUMN_NICK_NAME       = "NickName";
        public static String COLUMN_PHONE_NUMBER    = "PhoneNumber";
        public static String COLUMN_GENDER          = "Gender";
        public static String COLUMN_BIRTHDAY        = "Birthday";
        
        public static String COLUMN_HEIGHT          = "Height";
        public static String COLUMN_WEIGHT          = "Weight";
        public static String COLUMN_SHOES_SIZE      = "ShoeSize";
        public static String COLUMN_CLOTHES_SIZE    = "ClothesSize";
        public static String COLUMN_ADDRESS_PROVIENCE   = "AddrProvince";
        public static String COLUMN_ADDRESS_CITY    = "AddrCity";
        public static String COLUMN_ADDRESS_ZONE    = "AddrZone";
        public static String COLUMN_PROFESSION      = "Profession";
        public static String COLUMN_EDUCATION       = "Education";
        public static String COLUMN_USER_PHOTO       = "UserPhoto";
    }
    
    /**
     * These strings are the keys callers put in ContentValues and projections. SQLite matches
     * column identifiers without regard to case, so two names differing only in case would clash.
     */
    public static abstract class MyShoesTable implements BaseColumns {
        public static String TABLE_NAME             = "myshoes";
        public static String COLUMN_ID              = BaseColumns._ID;
        public static String COLUMN_SHOES_ID        = "ShoesId";
        public static String COLUMN_SERIAL_NUMBER   = "SerialNumber";
        public static String COLUMN_BRAND           = "Brand";
        public static String COLUMN_NAME            = "Name";
        public static String COLUMN_IS_SMART        = "IsSmart";
        public static String COLUMN_BIND_MAC        = "BindMac";
        public static String COLUMN_THUMB_URL       = "ThumbUrl";
        public static String COLUMN_THUMB           = "Thumb";
        public static String COLUMN_DESCRIPTION     = "Description";
        public static String COLUMN_RUN_TIMES       = "RunTimes";
        public static String COLUMN_MAPPINGDATE     = "MappingDate";
        public static String COLUMN_COLOR           = "Color";
        public static String COLUMN_SIZE            = "Size";
        public static String COLUMN_PURCHASE_DATE   = "PurchaseDate";
        public static String COLUMN_SENSOR          = "Sensor";
        public static String COLUMN_FEET            = "Feet";
        public static String COLUMN_LIMIT           = "_Limit";
        public static String COLUMN_SERIES          = "_series";
    }
    
    /**
     * Has the fewest columns of the tables here: _id plus three others.
     */
    public static abstract class PKHistoryTable implements BaseColumns {
        public static String TABLE_NAME             = "pkhistory";
        public static String COLUMN_ID              = BaseColumns._ID;
        public static String COLUMN_CALORIE         = "calorie";
        public static String COLUMN_STEPS           = "steps";
        public static String COLUMN_RUNNINGTIME     = "runningtime";
    }
    
    /**
     * COLUMN_VERSION is "Version", the same string as SlotTable.COLUMN_VERSION, though the two
     * belong to different tables.
     */
    public static abstract class VersionTable implements BaseColumns {
        public static String TABLE_NAME             = "version";
        public static String COLUMN_ID              = BaseColumns._ID;
        public static String COLUMN_USERNAME        = "UserName";
        public static String COLUMN_VERSION         = "Version";
        
    }
    
    /**
     * Columns come in prefixed groups: each of the nine Phone* columns has a Chip* column with the
     * same suffix, for example PhoneSteps and ChipSteps. The Chip group then adds offset, foot and
     * force columns.
     */
    public static abstract class RunHistoryTable implements BaseColumns {
        public static String TABLE_NAME             = "runhistory";
        public static String COLUMN_ID              = BaseColumns._ID;
        public static String COLUMN_USER_ID         = "UserId";
        public static String COLUMN_START_TIME      = "StartTime";
        /**
         * StartTime and StartTimeIntenal are separate columns, and so are EndTime and
         * EndTimeIntenal.
         */
        public static String COLUMN_START_TIME_INTENAL      = "StartTimeIntenal";
        public static String COLUMN_END_TIME        = "EndTime";
        public static String COLUMN_END_TIME_INTENAL = "EndTimeIntenal";
        public static String COLUMN_RUN_TYPE       = "RunType";
        public static String COLUMN_SHOE_ID      = "ShoeId";
        public static String COLUMN_IS_SMART       = "IsSmart";
        public static String COLUMN_RUNING_TIME    = "RuningTime";
        public static String COLUMN_IS_UPLOADED    = "IsUploaded";
        
        
        public static String COLUMN_PHONE_STEPS    = "PhoneSteps";
        public static String COLUMN_PHONE_DISTENCE = "PhoneDistence";
        public static String COLUMN_PHONE_CAL  = "PhoneCal";
        public static String COLUMN_PHONE_AVG_SPEED = "PhoneAvgSpeed";
        public static String COLUMN_PHONE_MAX_SPEED  = "PhoneMaxSpeed";
        public static String COLUMN_PHONE_MIN_SPEED    = "PhoneMinSpeed";
        public static String COLUMN_PHONE_AVG_VELOCITY    = "PhoneAvgVelocity";
        public static String COLUMN_PHONE_STEP_FREQ    = "PhoneStepFreq";
        public static String COLUMN_PHONE_STRIDE   = "PhoneStride";
        
        
        public static String COLUMN_CHIP_STEPS    = "ChipSteps";
        public static String COLUMN_CHIP_DISTENCE    = "ChipDistence";
        public static String COLUMN_CHIP_CAL   = "ChipCal";
        public static String COLUMN_CHIP_AVG_SPEED   = "ChipAvgSpeed";
        public static String COLUMN_CHIP_MAX_SPEED   = "ChipMaxSpeed";
        public static String COLUMN_CHIP_MIN_SPEED   = "ChipMinSpeed";
        public static String COLUMN_CHIP_AVG_VELOCITY    = "ChipAvgVelocity";
        public static String COLUMN_CHIP_STEP_FREQ    = "ChipStepFreq";
        public static String COLUMN_CHIP_STRIDE    = "ChipStride";
        
        public static String COLUMN_CHIP_AVG_OFFSET    = "ChipAvgOffSet";
        public static String COLUMN_CHIP_MAX_OFFSET    = "ChipMaxOffSet";
        public static String COLUMN_CHIP_OFFSET_TIME    = "ChipOffSetTime";
        
        public static String COLUMN_CHIP_FOOT_IN_D    = "ChipFootInD";
        public static String COLUMN_CHIP_FOOT_OUT_D    = "ChipFootOutD";
        public static String COLUMN_CHIP_FOOT_FRONT_D    = "ChipFootFrontD";
        public static String COLUMN_CHIP_FOOT_TAIL_D    = "ChipFootTailD";
        
        public static String COLUMN_CHIP_AVG_FORCE   = "ChipAvgForce";
        public static String COLUMN_CHIP_MAX_FORCE    = "ChipMaxForce";
        
        public static String COLUMN_ALTITUDE        = "Altitude";
        public static String COLUMN_CLIMB            = "Climb";
        public static String COLUMN_GPS_RAW          = "GpsRaw";
    }
    
    /**
     * UserId, StartTimeIntenal, EndTimeIntenal, RunType, ShoeId, RuningTime and IsUploaded are the
     * same strings as in RunHistoryTable, so one set of keys fits both tables. Apart from _id,
     * AvgGroundTime is the only column of its own.
     */
    public static abstract class ScienceHistoryTable implements BaseColumns {
        public static String TABLE_NAME             = "sciencehistory";
        public static String COLUMN_ID              = BaseColumns._ID;
        public static String COLUMN_USER_ID         = "UserId";
        public static String COLUMN_START_TIME_INTENAL = "StartTimeIntenal";
        public static String COLUMN_END_TIME_INTENAL = "EndTimeIntenal";
        public static String COLUMN_RUN_TYPE       = "RunType";
        public static String COLUMN_SHOE_ID      = "ShoeId";
        public static String COLUMN_RUNING_TIME    = "RuningTime";
        public static String COLUMN_IS_UPLOADED    = "IsUploaded";
        public static String COLUMN_AVG_GROUND_TIME    = "AvgGroundTime";
    }
    
    /**
     * Several columns repeat RunHistoryTable chip suffixes without the Chip prefix, for example
     * AvgOffSet against ChipAvgOffSet. Code moving values between the two tables has to map these
     * names by hand.
     */
    public static abstract class SlotTable implements BaseColumns {
        public static String TABLE_NAME             = "slot";
        public static String COLUMN_ID              = BaseColumns._ID;
        public static String COLUMN_USER_ID         = "UserId";
        public static String COLUMN_WHICH_DAY       = "WhichDay";
        public static String COLUMN_DAY_CLOCK       = "DayClock";
        public static String COLUMN_SEQ_ID          = "SeqId";
        public static String COLUMN_SLOT_DATA       = "SlotData";
        public static String COLUMN_UTC_TIME        = "UTCTime";
        public static String COLUMN_TIME_UNIT       = "TimeUnit";
        
        public static String COLUMN_VERSION         = "Version";
        public static String COLUMN_STEPS           = "Steps";
        public static String COLUMN_STEPS_UNIT      = "StepsUnit";
        public static String COLUMN_DISTANCE        = "Distance";
        public static String COLUMN_DISTANCE_UNIT   = "DistanceUnit";
        public static String COLUMN_AVG_OFFSET      = "AvgOffSet";
        public static String COLUMN_MAX_OFFSET      = "MaxOffSet";
        public static String COLUMN_AVG_FORCE       = "AvgForce";
        public static String COLUMN_MAX_FORCE       = "MaxForce";
        public static String COLUMN_FOOT_IN_D       = "FootInD";
        public static String COLUMN_FOOT_OUT_D      = "FootOutD";
        public static String COLUMN_FOOT_FRONT_D    = "FootFrontD";
        /**
         * The column string is "FootTailtD" as written, so callers must use this constant rather
         * than retyping the name.
         */
        public static String COLUMN_FOOT_TAIL_D     = "FootTailtD";
        public static String COLUMN_IS_NEW_RUN      = "IsNewRun";                
    }
}
