package st.com.st25androiddemoapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "st.com.st25androiddemoapp";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 37;
    public static final String VERSION_NAME = "1.3.13";
}
