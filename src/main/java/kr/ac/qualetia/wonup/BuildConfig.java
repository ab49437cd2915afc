package kr.ac.qualetia.wonup;

/**
 * Build configuration constants.
 */
public final class BuildConfig {

    public static final String WONUP_SERVER_URL = "https://api.example";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "kr.ac.qualetia.wonup.debug";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.1.0-debug";
    public static final boolean FCM_ENABLED = false;
}
