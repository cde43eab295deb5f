package eu.lanmetix.coreapp.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "eu.lanmetix.coreapp.core";
  public static final String BUILD_TYPE = "release";
  public static final String APP_NAME = "SmartConnect";
  public static final String FLAVOR = "prod";
  public static final String BACKEND_BASE_URL = "https://app.example";
  public static final String BETA_BASE_URL = "https://beta.app.example";
  public static final String ENV_NAME = "Production";
  public static final String APP_VERSION = "1.2.1";
}
