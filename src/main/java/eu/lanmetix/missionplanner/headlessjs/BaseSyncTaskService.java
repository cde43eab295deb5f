/*
 * Base headless JS service for sync tasks. A subclass's onCreate supplies its service and task
 * names, and getTaskConfig turns the start intent's extras into a task with a 60-second timeout
 * that may run in the foreground. Each instance admits one task: the first started id is kept in
 * mTaskID, and later starts or finishes for other ids are ignored. A bound client gets the service
 * through SyncBinder and sets the connection and callback. When the task finishes, or
 * setServiceAsExpired forces it to, the service unbinds that connection and calls the callback's
 * onFinish.
 */
package eu.lanmetix.missionplanner.headlessjs;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.work.workers.base.SyncWorker;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public abstract class BaseSyncTaskService extends HeadlessJsTaskService {

    /**
     * Sentinel meaning no task is accepted yet. setServiceAsExpired also passes it as the finish
     * id.
     */
    public static final int DEFAULT_TASK_ID = -1;

    private final IBinder mBinder = new SyncBinder(this);

    private SyncWorker.SyncWorkerCallBack mCallback;
    private ServiceConnection mActiveConnection;

    private String mServiceName = "BaseSyncTaskService";
    private String mTaskName = "BaseSyncTaskService";

    private int mTaskID = DEFAULT_TASK_ID;
    /**
     * Raised at most once by onHeadlessJsTaskStart; the callback fires when it drops to zero or
     * below.
     */
    private int mTasksRunning = 0;

    /**
     * This is an overload, not Service.onCreate(). Subclasses call it from their own onCreate() so
     * the names are set before any task is configured.
     */
    public void onCreate(String serviceName, String taskName) {
        super.onCreate();
        mServiceName = serviceName;
        mTaskName = taskName;
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onCreate()");
    }

    @Nullable
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": getTaskConfig()");
        // Once a task id is held, every further intent yields no task, so one instance runs at
        // most one JS task.
        if (mTaskID == DEFAULT_TASK_ID) {
            String taskName = mTaskName;
            Bundle extras = intent.getExtras();
            if (extras == null)
                Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": getTaskConfig(): null extras, no registering the task...(mTaskID = -1)");
            if (extras != null) {
                return new HeadlessJsTaskConfig(
                        taskName,
                        Arguments.fromBundle(extras),
                        60000,
                        true
                );
            }
        }
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": getTaskConfig(): return null task (mTaskID = " + mTaskID + ")");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHeadlessJsTaskStart(int taskId) {
        // Only the first start is forwarded to the superclass and recorded; later starts only log.
        if (mTaskID == DEFAULT_TASK_ID) {
            Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onHeadlessJsTaskStart(): mTaskID = -1");
            super.onHeadlessJsTaskStart(taskId);
            mTaskID = taskId;
            mTasksRunning++;
        } else {
            Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onHeadlessJsTaskStart(): mTaskID = " + taskId);
        }
    }

    @Override
    public void onHeadlessJsTaskFinish(int taskId) {
        // Accepting DEFAULT_TASK_ID lets setServiceAsExpired end the task through this same path.
        if (mTaskID == taskId || taskId == DEFAULT_TASK_ID) {
            Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onHeadlessJsTaskFinish(): mTaskID = " + taskId);
            super.onHeadlessJsTaskFinish(taskId);
            // The counter only drops while a callback is set, and unbinding and onFinish happen
            // only when it reaches zero or below. For example, one running task goes from 1 to 0
            // and the callback fires.
            if (mCallback != null && --mTasksRunning <= 0) {
                Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onHeadlessJsTaskFinish(): service finished. Invoking callback...");
                try {
                    // Any exception from unbinding is only logged, so onFinish below still runs.
                    MainApplication.getInstance().unbindService(mActiveConnection);
                    Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onHeadlessJsTaskFinish(): unbinding from service");
                } catch (Exception e) {
                    Log.e(mServiceName, e.getMessage());
                }
                mCallback.onFinish();
            }
        } else {
            Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onHeadlessJsTaskFinish(): wrong task Id: mTaskID = " + taskId);
        }
    }

    public void setCallback(SyncWorker.SyncWorkerCallBack callback) {
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": setCallback(): callback registered");
        mCallback = callback;
    }

    public void setConnection(ServiceConnection mActiveConnection) {
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": setConnection()");
        this.mActiveConnection = mActiveConnection;
    }

    public void setServiceAsExpired() {
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": setServiceAsExpired()");
        // Zeroing first makes the decrement in onHeadlessJsTaskFinish reach -1, which still passes
        // the <= 0 check. The callback therefore fires even if no task started.
        mTasksRunning = 0;
        onHeadlessJsTaskFinish(-1);
    }

    @Override
    public void onDestroy() {
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onDestroy()");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onBind()");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(MainApplication.HLJS_SERVICE_TAG, mServiceName + ": onUnbind()");
        return super.onUnbind(intent);
    }

    public static final class SyncBinder extends Binder {

        /**
         * A weak reference keeps the binder from holding the service reachable, so getService can
         * return null once the service is collected.
         */
        private final WeakReference<BaseSyncTaskService> service;

        public BaseSyncTaskService getService() {
            return this.service.get();
        }

        SyncBinder(final BaseSyncTaskService service) {
            this.service = new WeakReference<BaseSyncTaskService>(service);
        }
    }
}
