package eu.lanmetix.kossolib.api;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "eu.lanmetix.kossolib.api";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "prod";
    public static final String ENV_NAME = "Production";
    public static final String BETA_BASE_URL = "https://betaapp.company.example";
    public static final String BACKEND_BASE_URL = "https://app.company.example";
    public static final String BUILD_TYPE = "release";
    public static final String APP_VERSION = "1.2.1";
    public static final String APP_NAME = "SmartConnect";
}
