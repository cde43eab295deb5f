/*
 * Reads vehicle and driver values from the DriverLinc content provider and writes the mission
 * planner icon flag back to it. One shared instance holds the content resolver passed on the first
 * getInstance call, and every method queries or inserts through that resolver. Each getter opens a
 * cursor in try-with-resources and reads only the first row. It logs under the synch tag and
 * returns null instead of throwing when the data is absent, not live or the query fails.
 * setMissionPlannerIcon does not catch exceptions, so provider errors reach its caller.
 */
package eu.lanmetix.missionplanner.dl.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.api.contracts.ActivitySubActivityContract;
import eu.lanmetix.missionplanner.dl.api.contracts.DriverCardContract;
import eu.lanmetix.missionplanner.dl.api.contracts.FuelContract;
import eu.lanmetix.missionplanner.dl.api.contracts.MissionPlannerContract;
import eu.lanmetix.missionplanner.dl.api.contracts.ObuPrinterDataContract;
import eu.lanmetix.missionplanner.dl.api.contracts.OdometerContract;
import eu.lanmetix.missionplanner.dl.api.model.ActivitySubActivity;

public class DriverLincApi implements DriverLincApiContract {
    /**
     * The unique instance of this class.
     */
    private static DriverLincApi sInstance;

    /**
     * The tag used for logging.
     */
    private static final String TAG = "DriverLincApi";

    /**
     * The content resolver used to request DriverLinc application API.
     */
    private ContentResolver mContentResolver;

    /**
     * Create the instance.
     * @param contentResolver the content resolver of the activity.
     */
    private DriverLincApi(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * Get the instance or create it from a content resolver.
     * @param contentResolver the content resolver of the activity.
     * @return the instance, a new one using the given content resolver if the instance was not created.
     */
    public static DriverLincApi getInstance(ContentResolver contentResolver) {
        // Only the first resolver is kept; on later calls the argument is ignored and the existing
        // instance is returned.
        if (sInstance == null)
            sInstance = new DriverLincApi(contentResolver);
        return sInstance;
    }

    @Override
    public Long getOdometer() {
        Long odometer = null;
        // The cursor is closed when the block ends, and a null projection asks for every column of
        // the odometer path.
        try (Cursor cursor = mContentResolver.query(OdometerContract.CONTENT_URI, null, null, null, null)) {
            if (cursor != null) {
                // Only the first row is read; an empty cursor leaves the value null, which leads
                // to the warning below.
                if (cursor.moveToFirst()) {
                    // Checking if the value is live
                    if (cursor.getInt(cursor.getColumnIndex(OdometerContract._LIVE)) != 0) {
                        // Reached only when the live column is non-zero: live=1 and value=152340
                        // returns 152340, while live=0 skips the read and returns null.
                        odometer = cursor.getLong(cursor.getColumnIndex(OdometerContract._VALUE));
                        // The provider's -1 is treated as no reading; unboxing is safe here
                        // because getLong never yields null.
                        if (odometer == -1)
                            odometer = null;
                    }
                    else {
                        Log.d(MainApplication.DL_SYNCH_TAG,  TAG + ": getOdometer(): got odometer but it was not live. Ignoring it");
                    }
                }
            }
            if (odometer == null)
                Log.w(MainApplication.DL_SYNCH_TAG,  TAG + ": getOdometer(): the odometer could not be retrieved.");
        } catch(Exception e) {
            // odometer is assigned only after both column reads succeed, so any failure is logged
            // and null is returned.
            Log.e(MainApplication.DL_SYNCH_TAG,  TAG + ": getOdometer(): exception in /odometer query: " + e.getMessage());
        }
        return odometer;
    }

    @Override
    public Long getFuel() {
        Long fuel = null;
        // Same live-flag and -1 rules as getOdometer, applied to the fuelometer path: live=1 with
        // value=-1 returns null.
        try (Cursor cursor = mContentResolver.query(FuelContract.CONTENT_URI, null, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Checking if the value is live
                    if (cursor.getInt(cursor.getColumnIndex(FuelContract._LIVE)) != 0) {
                        fuel = cursor.getLong(cursor.getColumnIndex(FuelContract._VALUE));
                        if (fuel == -1)
                            fuel = null;
                    }
                    else {
                        Log.d(MainApplication.DL_SYNCH_TAG,  TAG + ": getFuel(): got fuel but it was not live. Ignoring it");
                    }
                }
            }
            if (fuel == null)
                Log.w(MainApplication.DL_SYNCH_TAG,  TAG + ": getFuel(): the fuel could not be retrieved.");
        } catch(Exception e) {
            Log.e(MainApplication.DL_SYNCH_TAG,  TAG + ": getFuel(): exception in /fuelometer query: " + e.getMessage());
        }
        return fuel;
    }

