/*
 * Gives the JavaScript side a persistent identifier for this app installation, kept in a hidden
 * file under the app's external files directory. getInstanceId reads that file and, when nothing
 * can be read, generates a new id, writes it and flags it as new. shouldMigrate tells whether an
 * id lacks the prefixed format that generateInstanceId produces.
 */
package eu.lanmetix.missionplanner.modules;

import android.os.SystemClock;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import eu.lanmetix.missionplanner.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.annotation.Nonnull;

public class InstanceIdModule extends ReactContextBaseJavaModule {

  /**
   * Marks ids made by generateInstanceId; shouldMigrate treats any id without it as needing
   * migration.
   */
  private static final String INSTANCE_ID_PREFIX = "MissionPlanner-V1-";

  private static final String DIR_NAME = "mpdata";
  private static final String FILE_NAME = ".instance";

  private static final String TAG = "InstanceIdModule";

  public InstanceIdModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void getInstanceId(Promise promise) {
    // isNew is true exactly when no stored id could be read and a fresh one was generated.
    boolean shouldBeImported = false;

    String instanceId = getStoredInstanceId();
    if (instanceId == null) {
      instanceId = generateInstanceId();
      // A failed write is only logged, so the new id is still returned with isNew true, and the
      // next call finds no file and generates a different id.
      storeInstanceId(instanceId);
      shouldBeImported = true;
    }

    WritableMap result = Arguments.createMap();
    result.putString("instanceId", instanceId);
    result.putBoolean("isNew", shouldBeImported);
    promise.resolve(result);
  }

  /**
   * Returns null both when the file is missing and when reading it throws, and getInstanceId
   * treats the two cases the same way.
   */
  private String getStoredInstanceId() {
    File instanceIdFile = new File(getInstanceIdFilePath());
    if(!instanceIdFile.exists()) {
      Log.e(TAG, "There is no stored instance id");
      return null;
    }

    try {
      String filePath = getInstanceIdFilePath();
      Log.d(TAG, String.format("Reading instance id from %s...", filePath));
      return FileUtils.readFromFile(filePath);
    } catch (IOException e) {
      Log.e(TAG, "The instance id could not be read: " + e.getMessage());
    }

    return null;
  }

  private String getInstanceIdFilePath() {
    return getReactApplicationContext().getExternalFilesDir(null)
            + File.separator
            + DIR_NAME
            + File.separator + FILE_NAME;
  }

  private void storeInstanceId(String instanceId) {
    try {
      String filePath = getInstanceIdFilePath();
      FileUtils.writeToFile(instanceId, filePath);
      Log.d(TAG, String.format("Instance id was stored at %s", filePath));
    } catch (IOException e) {
      Log.e(TAG, "The instance id could not be stored: " + e.getMessage());
    }
  }

  private String generateInstanceId() {
    // Combines a random UUID with milliseconds since boot, giving the prefix, then the UUID, a
    // hyphen and a number such as 532100.
    String instanceId = INSTANCE_ID_PREFIX + UUID.randomUUID()  + "-" + SystemClock.elapsedRealtime();
    Log.d(TAG, String.format("Generated instance id: %s", instanceId));
    return instanceId;
  }

  @ReactMethod
  public void shouldMigrate(String instanceId, Promise promise) {
    // A null id counts as needing migration; an id of "abc" gives true, while one returned by
    // generateInstanceId gives false.
    Boolean result = instanceId == null || !instanceId.startsWith(INSTANCE_ID_PREFIX);
    WritableMap response = Arguments.createMap();
    response.putBoolean("shouldMigrate", result);
    promise.resolve(response);
  }

  @Nonnull
  @Override
  public String getName() {
    return "InstanceIdModule";
  }
}
