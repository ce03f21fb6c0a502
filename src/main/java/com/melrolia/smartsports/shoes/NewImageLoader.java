package com.melrolia.smartsports.shoes;

import android.content.Context;

/**
 * Image loader of the shoe list rows; holds the list's context.
 */
public class NewImageLoader {
    Context mContext;

    public NewImageLoader(Context context) {
        mContext = context;
    }
}
