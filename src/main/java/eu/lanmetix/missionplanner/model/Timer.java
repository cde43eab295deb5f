/*
 * Holds one mutable, serializable record that pairs a mission and task identifier with a delay and
 * a deadline, plus their display titles. Timers sort by deadline through compareTo, so a sorted
 * collection puts the earliest deadline first. toString prints the deadline as a wall-clock time
 * for logging.
 */
package eu.lanmetix.missionplanner.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class Timer implements Serializable, Comparable<Timer> {
    /**
     * Only hours, minutes and seconds are formatted, in the default time zone, so toString drops
     * the day part of mDeadline.
     */
    private static final SimpleDateFormat VISUAL_DATE = new SimpleDateFormat("HH:mm:ss");
    //<editor-fold desc="Class members">
    private String mMission;
    private String mTask;
    /**
     * toString labels this value in minutes.
     */
    private int mDelay;
    /**
     * Read as epoch milliseconds, because toString passes it to DateFormat.format, which treats a
     * Number that way. It is the only field that compareTo looks at.
     */
    private long mDeadline;
    private String mMissionTitle;
    private String mTaskTitle;
    //</editor-fold>

    public Timer(String mission, String task, int delay, long deadline, String missionTitle, String taskTitle) {
        mMission = mission;
        mTask = task;
        mDelay = delay;
        mDeadline = deadline;
        mMissionTitle = missionTitle;
        mTaskTitle = taskTitle;
    }

    public String getMission() {
        return mMission;
    }

    public void setMission(String mission) {
        mMission = mission;
    }

    public String getTask() {
        return mTask;
    }

    public void setTask(String task) {
        mTask = task;
    }

    public int getDelay() {
        return mDelay;
    }

    public void setDelay(int delay) {
        mDelay = delay;
    }

    public long getDeadline() {
        return mDeadline;
    }

    public void setDeadline(long deadline) {
        mDeadline = deadline;
    }

    public String getMissionTitle() {
        return mMissionTitle;
    }

    public void setMissionTitle(String missionTitle) {
        mMissionTitle = missionTitle;
    }

    public String getTaskTitle() {
        return mTaskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        mTaskTitle = taskTitle;
    }

    @Override
    public String toString() {
        return "Timer{" +
                "mMission='" + mMission + '\'' +
                ", mTask='" + mTask + '\'' +
                ", mDelay=" + mDelay + " minutes" +
                ", mDeadline=" + VISUAL_DATE.format(mDeadline) +
                ", mMissionTitle='" + mMissionTitle + '\'' +
                ", mTaskTitle='" + mTaskTitle + '\'' +
                '}';
    }

    @Override
    public int compareTo(@NonNull Timer comparedTimer) {
        // Long.compare gives the sign without subtracting, so large values cannot overflow. For
        // deadlines 1000 and 2000 it returns -1, so this timer sorts first. Two timers with equal
        // deadlines compare as 0 even when their missions differ.
        return Long.compare(this.getDeadline(), comparedTimer.getDeadline());
    }
}
