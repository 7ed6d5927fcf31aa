package app.zalteno;

/**
 * These are compile-time constants, so callers inline them and must be recompiled after a change.
 */
public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melderel.zalteno_dongle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.2.0";
}