    @Override
    public String getDriverCard() {
        String driverCard1 = null;

        try (Cursor cursor = mContentResolver.query(DriverCardContract.CONTENT_URI, null, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the card 1 column is read; the card 2 column is never queried here.
                    driverCard1 = cursor.getString(cursor.getColumnIndex(DriverCardContract._VALUE_CARD_1));
                }
            }
            if (driverCard1 == null)
                Log.w(MainApplication.DL_SYNCH_TAG,  TAG + ": getDriverCard(): the driverCard1 value could not be retrieved.");
        } catch(Exception e) {
            Log.e(MainApplication.DL_SYNCH_TAG,  TAG + ": getDriverCard(): exception in /drivercard query: " + e.getMessage());
        }

        return driverCard1;
    }

    @Override
    public String getObuPrinterData() {
        String obuPrinterData = null;
        // Unlike the other getters, nothing is logged when the value stays null; only exceptions
        // are logged, and they also yield null.
        try (Cursor cursor = mContentResolver.query(ObuPrinterDataContract.URI_OBU_PRINTER, null, null, null, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                obuPrinterData = cursor.getString(cursor.getColumnIndex(ObuPrinterDataContract.COLUMN_OBU_PRINTER));
            }
        } catch(Exception e) {
            Log.e(MainApplication.DL_SYNCH_TAG,  TAG + ": getObuPrinterData(): exception in /obuprinter query: " + e.getMessage());
        }

        return obuPrinterData;
    }


    @Override
    public ActivitySubActivity getActivityAndSubActivity() {
        // The explicit projection limits the provider's result to the id plus the four activity
        // columns read below.
        String[] columns = {ActivitySubActivityContract._ID, ActivitySubActivityContract.ACTIVITY_CODE_COLUMN_NAME, ActivitySubActivityContract.ACTIVITY_NAME_COLUMN_NAME, ActivitySubActivityContract.SUBACTIVITY_CODE_COLUMN_NAME, ActivitySubActivityContract.SUBACTIVITY_NAME_COLUMN_NAME};

        ActivitySubActivity activitySubActivity = null;
        try (Cursor cursor = mContentResolver.query(ActivitySubActivityContract.ACTIVITY_SUBACTIVITY_URI, columns, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The object is created only when a row exists, so a null result means either
                    // no row or a failure.
                    activitySubActivity = new ActivitySubActivity();
                    activitySubActivity.setActivityId(getInt(cursor, ActivitySubActivityContract.ACTIVITY_CODE_COLUMN_NAME));
                    activitySubActivity.setActivityName(getString(cursor, ActivitySubActivityContract.ACTIVITY_NAME_COLUMN_NAME));
                    activitySubActivity.setSubActivityId(getInt(cursor, ActivitySubActivityContract.SUBACTIVITY_CODE_COLUMN_NAME));
                    activitySubActivity.setSubActivityName(getString(cursor, ActivitySubActivityContract.SUBACTIVITY_NAME_COLUMN_NAME));
                    cursor.close();
                }
            }
            if (activitySubActivity == null)
                Log.w(MainApplication.DL_SYNCH_TAG,  TAG + ": getActivityAndSubActivity(): the activity/subactivity could not be retrieved.");
        } catch(Exception e) {
            Log.e(MainApplication.DL_SYNCH_TAG,  TAG + ": getActivityAndSubActivity(): exception in /activity_subactivity query: " + e.getMessage());
            // Clears a partly filled object when a column read fails after construction, so
            // callers get null rather than an object missing fields.
            activitySubActivity = null;
        }
        return activitySubActivity;
    }

    @Override
    public boolean setMissionPlannerIcon(boolean showIcon) {
        ContentValues values = new ContentValues();
        values.put(MissionPlannerContract.SHOW_MP_ICON, showIcon);
        // insert returns a Uri on success, so a null Uri maps to false; exceptions from insert are
        // not caught and reach the caller.
        return mContentResolver.insert(MissionPlannerContract.SHOW_MISSION_PLANNER_URI, values) != null;
    }

    /**
     * Looks the column up by name on each call; the cursor must already sit on a row.
     */
    private String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    private int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    @Override
    public ContentResolver getContentResolver() {
        // Returns the resolver kept from the first getInstance call.
        return mContentResolver;
    }

}
