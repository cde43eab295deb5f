/*
 * Works out which runtime permissions are still missing and whether PermissionsActivity needs to
 * open. The required list depends on the API level, and the optional list holds fine location.
 * launchPermissionActivityIfNeeded opens the screen when a required permission is missing, or when
 * an optional one is missing and was never asked. The screen is launched through MainActivity's
 * getPermissions launcher, and handleResult marks the app to be killed on RESULT_CANCELED. The two
 * getNext methods are shared with PermissionsActivity, which passes the permissions it has already
 * asked.
 */
package eu.lanmetix.missionplanner.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;

import com.reactnativenavigation.NavigationActivity;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsValidator {
    public static final String TAG = "PermissionsValidator";

    /**
     * Used up to API 29. The order of the array is the order in which permissions are asked.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Used from API 30 on, with READ_EXTERNAL_STORAGE added between the storage write and phone
     * entries.
     */
    private static final String[] REQUIRED_PERMISSIONS_A11 = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private static final String[] OPTIONAL_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Does nothing unless the activity is a NavigationActivity. Below API 23 it also returns,
     * since runtime permission requests start at Marshmallow.
     */
    public static void launchPermissionActivityIfNeeded(Activity currentActivity) {
        if(!(currentActivity instanceof NavigationActivity)){
            Log.v(TAG, "Activity is not the navigation activity");
            return;
        }

        if(!isDeviceMarshmallowOrHigher()){
            Log.v(TAG, "Device is below Marshmallow");
            return;
        }

        // A new empty ignore list means every missing permission counts, so any required gap opens
        // the screen.
        String nextMissingRequiredPermission = getNextMissingRequiredPermission(currentActivity, new ArrayList<>());
        if(nextMissingRequiredPermission == null){
            Log.d(TAG, "All required permissions are granted");

            String nextMissingOptionalPermission = getNextMissingOptionalPermission(currentActivity, new ArrayList<>());
            if(nextMissingOptionalPermission == null){
                Log.d(TAG, "All optional permissions are granted");
            } else if(SharedPreferencesManager.wereOptionalPermissionsRequested()){
                Log.d(TAG, "All optional permissions are not granted, but we already asked");
            } else {
                dispatchLaunchIntent(currentActivity);
            }
        } else{
            dispatchLaunchIntent(currentActivity);
        }
    }

    /**
     * resolveActivity checks that the intent resolves before launching. The launch goes through
     * MainActivity's getPermissions launcher, so currentActivity must be a MainActivity.
     */
    private static void dispatchLaunchIntent(Activity currentActivity){
        Intent launchIntent = new Intent(currentActivity, PermissionsActivity.class);
        if(launchIntent.resolveActivity(currentActivity.getPackageManager()) != null){
            Log.d(TAG, "Launching permissions activity");
            ((MainActivity) currentActivity).getPermissions.launch(launchIntent);
        } else{
            Log.e(TAG, "No app supporting permissionActivity intent");
        }
    }

    /**
     * Only RESULT_CANCELED triggers an action. It comes from the dialog in PermissionsActivity or
     * from a back press there. Any other code is ignored.
     */
    public static void handleResult(ActivityResult result){
        if(result.getResultCode() == Activity.RESULT_CANCELED){
            Log.d(TAG, "Failed to get permissions, cancelled");
            MainApplication.getInstance().setKillApplication();
        }
    }

    private static boolean isDeviceMarshmallowOrHigher(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns the first permission, in array order, that is neither granted nor in idsToIgnore, or
     * null if there is none. For example, on API 29 with storage granted and phone denied, an
     * empty list gives READ_PHONE_STATE, while [READ_PHONE_STATE] gives null. The ignore list only
     * matters for permissions that are not granted.
     */
    static String getNextMissingRequiredPermission(Context context, final List<String> idsToIgnore){
        String[] activePermissions =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
              ?
            REQUIRED_PERMISSIONS_A11
              :
            REQUIRED_PERMISSIONS;

        for(String permission: activePermissions){
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED && !idsToIgnore.contains(permission)){
                Log.d(TAG, "Missing the required permission: " + permission);
                return permission;
            }
        }

        return null;
    }

    /**
     * Same search as getNextMissingRequiredPermission, but over OPTIONAL_PERMISSIONS, with no
     * API-level switch.
     */
    static String getNextMissingOptionalPermission(Context context, final List<String> idsToIgnore){
        for(String permission: OPTIONAL_PERMISSIONS){
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED && !idsToIgnore.contains(permission)){
                Log.d(TAG, "Missing the optional permission: " + permission);
                return permission;
            }
        }

        return null;
    }

    public static boolean isLocationPermissionGranted(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
