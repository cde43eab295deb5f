/*
 * Bridges three JavaScript calls to an external content provider reached by URI. The two write
 * calls put a subactivity id (plus a fields string for binary data) into ContentValues and insert
 * them at separate provider paths. The read call queries a status path and resolves a promise with
 * the status code. Each call first asks the application object whether the provider is present.
 * Write failures are only logged, while a failed status read becomes -100, and no state is kept
 * between calls.
 */
package eu.lanmetix.missionplanner.modules;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import eu.lanmetix.missionplanner.MainApplication;

public class SubactivityModule extends ReactContextBaseJavaModule {

    private static final String TAG = "SubactivityModule";

    private static final String ID_COLUMN_NAME = "_ID";
    private static final String STATUS_CODE_COLUMN_NAME = "status_code";

    /**
     * Base provider URI; each endpoint constant below appends its own path to it, so changing it
     * moves all three endpoints.
     */
    private static final String DL_PROVIDER_URI = "content://eu.lanmetix.add.providers.DriverLincProvider";

    private static final String DL_PROVIDER_SEND_BINARY_DATA_URI = DL_PROVIDER_URI + "/sendBinaryData";

    private static final String DL_PROVIDER_UPDATE_SUB_ACTIVITY_URI = DL_PROVIDER_URI + "/subactivity";

    private static final String DL_PROVIDER_SUB_ACTIVITY_CHECK_URI = DL_PROVIDER_URI + "/subactivity_change";

    /**
     * 0 means success; -100 is the fallback reported whenever a status cannot be read.
     */
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_UNKNOWN_ERROR = -100;

    /**
     * Keys for the ContentValues sent to the provider, which reads the values back by these exact
     * names.
     */
    private static final String SUBACTIVITY_ID = "SubactivityId";
    private static final String FIELDS = "Fields";

    private static final String PROMISE_SUBCHANGE_STATUS = "subActivityChangeStatus";

    public SubactivityModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // TAG doubles as the module name seen from JavaScript, so renaming it changes how scripts
        // reach this module.
        return TAG;
    }

    @ReactMethod
    public void sendBinaryData(int id, String fields){
        // Without the provider the call ends after a debug log, and since the method returns void
        // the caller gets no failure signal.
        if(MainApplication.getInstance().isDriverLincProviderPresent()) {
            Log.d(TAG, String.format("Set subactivity %d in DL", id));
            //There is indeed a Driver Linc Provider present, so we can use it
            ContentValues contentValues = getContentValuesForSendBinaryData(id, fields);

            Uri providerUri = Uri.parse(DL_PROVIDER_SEND_BINARY_DATA_URI);

            try {
                if (getReactApplicationContext() != null) {
                    getReactApplicationContext().getContentResolver().insert(providerUri, contentValues);
                } else {
                    Log.w(TAG, "Problem getting DL PROVIDER CONTENT RESOLVER");
                }
            } catch (Exception possibleException) {
                Log.w(TAG, String.format("Something went wrong trying to insert in %s", DL_PROVIDER_URI), possibleException);
            }
        } else {
            Log.d(TAG, "DriverLinc Provider is not present");
        }
    }

    @ReactMethod
    public void changeSubActivity(int id){
        Log.d(TAG, String.format("Trying to update the sub activity to %d", id));
        if(MainApplication.getInstance().isDriverLincProviderPresent()) {
            //There is indeed a Driver Linc Provider present, so we can use it
            ContentValues contentValues = getContentValuesForUpdatingSubActivity(id);

            Uri providerUri = Uri.parse(DL_PROVIDER_UPDATE_SUB_ACTIVITY_URI); //We change the uri to point to the right endpoint

            try {
                if (getReactApplicationContext() != null) {
                    // The Uri returned by insert is discarded; only the side effect on the
                    // provider matters here.
                    getReactApplicationContext().getContentResolver().insert(providerUri, contentValues);
                } else {
                    Log.w(TAG, "Problem getting DL PROVIDER CONTENT RESOLVER");
                }
            } catch (Exception possibleException) {
                Log.w(TAG, String.format("Something went wrong trying to insert in %s", DL_PROVIDER_URI), possibleException);
            }
        } else {
            Log.d(TAG, "DriverLinc Provider is not present");
        }
    }

    @ReactMethod
    public void getSubActivityChangeStatus(Promise promise) {
        WritableMap map = Arguments.createMap();
        try {
            map.putInt(PROMISE_SUBCHANGE_STATUS, getSubActivityStatusCode());
        } catch (Exception e) {
            e.printStackTrace();
            map.putInt(PROMISE_SUBCHANGE_STATUS, STATUS_UNKNOWN_ERROR);
        }
        promise.resolve(map);
    }

    private int getSubActivityStatusCode() {
        MainApplication application = MainApplication.getInstance();
        // Stays -100 when the application is null, the provider is absent, or the cursor is null
        // or has no rows.
        int status = STATUS_UNKNOWN_ERROR;

        if (application != null) {
            // Compatibility is checked before presence, so an incompatible provider returns -100
            // without any query being made.
            if (!application.isDLCompatibleWithChangeSubactivityCheck()) {
                return STATUS_UNKNOWN_ERROR;
            }

            if (application.isDriverLincProviderPresent()) {
                Cursor cursor = getReactApplicationContext().getContentResolver()
                        .query(Uri.parse(DL_PROVIDER_SUB_ACTIVITY_CHECK_URI), new String[]{ID_COLUMN_NAME, STATUS_CODE_COLUMN_NAME}, null, null, null);

                if (cursor != null) {
                    // Only the first row is read; for example, a row with status_code 0 yields 0
                    // and JavaScript receives {subActivityChangeStatus: 0}.
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndex(STATUS_CODE_COLUMN_NAME));
                    }
                    cursor.close();
                }

            }
        }

        return status;
    }

    private ContentValues getContentValuesForSendBinaryData(int id, String fields) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SUBACTIVITY_ID, id); //We get it from the request
        contentValues.put(FIELDS, fields);

        // The log line includes the full fields string, so long payloads appear in full in debug
        // output.
        Log.d(TAG, "Setting values: " + contentValues.get(SUBACTIVITY_ID) + ",  " + contentValues.get(FIELDS));

        return contentValues;
    }

    private ContentValues getContentValuesForUpdatingSubActivity(int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SUBACTIVITY_ID, id); //We get it from the request

        Log.d(TAG, "Setting values: " + contentValues.get(SUBACTIVITY_ID));

        return contentValues;
    }
}
