package eu.lanmetix.missionplanner.dl.api.model;

/**
 * The driver's current activity and subactivity as DriverLinc reports them.
 */
public class ActivitySubActivity {
    private int mActivityId;
    private String mActivityName;
    private int mSubActivityId;
    private String mSubActivityName;

    public int getActivityId() {
        return mActivityId;
    }

    public void setActivityId(int activityId) {
        mActivityId = activityId;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setActivityName(String activityName) {
        mActivityName = activityName;
    }

    public int getSubActivityId() {
        return mSubActivityId;
    }

    public void setSubActivityId(int subActivityId) {
        mSubActivityId = subActivityId;
    }

    public String getSubActivityName() {
        return mSubActivityName;
    }

    public void setSubActivityName(String subActivityName) {
        mSubActivityName = subActivityName;
    }
}
