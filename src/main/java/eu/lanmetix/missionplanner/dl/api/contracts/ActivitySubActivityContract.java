package eu.lanmetix.missionplanner.dl.api.contracts;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The list of values used to query the app API for the DriverLinc.
 *
 */
public interface ActivitySubActivityContract extends BaseColumns {
    /**
     * The URL of the {@link Uri} to use to access the current activity/subactivity values.
     */
    String ACTIVITY_SUBACTIVITY_URL = "content://eu.lanmetix.add.providers.DriverLincProvider/activity_subactivity";

    /**
     * The {@link Uri} to use to access the current activity/subactivity values.
     */
    Uri ACTIVITY_SUBACTIVITY_URI = Uri.parse(ACTIVITY_SUBACTIVITY_URL);

    /**
     * The name of the activity code column.
     */
    String ACTIVITY_CODE_COLUMN_NAME = "activity_code";

    /**
     * The name of the activity name column.
     */
    String ACTIVITY_NAME_COLUMN_NAME = "activity_name";

    /**
     * The name of the subactivity code column.
     */
    String SUBACTIVITY_CODE_COLUMN_NAME = "subactivity_code";

    /**
     * The name of the subactivity name column.
     */
    String SUBACTIVITY_NAME_COLUMN_NAME = "subactivity_name";

}
