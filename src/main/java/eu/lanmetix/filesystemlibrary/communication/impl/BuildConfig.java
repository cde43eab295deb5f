package eu.lanmetix.filesystemlibrary.communication.impl;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "eu.lanmetix.filesystemlibrary.communication.impl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final String APP_VERSION = "2.0.1.1";
  public static final String APP_NAME = "FileSystemLib";
  public static final String BACKEND_BASE_URL = "https://filesystem.vendor.example";
  public static final String BETA_BASE_URL = "https://betafilesystem.vendor.example";
  public static final String ENV_NAME = "Production";
}
