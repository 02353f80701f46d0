package com.quarito.jozsefcsiza;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
