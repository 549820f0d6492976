package txwy.xdsdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "txwy.xdsdk";
  public static final String BUILD_TYPE = "Finally";
  public static final String FLAVOR = "LYQM_164114";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
