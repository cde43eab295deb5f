package eu.lanmetix.filesystemlibrary.business.impl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "eu.lanmetix.filesystemlibrary.business.impl";
  public static final String BUILD_TYPE = "release";
  public static final String APP_NAME = "FileSystemLib";
  public static final String FLAVOR = "prod";
  public static final String BACKEND_BASE_URL = "https://files.example";
  public static final String BETA_BASE_URL = "https://beta.files.example";
  public static final String ENV_NAME = "Production";
  public static final String APP_VERSION = "2.0.1.1";
}
