/*
 * Fixed build constants for the push module. ENABLED parses the literal "true", so it is always
 * true.
 */
package app.push;

public final class PushBuildConfig {
  public static final String BUILD_TYPE = "debug";

  public static final boolean DEBUG_ENABLED = true;

  public static final boolean ENABLED = Boolean.parseBoolean("true");

  public static final String FLAVOR = "";

  public static final String PACKAGE_NAME = "com.pushsdk";

  public static final int VERSION_CODE = 3100;

  public static final String VERSION_NAME = "3.1.0";
}
