package com.zalvoza.SmartReader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
