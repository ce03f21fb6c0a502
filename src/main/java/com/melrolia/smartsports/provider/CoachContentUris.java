package com.melrolia.smartsports.provider;

import android.net.Uri;

/**
 * The user profile URI the coach screens read: the sports provider's profile table.
 */
public class CoachContentUris {
    public static final Uri USER_CONTENT_URI = SportsProviderContract.URI_PROFILE;
}
