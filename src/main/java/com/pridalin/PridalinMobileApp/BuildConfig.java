package com.pridalin.PridalinMobileApp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pridalin.PridalinMobileApp";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "7.2.8";
    public static final int VERSION_CODE = 102;
}
