package uit.quocnguyen.autoclickerlite;

/**
 * Build constants of the application.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "uit.quocnguyen.autoclickerlite";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 77;
    public static final String VERSION_NAME = "1.7.7";
}
