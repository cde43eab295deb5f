package eu.lanmetix.missionplanner.dl.api;

import android.content.ContentResolver;

import eu.lanmetix.missionplanner.dl.api.model.ActivitySubActivity;

import javax.annotation.Nullable;

/**
 * Access to DriverLinc values plus the icon toggle. Getters report failure as null rather than by
 * throwing.
 */
public interface DriverLincApiContract {
    /**
     * Get the current odometer.
     * Returns a Long value if the query is successful, or null if the query was not successful.
     * @return the odometer.
     */
    Long getOdometer();

    /**
     * Get the current fuel.
     * Returns a Long value if the query is successful, or null if the query was not successful.
     * @return the fuel.
     */
    Long getFuel();

    /**
     * Get the driver card id of card 1.
     * Returns a String value if the query is successful, or null if the query was not successful.
     * @return the driver card.
     */
    String getDriverCard();


    /**
     * Get the OBU printer data.
     * Returns a String value if the query is successful, or null if the query was not successful.
     * @return the OBU printer data.
     */
    String getObuPrinterData();

    /**
     * Get activity/subactivity values.
     * @return the activity/subactivity; or {@code null} in case of error.
     */
    @Nullable
    ActivitySubActivity getActivityAndSubActivity();

    /**
     * Shows/hides the mission planner icon in the app drawer of the DriverLinc.
     * @param showIcon {@code true} to show the icon, {@code false} to hide it.
     * @return true if the request has succeeded, false otherwise.
     */
    boolean setMissionPlannerIcon(boolean showIcon);

    /**
     * The resolver all requests go through. For DriverLincApi it is the one passed on the first
     * getInstance call.
     */
    ContentResolver getContentResolver();

}
