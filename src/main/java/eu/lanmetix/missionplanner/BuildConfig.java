package eu.lanmetix.missionplanner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "eu.lanmetix.missionplanner";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30005;
  public static final String VERSION_NAME = "3.0.5";
  public static final String MAIN_APP_SERVICE_URL = "https://app.service.example";
  public static final String MAIN_FILE_SYSTEM_URL = "https://files.service.example";
  public static final String MAIN_LOG_STORAGE_URL = "https://logs.service.example:443/wcfEAP/wcfEAP.svc/rest/submitFile";
  public static final String BETA_APP_SERVICE_URL = "https://beta.app.service.example";
  public static final String BETA_FILE_SYSTEM_URL = "https://beta.files.service.example";
  public static final String BETA_LOG_STORAGE_URL = "https://beta.logs.service.example:443/wcfEAP/wcfEAP.svc/rest/submitFile";
  public static final String FSL_MAIN_ENVIRONMENT = "prod";
}
