package pl.torritor.queuemanager;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "pl.torritor.queuemanager.terminal";
    public static final String BUILD_TYPE = "release";
    public static final String FILE_NAME = "queue-terminal";
    public static final int VERSION_CODE = 81;
    public static final String VERSION_NAME = "5.81.229";
    public static final int DATABASE_VERSION = 229;
    public static final boolean MODE_TERMINAL = true;
}
