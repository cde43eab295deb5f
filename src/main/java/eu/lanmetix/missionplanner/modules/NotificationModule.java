/*
 * Posts, groups and cancels the app's Android notifications, and passes clicks and dismissals back
 * to the React Native JavaScript side. Building the module stores the React context in a static
 * field and registers the channel groups first, then the channels. JS posts general notifications
 * by id through launchNotification, and the id chooses both the channel and the extra carried to
 * the click and swipe receivers. Those nested receivers forward each event as a headless JS task,
 * or restart the app when no React context is running. Timer notifications are posted from Java
 * instead, one per mission, tagged with the mission id.
 */
package eu.lanmetix.missionplanner.modules;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.R;
import eu.lanmetix.missionplanner.broadcastreceivers.MissionTimerNotificationReceiver;
import eu.lanmetix.missionplanner.headlessjs.NotificationTasks;
import eu.lanmetix.missionplanner.intents.Intents;
import eu.lanmetix.missionplanner.model.Timer;

import java.util.ArrayList;
import java.util.List;

public class NotificationModule extends ReactContextBaseJavaModule {

    /**
     * Android identifies each channel and group by these ids, so changing an id creates a new
     * channel rather than renaming the old one.
     */
    private static final String DELETED_MISSION_CHANNEL_ID = "DeletedMissionChannel";
    private static final String UPDATED_MISSION_CHANNEL_ID = "UpdatedMissionChannel";
    private static final String NEW_MISSION_CHANNEL_ID = "NewMissionChannel";
    private static final String RESTRICTED_EXECUTION_MISSION_CHANNEL_ID = "RestrictedExecutionMissionChannel";
    private static final String NEW_TRIP_CHANNEL_ID = "NewTripChannel";
    private static final String DELETED_TRIPXDATA_CHANNEL_ID = "DeletedTripXDataChannel";
    private static final String MISSION_CHANNEL_GROUP_ID = "MissionChannelGroup";
    private static final String TIMER_EXPIRED_CHANNEL_ID = "TimerExpiredChannel";
    public static final String KEEP_ALIVE_SERVICE_CHANNEL_ID = "KeepAliveServiceChannel";
    private static final String SYNC_CHANNEL_GROUP_ID = "SyncChannelGroup";
    private static final String DRIVING_STOP_EVENT_CHANNEL_ID = "DrivingStopEventChannel";
    private static final String MOTION_TRIGGERED_REPORT_CHANNEL_GROUP_ID = "MotionTriggeredReportGroup";

    /**
     * Ids 1 to 6 and 300 are the ones JS passes to launchNotification, and getNotificationChannel
     * maps each of them to one channel.
     */
    public static final int NOTIFICATION_ID_KEEP_ALIVE_SERVICE = 102;
    public static final int NOTIFICATION_ID_DRIVING_STOP_EVENT = 300;

    private static final int NOTIFICATION_ID_NEW_MISSIONS = 1;
    private static final int NOTIFICATION_ID_DELETED_MISSIONS = 2;
    private static final int NOTIFICATION_ID_UPDATED_MISSIONS = 3;
    private static final int NOTIFICATION_ID_NEW_TRIPS = 4;
    private static final int NOTIFICATION_ID_RESTRICTED_EXECUTION = 5;
    private static final int NOTIFICATION_ID_DELETED_TRIPXDATA = 6;
    /**
     * Every timer notification shares this id, and the mission-id tag tells them apart.
     */
    public static final int NOTIFICATION_ID_TIMER = 200;

    private static final String TAG = "NotificationModule";

