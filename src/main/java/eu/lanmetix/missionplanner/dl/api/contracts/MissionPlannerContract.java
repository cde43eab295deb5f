package eu.lanmetix.missionplanner.dl.api.contracts;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The list of values used to query the app API for the DriverLinc.
 *
 */
public interface MissionPlannerContract extends BaseColumns {
    /**
     * The {@link Uri} to use to show the mission planner icon in the app drawer.
     */
    Uri SHOW_MISSION_PLANNER_URI = Uri.parse("content://eu.lanmetix.add.providers.DriverLincProvider/show_mission_planner");

    /**
     * The name of the field to show / hide the mission planner icon in the app drawer.
     */
    String SHOW_MP_ICON = "showMpIcon";
}
