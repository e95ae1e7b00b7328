package com.dalnotia.golfshot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
