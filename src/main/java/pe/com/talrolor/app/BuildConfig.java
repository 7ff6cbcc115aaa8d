package pe.com.talrolor.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "pe.com.talrolor.app";
  public static final int VERSION_CODE = 215;
  public static final String VERSION_NAME = "4.92";
}
