package ru.dortaria.engster;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kz.cartel.engster";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kazahstan";
  public static final int VERSION_CODE = 78;
  public static final String VERSION_NAME = "1.1.1";
  public static final int SERVER_CODE = 202;
}
