package jbkj.zzyjs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jbkj.zzyjs";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 196;
  public static final String VERSION_NAME = "1.9.6";
  public static final String OAK = "YOUR_APP_KEY";
  public static final String UTSVersion = "43303338383731";
}
