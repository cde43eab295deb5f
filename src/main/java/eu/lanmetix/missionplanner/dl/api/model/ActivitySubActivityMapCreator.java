/*
 * Turns an ActivitySubActivity into a React Native WritableMap that holds the activity and
 * sub-activity codes and names under fixed keys, so the pair can be sent across the bridge. A null
 * source gives a null map.
 */
package eu.lanmetix.missionplanner.dl.api.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nullable;

public class ActivitySubActivityMapCreator {

    private static final String ACTIVITY_CODE = "activityCode";
    private static final String ACTIVITY_NAME = "activityName";
    private static final String SUBACTIVITY_CODE = "subActivityCode";
    private static final String SUBACTIVITY_NAME = "subActivityName";

    private ActivitySubActivity mActivitySubActivity;

    public ActivitySubActivityMapCreator(ActivitySubActivity mActivitySubActivity) {
        this.mActivitySubActivity = mActivitySubActivity;
    }

    @Nullable
    public WritableMap createMap() {
        WritableMap map = null;
        // With a null source the map stays null, so callers must check the result before they send
        // it.
        if (mActivitySubActivity != null) {
            map = Arguments.createMap();
            map.putInt(ACTIVITY_CODE, mActivitySubActivity.getActivityId());
            map.putString(ACTIVITY_NAME, mActivitySubActivity.getActivityName());
            map.putInt(SUBACTIVITY_CODE, mActivitySubActivity.getSubActivityId());
            map.putString(SUBACTIVITY_NAME, mActivitySubActivity.getSubActivityName());
        }
        return map;
    }
}
