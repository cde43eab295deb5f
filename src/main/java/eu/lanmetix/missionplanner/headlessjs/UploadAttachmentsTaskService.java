/*
 * Headless JS service that runs UploadAttachmentsTask with the start intent's extras, a two-minute
 * timeout and permission to run in the foreground. Like the sync services, it admits one task per
 * instance: the first started task id is stored in mTaskID, later starts are dropped, and finishes
 * for other ids are ignored.
 */
package eu.lanmetix.missionplanner.headlessjs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import eu.lanmetix.missionplanner.MainApplication;

import javax.annotation.Nullable;

public class UploadAttachmentsTaskService extends HeadlessJsTaskService {

    private static final String TAG = "UploadAttachmentsTaskService";
    private static final String TASK_NAME = "UploadAttachmentsTask";

    /**
     * -1 means no task has started yet. Once set, it is never reset for this instance, so later
     * intents produce no task.
     */
    private int mTaskID = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Creating service");
    }

    @Nullable
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        String taskName = TASK_NAME;
        Bundle extras = intent.getExtras();
        // only one task per service, and only once the react context is initialized
        if (mTaskID == -1 && extras != null && MainApplication.getInstance().isReactContextInitialized()) {
            return new HeadlessJsTaskConfig(
                    taskName,
                    Arguments.fromBundle(extras),
                    120000, // 2 min for timeout
                    true
            );
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHeadlessJsTaskStart(int taskId) {
        // A second start is neither forwarded nor recorded, so the superclass tracks only the
        // first task.
        if (mTaskID == -1) {
            Log.d(TAG, "onHeadlessJsTaskStart(), taskId=" + taskId);
            super.onHeadlessJsTaskStart(taskId);
            mTaskID = taskId;
        }
    }

    @Override
    public void onHeadlessJsTaskFinish(int taskId) {
        // A finish for any id other than the held one is ignored, so the superclass never sees it.
        if (mTaskID == taskId) {
            Log.d(TAG, "onHeadlessJsTaskFinish(), taskId=" + taskId);
            super.onHeadlessJsTaskFinish(taskId);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }
}
