package com.jalrorix.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission name prefixed with the application ID; this file is generated, so change it
   * in the manifest.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.jalrorix.tv.permission.JPUSH_MESSAGE";
  }
}
