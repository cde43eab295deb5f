/*
 * Keeps the app's small persistent settings and last-seen readings (odometer, fuel, driver card,
 * printer data, location, timers, dialog and permission flags, screen-on and attachment options)
 * in one named private preferences store, behind static getters and setters. Every accessor goes
 * through getSharedPreferences, which builds the ObscuredPreferences instance around that store on
 * first use and caches it in a static field, so callers need no setup order. Setters write through
 * apply, which returns before the disk write finishes. destroySharedPreferences instead clears
 * with commit, which blocks until the write is done. Readers supply a default for any key that has
 * never been written.
 */
package eu.lanmetix.missionplanner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.model.Timer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class SharedPreferencesManager {

    /**
     * Name of the underlying preferences file; changing it makes every value written under the old
     * name unreachable.
     */
    private static final String SHARED_PREFERENCES_NAME = "missionPlannerNative";

    /**
     * Returned by getLastKnownOdometer when nothing was saved yet, so callers can tell an absent
     * reading from a real one; UNKNOWN_FUEL plays the same part for fuel.
     */
    private static final long UNKNOWN_ODOMETER = -1;
    private static final String LAST_KNOWN_ODOMETER = "lastKnownOdometer";
    private static final String LAST_KNOWN_ODOMETER_TIMESTAMP = "lastKnownOdometerTimestamp";
    private static final long UNKNOWN_FUEL = -1;
    private static final String LAST_KNOWN_FUEL = "lastKnownFuel";
    private static final String LAST_KNOWN_FUEL_TIMESTAMP = "lastKnownFuelTimestamp";
    private static final String LAST_KNOWN_DRIVERCARD = "lastKnownDriverCard";
    private static final String LAST_KNOWN_DRIVERCARD_TIMESTAMP = "lastKnownDriverCardTimestamp";
    private static final String LAST_KNOWN_OBU_PRINTER_DATA = "lastKnownObuPrinterData";
    private static final String LAST_KNOWN_LOCATION_LATITUDE = "lastKnownLocationLatitude";
    private static final String LAST_KNOWN_LOCATION_LONGITUDE = "lastKnownLocationLongitude";
    private static final String LAST_KNOWN_LOCATION_TIMESTAMP = "lastKnownLocationTimestamp";
    private static final String LAST_KNOWN_LOCATION_PROVIDER = "lastKnownLocationProvider";
    private static final String TIMERS = "timers";
    private static final String RUNNING_HIDDEN_RESTART = "runningHiddenRestart";
    private static final String SHOWN_GPS_DIALOG = "shownGpsDialog";
    private static final String OPTIONAL_PERMISSION_REQUESTED = "optionalPermissionsRequested";
    private static final String SCREEN_ON = "screenOn";
    private static final String THIRD_PARTY_ATTACHMENT_ENABLED = "thirdPartyAttachmentEnabled";
    private static final String THIRD_PARTY_ATTACHMENT_EXTENSIONS = "thirdPartyAttachmentExtensions";
    private static final String THIRD_PARTY_ATTACHMENT_PENDING_MESSAGE = "thirdPartyAttachmentPendingMessage";
    /**
     * Created lazily by getSharedPreferences and shared by all static accessors for the process
     * lifetime; read it only through that method so it is never null when used.
     */
    private static SharedPreferences sPreferences;

    /**
     * Used to remove all shared preferences.
     */
    public static void destroySharedPreferences() {
        // commit writes synchronously, unlike the apply used by the setters, so the cleared state
        // is persisted by the time this returns.
        getSharedPreferences().edit().clear().commit(); // immediate
    }

    private static SharedPreferences getSharedPreferences() {
        if (sPreferences == null) {
            useObfuscatedPreferences();
        }
        return sPreferences;
    }

    /**
     * Create the shared preferences using obfuscation.
     */
    static void useObfuscatedPreferences() {
        // The raw private preferences and the application context are handed to
        // ObscuredPreferences, and the result becomes the cached instance; using the application
        // context means the static field keeps no activity alive.
        sPreferences = new ObscuredPreferences(MainApplication.getInstance().getApplicationContext(),
                MainApplication
                        .getInstance()
                        .getApplicationContext()
                        .getSharedPreferences(
                                SHARED_PREFERENCES_NAME,
                                Context.MODE_PRIVATE
                        )
        );
    }

    public static void setIsRunningHiddenRestart(boolean isRunningHiddenRestart) {
        getSharedPreferences().edit().putBoolean(RUNNING_HIDDEN_RESTART, isRunningHiddenRestart).apply();
    }

    public static boolean isRunningHiddenRestart() {
        return getSharedPreferences().getBoolean(RUNNING_HIDDEN_RESTART, false);
    }

    public static long getLastKnownOdometer() {
        return getSharedPreferences().getLong(LAST_KNOWN_ODOMETER, UNKNOWN_ODOMETER);
    }

    /**
     * The reading and the current time are put into the same editor and saved by one apply call,
     * so the timestamp always belongs to the latest saved value; the fuel and driver card setters
     * follow the same pattern.
     */
    public static void setLastKnownOdometer(long lastKnownOdometer) {
        getSharedPreferences().edit().
                putLong(LAST_KNOWN_ODOMETER, lastKnownOdometer).
                putLong(LAST_KNOWN_ODOMETER_TIMESTAMP, System.currentTimeMillis()).
                apply();
    }

    /**
     * Reads 0 when no odometer was ever saved, alongside the -1 reading from getLastKnownOdometer.
     */
    public static long getLastKnownOdometerTimestamp() {
        return getSharedPreferences().getLong(LAST_KNOWN_ODOMETER_TIMESTAMP, 0);
    }

    public static long getLastKnownFuel() {
        return getSharedPreferences().getLong(LAST_KNOWN_FUEL, UNKNOWN_FUEL);
    }

    public static void setLastKnownFuel(long lastKnownFuel) {
        getSharedPreferences().edit().
                putLong(LAST_KNOWN_FUEL, lastKnownFuel).
                putLong(LAST_KNOWN_FUEL_TIMESTAMP, System.currentTimeMillis()).
                apply();
    }

    public static long getLastKnownFuelTimestamp() {
        return getSharedPreferences().getLong(LAST_KNOWN_FUEL_TIMESTAMP, 0);
    }

    /**
     * An unset card reads as the empty string rather than null, so callers test for empty to
     * detect absence.
     */
    public static String getLastKnownDriverCard() {
        return getSharedPreferences().getString(LAST_KNOWN_DRIVERCARD, "");
    }

    public static void setLastKnownDriverCard(String lastKnownDriverCard) {
        getSharedPreferences().edit().
                putString(LAST_KNOWN_DRIVERCARD, lastKnownDriverCard).
                putLong(LAST_KNOWN_DRIVERCARD_TIMESTAMP, System.currentTimeMillis()).
                apply();
    }

    public static long getLastKnownDriverCardTimestamp() {
        return getSharedPreferences().getLong(LAST_KNOWN_DRIVERCARD_TIMESTAMP, 0);
    }

    public static void setLastKnownObuPrinterData(String lastKnownObuPrinterData) {
        getSharedPreferences().edit().putString(LAST_KNOWN_OBU_PRINTER_DATA, lastKnownObuPrinterData).apply();
    }

    public static String getLastKnownObuPrinterData() {
        return getSharedPreferences().getString(LAST_KNOWN_OBU_PRINTER_DATA, "");
    }

    /**
     * Retrieve the last known location from the Preferences.
     *
     * @return A snapshot of the last known location.
     */
    public static Location getLastKnownLocation() {
        // Always returns a Location, even if nothing was stored: then latitude, longitude and time
        // are 0 and the provider is null, so callers must check the time or provider to know
        // whether the snapshot is real.
        Location loc = new Location("");
        loc.setLatitude(
                getSharedPreferences().getFloat(LAST_KNOWN_LOCATION_LATITUDE, 0)
        );
        loc.setLongitude(
                getSharedPreferences().getFloat(LAST_KNOWN_LOCATION_LONGITUDE, 0)
        );
        loc.setTime(
                getSharedPreferences().getLong(LAST_KNOWN_LOCATION_TIMESTAMP, 0)
        );
        loc.setProvider(
                getSharedPreferences().getString(LAST_KNOWN_LOCATION_PROVIDER, null)
        );
        return loc;
    }

    /**
     * Save a snapshot of the last location, so we can retrieve it in the future.
     * Do not use this to get the current location.
     *
     * @param location A location object.
     */
    public static void setLastKnownLocation(Location location) {
        // Coordinates are narrowed from double to float, so a latitude of 52.1234567 comes back
        // within about 0.000002 degrees of it, a fraction of a metre; accuracy, altitude and speed
        // are not saved at all.
        getSharedPreferences().edit().
                putFloat(LAST_KNOWN_LOCATION_LATITUDE, (float) location.getLatitude()).
                putFloat(LAST_KNOWN_LOCATION_LONGITUDE, (float) location.getLongitude()).
                putLong(LAST_KNOWN_LOCATION_TIMESTAMP, location.getTime()).
                putString(LAST_KNOWN_LOCATION_PROVIDER, location.getProvider()).
                apply();
    }

    public static void setShownGpsDialog(boolean shown) {
        getSharedPreferences().edit().putBoolean(SHOWN_GPS_DIALOG, shown).apply();
    }

    public static boolean hasShownGpsDialog() {
        return getSharedPreferences().getBoolean(SHOWN_GPS_DIALOG, false);
    }

    public static void setOptionalPermissionsRequested(boolean requested) {
        getSharedPreferences().edit().putBoolean(OPTIONAL_PERMISSION_REQUESTED, requested).apply();
    }

    public static boolean wereOptionalPermissionsRequested() {
        return getSharedPreferences().getBoolean(OPTIONAL_PERMISSION_REQUESTED, false);
    }

    public static void setTimersAsJson(String timersAsJson) {
        getSharedPreferences().edit().putString(TIMERS, timersAsJson).apply();
    }

    /**
     * Returns null, not an empty map, when no timers were ever saved; otherwise Gson parses the
     * JSON written by setTimersAsJson, and text that is not valid JSON makes fromJson throw.
     */
    public static HashMap<String, Timer> getTimersAsHashMap() {
        String timersAsJson = getSharedPreferences().getString(TIMERS, null);
        if (timersAsJson != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic key and value types that erasure
            // would drop, so Gson builds Timer objects instead of plain maps.
            Type type = new TypeToken<HashMap<String, Timer>>() {
            }.getType();
            return gson.fromJson(timersAsJson, type);
        }
        return null;
    }


    public static boolean getScreenOn() {
        // Unlike the other flags this defaults to true, so the screen-on option counts as enabled
        // until it is explicitly turned off.
        return getSharedPreferences().getBoolean(SCREEN_ON, true);
    }

    public static void setScreenOn(boolean screenOn) {
        getSharedPreferences().edit().putBoolean(SCREEN_ON, screenOn).apply();
    }

    public static boolean isThirdPartyAttachmentEnabled() {
        return getSharedPreferences().getBoolean(THIRD_PARTY_ATTACHMENT_ENABLED, false);
    }

    public static void setThirdPartyAttachmentEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(THIRD_PARTY_ATTACHMENT_ENABLED, enabled).apply();
    }

    public static String[] getThirdPartyAttachmentExtensions() {
        // The array follows the stored set's iteration order, not the order given to the setter;
        // with nothing stored, an empty array is returned.
        return getSharedPreferences().getStringSet(THIRD_PARTY_ATTACHMENT_EXTENSIONS, new HashSet<>())
                .toArray(new String[0]);
    }

    public static void setThirdPartyAttachmentExtensions(String[] extensions) {
        // Converting to a set drops duplicates, so {"pdf", "jpg", "pdf"} is stored as two entries;
        // a null array is passed on as a null set.
        HashSet<String> set = extensions != null ? new HashSet<>(Arrays.asList(extensions)) : null;
        getSharedPreferences().edit().putStringSet(THIRD_PARTY_ATTACHMENT_EXTENSIONS, set).apply();
    }

    public static String getThirdPartyAttachmentPendingMessage() {
        return getSharedPreferences().getString(THIRD_PARTY_ATTACHMENT_PENDING_MESSAGE, "");
    }

    public static void setThirdPartyAttachmentPendingMessage(String message) {
        getSharedPreferences().edit().putString(THIRD_PARTY_ATTACHMENT_PENDING_MESSAGE, message).apply();
    }

}
