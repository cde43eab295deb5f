/*
 * Holds two headless JS services that pass a notification intent's extras to the
 * NotificationSwipedTask and NotificationClickedTask JS tasks. Both use a 10-second timeout and
 * may run while the app is in the foreground. A task is configured only when the intent has
 * extras, the React context is initialized and the application reports its tasks as registered;
 * otherwise getTaskConfig returns null and no JS runs.
 */
package eu.lanmetix.missionplanner.headlessjs;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import eu.lanmetix.missionplanner.MainApplication;

import javax.annotation.Nullable;

public class NotificationTasks {

    /**
     * Both constants are shared by the two task configs below; the timeout is in milliseconds.
     */
    private static final boolean ALLOWED_TO_RUN_IN_FOREGROUND = true;
    private static final int TIMEOUT_IN_MILLIS = 10000;

    public static class NotificationSwipedTask extends HeadlessJsTaskService {

        @Nullable
        @Override
        protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
            Bundle extras = intent.getExtras();
            // The React context check comes before building the config, so a notification arriving
            // before React is ready starts no JS task.
            if (extras != null && MainApplication.getInstance().isReactContextInitialized() && MainApplication.getInstance().areTasksRegistered()) {
                return new HeadlessJsTaskConfig(
                        "NotificationSwipedTask",
                        Arguments.fromBundle(extras),
                        TIMEOUT_IN_MILLIS,
                        ALLOWED_TO_RUN_IN_FOREGROUND
                );
            }
            return null;
        }
    }

    public static class NotificationClickedTask extends HeadlessJsTaskService {

        private int notificationId;

        @Override
        public void onHeadlessJsTaskStart(int taskId) {
            super.onHeadlessJsTaskStart(taskId);
        }

        @Nullable
        @Override
        protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null && MainApplication.getInstance().isReactContextInitialized() && MainApplication.getInstance().areTasksRegistered()) {
                // Bundle.getInt yields 0 when the "id" extra is missing.
                notificationId = extras.getInt("id");
                return new HeadlessJsTaskConfig(
                        "NotificationClickedTask",
                        Arguments.fromBundle(extras),
                        TIMEOUT_IN_MILLIS,
                        ALLOWED_TO_RUN_IN_FOREGROUND
                );
            }
            return null;
        }
    }
}
