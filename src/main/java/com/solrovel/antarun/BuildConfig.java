package com.solrovel.antarun;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
