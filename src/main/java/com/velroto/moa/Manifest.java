package com.velroto.moa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission names are prefixed with the application id, com.velroto.moa.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.velroto.moa.permission.JPUSH_MESSAGE";
  }
}