    /**
     * Each constructor call sets this, and launchNotification uses it as the builder context, so
     * that method needs the module to have been constructed.
     */
    private static ReactApplicationContext sContext;

    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sContext = reactContext;
        // Groups are created first so that the channels created next can refer to them by id.
        createNotificationChannelGroups();
        createNotificationChannels();
    }

    /**
     * Cancel the timer notification with this tag
     */
    public static void cancelTimerNotificationByTag(String id) {
        cancelNotification(NotificationModule.NOTIFICATION_ID_TIMER, id);
    }

    /**
     * Cancel a notification created by Java
     */
    private static void cancelNotification(int id, String tag) {
        Log.d(TAG, "Cancelling notification for [id: " + id + ", tag: " + tag + "]");
        NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(MainApplication.getInstance());

        if (tag != null) {
            notificationMgr.cancel(tag, id);
        } else {
            notificationMgr.cancel(id);
        }
    }

    /**
     * Brings the app forward, then hands the id to the JS click task. Both callers shown here
     * check forwardInfo first, because the task needs a running React context.
     */
    public static void openApplicationForNotificationId(int id) {
        MainApplication.getInstance().openApplication();
        startNotificationClickedBackgroundService(id);
    }

    /**
     * The wake lock is taken right after the headless task service is started, so the device stays
     * awake while the JS task runs.
     */
    private static void startNotificationClickedBackgroundService(int id) {
        Intent serviceIntent = new Intent(MainApplication.getInstance(), NotificationTasks.NotificationClickedTask.class);
        serviceIntent.putExtra("id", id);

        MainApplication.getInstance().startService(serviceIntent);
        HeadlessJsTaskService.acquireWakeLockNow(MainApplication.getInstance());
    }

    /**
     * Returns true only while the React instance has a current context, meaning JS can receive
     * forwarded events.
     */
    public static boolean forwardInfo() {
        return MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext() != null;
    }

    public static void launchTimerNotification(Context context, Timer timer) {
        Log.d(TAG, "Opening timer notification " + timer);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, TIMER_EXPIRED_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // The mission id must be a numeric string, because it becomes the PendingIntent request
        // code.
        int notificationCode = Integer.parseInt(timer.getMission());
        Intent intent = new Intent(MainApplication.getInstance(), MissionTimerNotificationReceiver.class);
        intent.putExtra(Intents.EXTRA_TIMER_MISSION, timer.getMission());

        // One Intent is reused with two actions. Because the actions differ, the open and swipe
        // PendingIntents stay distinct even though they share the request code.
        // FLAG_UPDATE_CURRENT refreshes the extras of any earlier pair for the same mission.
        intent.setAction(Intents.ACTION_TIMER_NOTIFICATION_OPEN);
        PendingIntent openTimerIntent = PendingIntent.getBroadcast(MainApplication.getInstance(), notificationCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent.setAction(Intents.ACTION_TIMER_NOTIFICATION_SWIPE);
        PendingIntent swipeTimerIntent = PendingIntent.getBroadcast(MainApplication.getInstance(), notificationCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The message is formatted from the task and mission titles. The plain string becomes the
        // collapsed text, and the HTML-rendered string becomes the expanded text.
        String timerDeadline = context.getResources().getString(R.string.timer_deadline, timer.getTaskTitle(), timer.getMissionTitle());

        // Dismissing the notification fires the swipe action, whose handler schedules a relaunch,
        // and auto-cancel removes it on tap. On Android O and later, the channel's settings decide
        // sound and vibration rather than these builder calls.
        builder.setContentTitle(context.getResources().getString(R.string.warning))
                .setContentText(timerDeadline)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(Html.fromHtml(timerDeadline)))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(openTimerIntent)
                .setDeleteIntent(swipeTimerIntent)
                .setAutoCancel(true)
                .setWhen(0)
                .setSmallIcon(R.drawable.ic_notification)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 1000});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // The tag together with the fixed id makes each mission's notification unique, so posting
        // again for the same mission replaces it instead of stacking a second one.
        NotificationManagerCompat.from(MainApplication.getInstance()).notify(timer.getMission(), NOTIFICATION_ID_TIMER, builder.build());
    }

    private void createNotificationChannelGroups() {
        // Channel groups exist only from Android O, so older releases skip this and the channel
        // creation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(MISSION_CHANNEL_GROUP_ID, MainApplication.getInstance().getString(R.string.mission_channel_group_name)));
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(SYNC_CHANNEL_GROUP_ID, MainApplication.getInstance().getString(R.string.sync_channel_group_name)));
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(MOTION_TRIGGERED_REPORT_CHANNEL_GROUP_ID, MainApplication.getInstance().getString(R.string.motion_triggered_report_channel_group_name)));
        }
    }

    private void createNotificationChannels() {
        // If a channel id already exists, Android keeps its existing settings such as importance.
        // Edits to the values here therefore reach only new installs or new ids.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Create App Notification Channels

            List<NotificationChannel> missionChannels = new ArrayList<>();

            Log.d(TAG, "Creating mission channels...");
            // New Missions
            NotificationChannel channel = new NotificationChannel(NEW_MISSION_CHANNEL_ID, MainApplication.getInstance().getString(R.string.new_mission_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(MISSION_CHANNEL_GROUP_ID);
            missionChannels.add(channel);

            // Updated Missions
            channel = new NotificationChannel(UPDATED_MISSION_CHANNEL_ID, MainApplication.getInstance().getString(R.string.updated_mission_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(MISSION_CHANNEL_GROUP_ID);
            missionChannels.add(channel);

            // Deleted Missions
            channel = new NotificationChannel(DELETED_MISSION_CHANNEL_ID, MainApplication.getInstance().getString(R.string.deleted_mission_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(MISSION_CHANNEL_GROUP_ID);
            missionChannels.add(channel);

            // New Trips
            channel = new NotificationChannel(NEW_TRIP_CHANNEL_ID, MainApplication.getInstance().getString(R.string.new_trip_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(MISSION_CHANNEL_GROUP_ID);
            missionChannels.add(channel);

            // Deleted TripXData
            channel = new NotificationChannel(DELETED_TRIPXDATA_CHANNEL_ID, MainApplication.getInstance().getString(R.string.deleted_tripxdata_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(MISSION_CHANNEL_GROUP_ID);
            missionChannels.add(channel);

            // Timer
            channel = new NotificationChannel(TIMER_EXPIRED_CHANNEL_ID, MainApplication.getInstance().getString(R.string.timer_expired_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(MISSION_CHANNEL_GROUP_ID);
            missionChannels.add(channel);

            // Restricted Execution Missions
            channel = new NotificationChannel(RESTRICTED_EXECUTION_MISSION_CHANNEL_ID, MainApplication.getInstance().getString(R.string.restricted_execution_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(MISSION_CHANNEL_GROUP_ID);
            missionChannels.add(channel);

            // Create Sync Module Notification Channel

            List<NotificationChannel> syncChannels = new ArrayList<>();

            Log.d(TAG, "Creating synchronization channels...");
            // Synchronization Service
            channel = new NotificationChannel(KEEP_ALIVE_SERVICE_CHANNEL_ID, MainApplication.getInstance().getString(R.string.syncing_mission_planner_text), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup(SYNC_CHANNEL_GROUP_ID);
            channel.setSound(null, null);
            channel.setVibrationPattern(new long[]{0});
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.enableLights(false);
            syncChannels.add(channel);

            // Create Motion Triggered Reports Channel

            List<NotificationChannel> motionChannels = new ArrayList<>();

            Log.d(TAG, "Creating motion triggered report channels...");
            // Driving Stop Event
            channel = new NotificationChannel(DRIVING_STOP_EVENT_CHANNEL_ID, MainApplication.getInstance().getString(R.string.driving_stop_event_text), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(MOTION_TRIGGERED_REPORT_CHANNEL_GROUP_ID);
            motionChannels.add(channel);

            NotificationManager notificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannels(syncChannels);
            notificationManager.createNotificationChannels(missionChannels);
            notificationManager.createNotificationChannels(motionChannels);
        }
    }

    @ReactMethod
    public void launchNotification(int id, String title, String subtitle, String bigText, String color, boolean onlyAlertOnce) {
        Log.i(TAG, "Received launch notification from JS: [id: " + id + ", title: " + title + ", subtitle: " + subtitle + ", bigText: " + bigText + "]");

        Notification.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android O and later, an id with no mapped channel posts nothing. Before O, any id
            // posts.
            String channelId = getNotificationChannel(id);

            if (channelId == null) return;

            builder = new Notification.Builder(sContext, channelId);
        } else {
            builder = new Notification.Builder(sContext);
        }

        // The notification is posted without a tag, so JS can remove it with
        // cancelNotification(int). Both click and swipe route to the nested receivers and carry
        // the id.
        builder.setContentTitle(title)
                .setContentText(Html.fromHtml(subtitle))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(getClickIntent(id))
                .setDeleteIntent(getSwipeIntent(id))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setWhen(0)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setSmallIcon(R.drawable.ic_notification)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 1000});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The color must be a string that Color.parseColor accepts, such as #RRGGBB, or it
            // throws. It is parsed only on Lollipop and later.
            builder.setColor(Color.parseColor(color));
        }

        // Without bigText there is no expanded style, and only the subtitle is shown.
        if (bigText != null) {
            builder.setStyle(new Notification.BigTextStyle()
                    .bigText(Html.fromHtml(bigText)));
        }

        NotificationManagerCompat.from(MainApplication.getInstance()).notify(id, builder.build());
    }

    /**
     * Unknown ids log an error and return null, which makes launchNotification skip posting.
     */
    private String getNotificationChannel(int id) {
        switch (id) {
            case NOTIFICATION_ID_NEW_MISSIONS:
                return NEW_MISSION_CHANNEL_ID;
            case NOTIFICATION_ID_DELETED_MISSIONS:
                return DELETED_MISSION_CHANNEL_ID;
            case NOTIFICATION_ID_UPDATED_MISSIONS:
                return UPDATED_MISSION_CHANNEL_ID;
            case NOTIFICATION_ID_NEW_TRIPS:
                return NEW_TRIP_CHANNEL_ID;
            case NOTIFICATION_ID_RESTRICTED_EXECUTION:
                return RESTRICTED_EXECUTION_MISSION_CHANNEL_ID;
            case NOTIFICATION_ID_DELETED_TRIPXDATA:
                return DELETED_TRIPXDATA_CHANNEL_ID;
            case NOTIFICATION_ID_DRIVING_STOP_EVENT:
                return DRIVING_STOP_EVENT_CHANNEL_ID;
            default:
                Log.e(TAG, "Not valid id: " + id);
                return null;
        }
    }

    @ReactMethod
    public void cancelNotification(int id) {
        cancelNotification(id, null);
    }

    /**
     * The request code is the notification id. With flags 0, an existing PendingIntent for the
     * same id is reused unchanged, and its only extra is that same id. Click and swipe intents
     * target different receiver classes, so they never collide.
     */
    private PendingIntent getClickIntent(int id) {
        Intent intent = new Intent(MainApplication.getInstance(), OnNotificationClickReceiver.class);
        intent.putExtra("id", id);

        return PendingIntent.getBroadcast(MainApplication.getInstance(), id, intent, 0);
    }

    private PendingIntent getSwipeIntent(int id) {
        Intent intent = new Intent(MainApplication.getInstance(), OnNotificationSwipeReceiver.class);
        intent.putExtra("id", id);

        return PendingIntent.getBroadcast(MainApplication.getInstance(), id, intent, 0);
    }

    @Override
    public String getName() {
        return "NotificationModule";
    }

    public static class OnNotificationSwipeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Swipe events are dropped when no React context is running. Otherwise the id goes to
            // the JS swipe task, with -1 if the extra is missing.
            if (!NotificationModule.forwardInfo()) {
                return;
            }

            Log.d(TAG, "Notification dismissed...");

            Intent serviceIntent = new Intent(MainApplication.getInstance(), NotificationTasks.NotificationSwipedTask.class);

            serviceIntent.putExtra("id", intent.getIntExtra("id", -1));

            MainApplication.getInstance().startService(serviceIntent);
            HeadlessJsTaskService.acquireWakeLockNow(MainApplication.getInstance());
        }
    }

    public static class OnNotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a React context, the app is restarted and the click id is not forwarded.
            // With one, the id (or -1 if missing) goes to the JS click task.
            if (!NotificationModule.forwardInfo()) {
                Log.d(MainApplication.LIFE_CYCLE_TAG, TAG + ": OnNotificationClickReceiver(): restarting app in foreground...");
                MainApplication.getInstance().restartAppInForeground();
                return;
            }

            Log.d(TAG, "Notification clicked...");

            NotificationModule.openApplicationForNotificationId(intent.getIntExtra("id", -1));
        }
    }
}
