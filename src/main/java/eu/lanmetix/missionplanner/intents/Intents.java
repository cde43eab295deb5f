/*
 * Holds only shared string constants, with no methods or state: intent action names qualified with
 * the app's package prefix, extra and key names, event names, and the keys under which location
 * values are stored.
 */
package eu.lanmetix.missionplanner.intents;

public class Intents {
    /**
     * The action values carry the package prefix so they stay distinct from actions declared by
     * other apps, which share one intent namespace.
     */
    public static final String ACTION_TIMER_NOTIFICATION_SWIPE = "eu.lanmetix.missionplanner.ACTION_TIMER_NOTIFICATION_SWIPE";
    public static final String ACTION_TIMER_NOTIFICATION_OPEN = "eu.lanmetix.missionplanner.ACTION_TIMER_NOTIFICATION_OPEN";
    public static final String ACTION_WORKER_RESULT = "eu.lanmetix.missionplanner.ACTION_WORKER_RESULT";
    public static final String EVENT_OPEN_DIALOG = "openDialog";
    /**
     * Holds the same string "mission" as EVENT_OPEN_DIALOG_PARAM_MISSION, so a value stored under
     * either constant can be read with the other.
     */
    public static final String EXTRA_TIMER_MISSION = "mission";
    public static final String EVENT_OPEN_DIALOG_PARAM_MISSION = "mission";
    public static final String EVENT_OPEN_DIALOG_PARAM_MISSION_TITLE = "missionTitle";
    public static final String EVENT_OPEN_DIALOG_PARAM_TASK = "task";
    public static final String EVENT_OPEN_DIALOG_PARAM_TASK_TITLE = "taskTitle";

    // Worker work id
    public static final String EXTRA_WORK_ID = "workId";
    // Worker result
    public static final String EXTRA_RESULT = "result";

    public static final String KEY_OPERATION_ID = "operationId";
    /**
     * Equal to EXTRA_WORK_ID ("workId"), so the two names are interchangeable as lookup keys.
     */
    public static final String KEY_WORK_ID = "workId";


    public static final String KEY_CHAIN_UPLOADER = "chainUploader";

    /**
     * The event values follow no single pattern: some end in "Event" and others begin with it, so
     * receivers must match them exactly.
     */
    public static final String EVENT_DRIVING = "DrivingEvent";
    public static final String EVENT_DRIVING_STOP = "DrivingStopEvent";
    public static final String EVENT_FORCE_LOGOUT = "ForceLogoutEvent";
    public static final String EVENT_FILE_DOWNLOADING = "EventFileDownloading";
    public static final String EVENT_FILE_DOWNLOADED = "EventFileDownloaded";
    public static final String EVENT_FILE_NOT_DOWNLOADED = "EventFileNotDownloaded";

    /**
     * Indicates whether the location services are enabled
     */
    public static final String PROMISE_IS_LOCATION_ENABLED = "enabled";

    /**
     * The latitude of the last known position.
     */
    public static final String PROMISE_LAST_KNOWN_LATITUDE = "latitude";

    /**
     * The longitude of the last known position.
     */
    public static final String PROMISE_LAST_KNOWN_LONGITUDE = "longitude";

    /**
     * The timestamp of the last known position
     */
    public static final String PROMISE_LAST_KNOWN_POSITION_TIMESTAMP = "timestamp";

    /**
     * The status of the last known location
     */
    public static final String PROMISE_LAST_KNOWN_STATUS = "status";


}
