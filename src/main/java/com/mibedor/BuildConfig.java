package com.mibedor;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.mibedor.densitydrums";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "release_";
    public final static int VERSION_CODE = 5;
    public final static String VERSION_NAME = "1.0.1";
}
