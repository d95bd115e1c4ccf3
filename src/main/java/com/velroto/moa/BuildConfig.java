package com.velroto.moa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.velroto.moa";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "SC";
    public static final int VERSION_CODE = 80;
    public static final String VERSION_NAME = "1.16.25";
  public static final String SERVER_NAME ="https://server.example/MOA/";

}
