package com.belvilor.android.vertical_khair;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
