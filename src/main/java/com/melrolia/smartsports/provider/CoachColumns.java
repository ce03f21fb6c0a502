package com.melrolia.smartsports.provider;

/**
 * The profile columns the coach screens read: the same columns as
 * {@link SportsProviderContract.ProfileTable}.
 */
public class CoachColumns {
    public static final String USER_ID = SportsProviderContract.ProfileTable.COLUMN_USER_ID;
    public static final String USER_NAME = SportsProviderContract.ProfileTable.COLUMN_NICK_NAME;
    // Local file path of the user's photo.
    public static final String PHOTO_PATH = SportsProviderContract.ProfileTable.COLUMN_USER_PHOTO;
}
