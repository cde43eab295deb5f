/*
 * Hands JavaScript a snapshot of the last known vehicle readings (odometer, fuel and driver card,
 * each with a timestamp, plus printer data) that SharedPreferencesManager holds. Every call reads
 * the stored values afresh and resolves one map. Each value goes through String.valueOf, so
 * numbers become decimal text and a null object becomes the text "null".
 */
package eu.lanmetix.missionplanner.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

public class VehicleInformationModule extends ReactContextBaseJavaModule {

    /**
     * These key strings are the property names JavaScript reads from the resolved map.
     */
    private static final String PROMISE_VEHICLE_INFORMATION_ODOMETER = "odometer";
    private static final String PROMISE_VEHICLE_INFORMATION_ODOMETER_TIMESTAMP = "odometerTimestamp";
    private static final String PROMISE_VEHICLE_INFORMATION_FUEL = "fuel";
    private static final String PROMISE_VEHICLE_INFORMATION_FUEL_TIMESTAMP = "fuelTimestamp";
    private static final String PROMISE_VEHICLE_INFORMATION_DRIVERCARD = "drivercard";
    private static final String PROMISE_VEHICLE_INFORMATION_DRIVERCARD_TIMESTAMP = "drivercardTimestamp";
    private static final String PROMISE_VEHICLE_INFORMATION_OBU_PRINTER_DATA = "obuPrinterData";



    public VehicleInformationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        // Name under which JavaScript looks up this module.
        return "VehicleInformationModule";
    }

    @ReactMethod
    public void getVehicleInformation(Promise promise) {
        WritableMap map = Arguments.createMap();

        // String.valueOf turns a stored odometer of 123456 into "123456".
        map.putString(PROMISE_VEHICLE_INFORMATION_ODOMETER, String.valueOf(SharedPreferencesManager.getLastKnownOdometer()));
        map.putString(PROMISE_VEHICLE_INFORMATION_ODOMETER_TIMESTAMP, String.valueOf(SharedPreferencesManager.getLastKnownOdometerTimestamp()));

        map.putString(PROMISE_VEHICLE_INFORMATION_FUEL, String.valueOf(SharedPreferencesManager.getLastKnownFuel()));
        map.putString(PROMISE_VEHICLE_INFORMATION_FUEL_TIMESTAMP, String.valueOf(SharedPreferencesManager.getLastKnownFuelTimestamp()));

        map.putString(PROMISE_VEHICLE_INFORMATION_DRIVERCARD, String.valueOf(SharedPreferencesManager.getLastKnownDriverCard()));
        map.putString(PROMISE_VEHICLE_INFORMATION_DRIVERCARD_TIMESTAMP, String.valueOf(SharedPreferencesManager.getLastKnownDriverCardTimestamp()));

        // Printer data is the only reading sent without a matching timestamp entry.
        map.putString(PROMISE_VEHICLE_INFORMATION_OBU_PRINTER_DATA, String.valueOf(SharedPreferencesManager.getLastKnownObuPrinterData()));

        // The promise is always resolved and never rejected; missing values arrive as whatever the
        // preference getters return, turned into text.
        promise.resolve(map);
    }
}
