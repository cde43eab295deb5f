/*
 * Exposes the DriverLinc integration to React Native: whether the DriverLinc provider is present,
 * the current activity and subactivity, an icon setting written into DriverLinc, and whether a
 * scan activity can be resolved. Methods that call DriverLincApi first ask MainApplication whether
 * the provider is present, and either return early or report false when it is not. Results go back
 * through a promise, a callback or, for the activity pair, an event instead of a return value.
 */
package eu.lanmetix.missionplanner.modules;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.ActivityAndSubActivityEventSender;
import eu.lanmetix.missionplanner.dl.api.DriverLincApi;
import eu.lanmetix.missionplanner.dl.api.model.ActivitySubActivity;
import eu.lanmetix.missionplanner.dl.api.model.ActivitySubActivityMapCreator;
import eu.lanmetix.missionplanner.modules.attachments.DriverLincScanAttachment;

import java.util.List;

import javax.annotation.Nonnull;

@SuppressWarnings("unused")
public class DriverLincModule extends ReactContextBaseJavaModule {

    /**
     * Keys of the maps resolved by getProviderInformation and enableMissionPlannerIconInDl; the
     * React side reads the results under these names.
     */
    private final static String PROMISE_DRIVERLINC_INSTALLED = "isDriverLincInstalled";
    private final static String PROMISE_ENABLE_ICON = "isMissionPlannerIconEnabled";

    private static final String TAG = DriverLincModule.class.getSimpleName();

    /**
     * Obtained once from the shared DriverLincApi instance using the context's content resolver,
     * and used by the activity lookup and the icon setting.
     */
    private final DriverLincApi driverLincApi;

    public DriverLincModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        driverLincApi = DriverLincApi.getInstance(reactContext.getContentResolver());
    }

    @ReactMethod
    public void getProviderInformation(Promise promise) {
        WritableMap map = Arguments.createMap();

        boolean isProviderPresent = MainApplication.getInstance().isDriverLincProviderPresent();
        Log.d(TAG, "Is DriverLinc provider present: " + isProviderPresent);
        map.putBoolean(PROMISE_DRIVERLINC_INSTALLED, isProviderPresent);

        promise.resolve(map);
    }

    /**
     * Returns nothing to the caller: when the provider is absent it does nothing, and otherwise
     * the values are sent as an event, so JavaScript must listen for that event to receive them.
     */
    @ReactMethod
    public void getActivityAndSubActivityNameFromDL() {
        if (!MainApplication.getInstance().isDriverLincProviderPresent()) {
            return;
        }

        Log.d(MainApplication.DL_SYNCH_TAG, TAG + ": getActivityAndSubActivityNameFromDL(): requesting initial activity/subactivity values");
        ActivitySubActivity activitySubActivity = driverLincApi.getActivityAndSubActivity();
        WritableMap activitySubActivityUpdateMap = new ActivitySubActivityMapCreator(activitySubActivity).createMap();
        // The event is sent only when both the fetched pair and its map are non-null; otherwise a
        // log line is written and no event fires.
        if (activitySubActivity != null && activitySubActivityUpdateMap != null) {
            Log.d(MainApplication.DL_SYNCH_TAG,
                    String.format(
                            "%s: getActivityAndSubActivityNameFromDL(): sending value to back to React: %s/%s",
                            TAG,
                            activitySubActivity.getActivityName(),
                            activitySubActivity.getSubActivityName()
                    )
            );
            ActivityAndSubActivityEventSender sender = new ActivityAndSubActivityEventSender();
            sender.sendActivityAndSubActivityEvent(activitySubActivityUpdateMap);
        } else {
            Log.d(MainApplication.DL_SYNCH_TAG, TAG + ": getActivityAndSubActivityNameFromDL(): activity/subactivity values not available");
        }
    }

    @ReactMethod
    public void enableMissionPlannerIconInDl(boolean enable, Promise promise) {
        WritableMap map = Arguments.createMap();

        // Stays false when the provider is absent or the write throws, so the promise resolves in
        // every case, with false in those cases, and is never rejected.
        boolean canWriteToDL = false;
        if (MainApplication.getInstance().isDriverLincProviderPresent()) {
            try {
                canWriteToDL = driverLincApi.setMissionPlannerIcon(enable);
            } catch (Exception e) {
                Log.d(TAG, "Cannot insert setting to DL, maybe you are running a version older than 7.3.3");
                e.printStackTrace();
            }
        }

        map.putBoolean(PROMISE_ENABLE_ICON, canWriteToDL);
        promise.resolve(map);
    }

    @ReactMethod
    public void hasCamScanner(Callback callback) {
        final Intent intent = DriverLincScanAttachment.INSTANCE.getDLScanIntent();
        final PackageManager pm = MainApplication.getInstance().getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category, the
        // ones an implicit start could launch; a single match is enough to report the scanner as
        // available.
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean hasCamScanner = resInfo.size() > 0;
        Log.d(TAG, hasCamScanner ? "Is able to use CamScanner from DL" : "Is NOT able to use CamScanner from DL");
        callback.invoke(hasCamScanner);
    }

    /**
     * Registered with React Native under the simple class name, "DriverLincModule".
     */
    @Nonnull
    @Override
    public String getName() {
        return TAG;
    }
}
