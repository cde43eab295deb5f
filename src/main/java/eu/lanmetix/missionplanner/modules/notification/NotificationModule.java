/*
 * Posts and cancels Android notifications for a React Native app, both for calls from JavaScript
 * and for mission timers raised from native code. The constructor stores the React context in a
 * static field, then registers channel groups and channels on API 26 and later. launchNotification
 * maps a numeric id to a channel and attaches tap and dismiss PendingIntents built from that id.
 * Timer notifications all use id NOTIFICATION_ID_TIMER and are told apart by a tag equal to the
 * mission string, so cancelling one needs that same tag. launchNotification relies on sContext,
 * which only the constructor sets.
 */
package eu.lanmetix.missionplanner.modules.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.text.HtmlCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.R;
import eu.lanmetix.missionplanner.intents.Intents;
import eu.lanmetix.missionplanner.model.Timer;

import io.invertase.firebase.common.SharedUtils;

import java.util.ArrayList;
import java.util.List;

/************************************************************************************************
 * This module is implemented to generate custom notifications on the react side and to be able
 * cancel them if needed
 */
public class NotificationModule extends ReactContextBaseJavaModule {

    /**
     * Also returned by getName, so it is the name under which JavaScript finds this module.
     */
    private static final String TAG = "NotificationModule";
    private static final String MODULE_NAME = TAG;

    /**
     * Extra keys placed on the tap and dismiss intents so that MainActivity and
     * NotificationActivity can tell a notification launch from a swipe and know which id caused
     * it.
     */
    public static final String NOTIFICATION_EXTRA = "notification";
    public static final String SWIPE_EXTRA = "swipe";
    public static final String ID_EXTRA = "id";
    /**
     * Set to true only when the app was in the background at the moment the notification was
     * posted.
     */
    public static final String HIDDEN_RESTART_EXTRA = "hiddenRestart";


    /**
     * Each of these ids is the notification id, the PendingIntent request code and the key that
     * getNotificationChannel maps to a channel.
     */
    private static final int NOTIFICATION_ID_NEW_MISSIONS = 1;
    private static final int NOTIFICATION_ID_DELETED_MISSIONS = 2;
    private static final int NOTIFICATION_ID_UPDATED_MISSIONS = 3;
    private static final int NOTIFICATION_ID_NEW_TRIPS = 4;
    private static final int NOTIFICATION_ID_RESTRICTED_EXECUTION = 5;
    private static final int NOTIFICATION_ID_DELETED_TRIPXDATA = 6;

    /**
     * Every timer notification shares this id and differs only by its mission tag, so several can
     * be shown at once and each can be removed on its own.
     */
    public static final int NOTIFICATION_ID_TIMER = 200;
    public static final int NOTIFICATION_ID_KEEP_ALIVE_SERVICE = 102;

    /**
     * Mapped to DRIVING_STOP_EVENT_CHANNEL_ID in getNotificationChannel, so JavaScript can post
     * with it on API 26 and later, unlike 200 and 102.
     */
    public static final int NOTIFICATION_ID_DRIVING_STOP_EVENT = 300;

    /**
     * The constructor registers these groups before any channel that names them through setGroup.
     */
    private static final String MISSION_CHANNEL_GROUP_ID = "MissionChannelGroup";
    private static final String SYNC_CHANNEL_GROUP_ID = "SyncChannelGroup";
    private static final String MOTION_TRIGGERED_REPORT_CHANNEL_GROUP_ID = "MotionTriggeredReportGroup";

    /**
     * Android keys a channel's user settings by its id, so changing one of these strings creates a
     * new channel and drops the settings users chose for the old one.
     */
    private static final String DELETED_MISSION_CHANNEL_ID = "DeletedMissionChannel";
    private static final String NEW_MISSION_CHANNEL_ID = "NewMissionChannel";
    private static final String UPDATED_MISSION_CHANNEL_ID = "UpdatedMissionChannel";
    private static final String NEW_TRIP_CHANNEL_ID = "NewTripChannel";
    private static final String DELETED_TRIPXDATA_CHANNEL_ID = "DeletedTripXDataChannel";
    private static final String RESTRICTED_EXECUTION_MISSION_CHANNEL_ID = "RestrictedExecutionMissionChannel";
    private static final String TIMER_EXPIRED_CHANNEL_ID = "TimerExpiredChannel";

    public static final String KEEP_ALIVE_SERVICE_CHANNEL_ID = "KeepAliveServiceChannel";

    private static final String DRIVING_STOP_EVENT_CHANNEL_ID = "DrivingStopEventChannel";

    /**
     * Overwritten by each construction and read only by launchNotification; the static paths use
     * MainApplication.getInstance() instead.
     */
    private static ReactApplicationContext sContext;

    /**
     * Runs the channel setup on every construction; registering an existing channel id again only
     * updates its name, so settings the user changed are kept.
     */
    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sContext = reactContext;
        createNotificationChannelGroups();
        createNotificationChannels();
    }

    /**
     * The tag must be the same mission string passed to launchTimerNotification, or no
     * notification matches.
     */
    public static void cancelTimerNotificationByTag(String tag) {
        cancelNotification(NOTIFICATION_ID_TIMER, tag);
    }

    /**
     * Android identifies a notification by its tag and id together, so cancel(id) removes only an
     * untagged notification. For example, cancelNotification(200) from JavaScript leaves tagged
     * timer notifications in place.
     */
    private static void cancelNotification(int id, String tag) {
        Log.d(TAG, "Cancelling notification for [id: " + id + ", tag: " + tag + "]");
        // Uses the application instance so the static callers do not need a constructed module.
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MainApplication.getInstance());

        if (tag != null) {
            notificationManager.cancel(tag, id);
        } else {
            notificationManager.cancel(id);
        }

    }

    /**
     * Posts one notification per mission under tag timer.getMission() and id 200, so posting again
     * for the same mission replaces the previous one. Tapping opens NotificationActivity with the
     * open action, and dismissing sends the swipe action.
     */
    public static void launchTimerNotification(Context ctx, Timer timer) {
        Log.d(TAG, "Opening timer notification " + timer);

        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb = new Notification.Builder(ctx, TIMER_EXPIRED_CHANNEL_ID);
        } else {
            nb = new Notification.Builder(ctx);
        }


        Intent notificationIntent;
        // The mission string must parse as an int, or a NumberFormatException is thrown before
        // anything is posted. For example, mission "42" gives request code 42 and tag "42", so
        // each mission gets its own PendingIntents.
        int requestCode = Integer.parseInt(timer.getMission());
        notificationIntent = new Intent(MainApplication.getInstance(), NotificationActivity.class);
        notificationIntent.putExtra(Intents.EXTRA_TIMER_MISSION, timer.getMission());
        notificationIntent.setAction(Intents.ACTION_TIMER_NOTIFICATION_OPEN);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // FLAG_UPDATE_CURRENT makes a later timer for the same mission refresh the extras of the
        // existing PendingIntent rather than keep the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(MainApplication.getInstance(), requestCode,
                notificationIntent, flag);

        // The open and swipe intents share the request code, but Android compares intents by
        // action and not by extras, so the change of action keeps the two PendingIntents separate.
        notificationIntent.setAction(Intents.ACTION_TIMER_NOTIFICATION_SWIPE);
        // Foreground state is checked when the notification is posted, not when it is later
        // swiped.
        if (SharedUtils.isAppInForeground(MainApplication.getInstance())) {
            Log.d(TAG, "App in foreground, keep it");
        } else {
            Log.d(TAG, "App in background, don't open");
            notificationIntent.putExtra(HIDDEN_RESTART_EXTRA, true);
        }
        PendingIntent deleteIntent = PendingIntent.getActivity(MainApplication.getInstance(), requestCode,
                notificationIntent, flag);

        // The collapsed line shows this string as it is, while the expanded big-text style below
        // parses it as HTML.
        String text = ctx.getResources().getString(R.string.android_timer_deadline,
                    timer.getTaskTitle(), timer.getMissionTitle());

        // setPriority only matters before API 26; on later versions the importance of the timer
        // channel decides how the notification alerts.
        nb.setContentTitle(ctx.getResources().getString(R.string.android_warning))
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(
                        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true)
                .setWhen(0)
                .setSmallIcon(R.drawable.ic_notification)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 1000});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nb.setColor(ctx.getResources().getColor(R.color.colorPrimary));
        }

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MainApplication.getInstance());
        notificationManager.notify(timer.getMission(), NOTIFICATION_ID_TIMER, nb.build());
    }

    /**
     * Channel groups exist only from API 26, so older versions skip this.
     */
    private void createNotificationChannelGroups() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

             // Create mission channel group
            notificationManager.createNotificationChannelGroup(
                    new NotificationChannelGroup(MISSION_CHANNEL_GROUP_ID, MainApplication.getInstance().getString(R.string.android_mission_channel_group_name)));

            // Create sync channel group
            notificationManager.createNotificationChannelGroup(
                    new NotificationChannelGroup(SYNC_CHANNEL_GROUP_ID, MainApplication.getInstance().getString(R.string.android_sync_channel_group_name)));

            // Create motion triggered report channel group
            notificationManager.createNotificationChannelGroup(
                    new NotificationChannelGroup(MOTION_TRIGGERED_REPORT_CHANNEL_GROUP_ID, MainApplication.getInstance().getString(R.string.android_motion_triggered_report_channel_group_name)));
        }
    }

    /**
     * Builds seven channels in the mission group, one in the sync group and one in the motion
     * report group, all at default importance except the keep-alive channel. Nothing is created
     * below API 26.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = new ArrayList<>();
            List<NotificationChannel> channelsForGroup;

            Log.d(TAG, "Creating mission channels...");

            // new mission channel
            NotificationChannel newMissionsChannel = new NotificationChannel(
                    NEW_MISSION_CHANNEL_ID
                    , MainApplication.getInstance().getString(R.string.android_new_mission_channel_name)
                    , NotificationManager.IMPORTANCE_DEFAULT);
            newMissionsChannel.setGroup(MISSION_CHANNEL_GROUP_ID);
            channels.add(newMissionsChannel);

            // updated mission channel
            NotificationChannel updatedMissionChannel = new NotificationChannel(
                    UPDATED_MISSION_CHANNEL_ID
                    , MainApplication.getInstance().getString(R.string.android_updated_mission_channel_name)
                    , NotificationManager.IMPORTANCE_DEFAULT);
            updatedMissionChannel.setGroup(MISSION_CHANNEL_GROUP_ID);
            channels.add(updatedMissionChannel);

            // deleted mission channel
            NotificationChannel deletedMissionChannel = new NotificationChannel(
                    DELETED_MISSION_CHANNEL_ID
                    , MainApplication.getInstance().getString(R.string.android_deleted_mission_channel_name)
                    , NotificationManager.IMPORTANCE_DEFAULT);
            deletedMissionChannel.setGroup(MISSION_CHANNEL_GROUP_ID);
            channels.add(deletedMissionChannel);

            // new trip channel
            NotificationChannel newTripChannel = new NotificationChannel(
                    NEW_TRIP_CHANNEL_ID
                    , MainApplication.getInstance().getString(R.string.android_new_trip_channel_name)
                    , NotificationManager.IMPORTANCE_DEFAULT);
            newTripChannel.setGroup(MISSION_CHANNEL_GROUP_ID);
            channels.add(newTripChannel);

            // deleted tripXData channel
            NotificationChannel deletedTripXDataChannel = new NotificationChannel(
                    DELETED_TRIPXDATA_CHANNEL_ID
                    , MainApplication.getInstance().getString(R.string.android_deleted_tripxdata_channel_name)
                    , NotificationManager.IMPORTANCE_DEFAULT);
            deletedTripXDataChannel.setGroup(MISSION_CHANNEL_GROUP_ID);
            channels.add(deletedTripXDataChannel);

            //timer expired channel
            NotificationChannel timerExpiredChannel = new NotificationChannel(
                    TIMER_EXPIRED_CHANNEL_ID
                    , MainApplication.getInstance().getString(R.string.android_timer_expired_channel_name)
                    , NotificationManager.IMPORTANCE_DEFAULT);
            timerExpiredChannel.setGroup(MISSION_CHANNEL_GROUP_ID);
            channels.add(timerExpiredChannel);

            //restricted execution channel
            NotificationChannel restrictedExecutionChannel = new NotificationChannel(
                    RESTRICTED_EXECUTION_MISSION_CHANNEL_ID
                    , MainApplication.getInstance().getString(R.string.android_restricted_execution_channel_name)
                    , NotificationManager.IMPORTANCE_DEFAULT);
            restrictedExecutionChannel.setGroup(MISSION_CHANNEL_GROUP_ID);
            channels.add(restrictedExecutionChannel);

            Log.d(TAG, "Creating synchronization channels...");
            channelsForGroup = new ArrayList<>();
            // Silent channel used by the keep alive service notification
            NotificationChannel serviceChannel = new NotificationChannel(
                    KEEP_ALIVE_SERVICE_CHANNEL_ID
                    , MainApplication.getInstance().getString(R.string.android_syncing_mission_planner_text)
                    , NotificationManager.IMPORTANCE_HIGH);
            serviceChannel.setGroup(SYNC_CHANNEL_GROUP_ID);
            // The keep-alive channel has high importance but no sound, vibration or lights, so it
            // ranks high without alerting the user.
            serviceChannel.setSound(null, null);
            serviceChannel.setVibrationPattern(new long[] { 0 });
            serviceChannel.enableLights(false);
            serviceChannel.enableVibration(false);
            serviceChannel.enableLights(false);
            channelsForGroup.add(serviceChannel);

            Log.d(TAG, "Creating motion triggered report channels...");
            List<NotificationChannel> motionReportChannels = new ArrayList<>();
            // DrivingStopEvent
            NotificationChannel drivingStopEvent = new NotificationChannel(
                    DRIVING_STOP_EVENT_CHANNEL_ID
                    , MainApplication.getInstance().getString(R.string.android_driving_stop_event_text)
                    , NotificationManager.IMPORTANCE_DEFAULT);
            drivingStopEvent.setGroup(MOTION_TRIGGERED_REPORT_CHANNEL_GROUP_ID);
            motionReportChannels.add(drivingStopEvent);

            // Each list is passed in a separate call, and each call registers every channel it
            // contains.
            NotificationManager nm = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // Create notification channels for the channel group to appear
            nm.createNotificationChannels(channelsForGroup);
            nm.createNotificationChannels(channels);
            nm.createNotificationChannels(motionReportChannels);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * On API 26 and later an id with no channel is logged and nothing is posted; on older versions
     * any id is posted. accentColor must be a string Color.parseColor accepts, and textExpanded
     * may be null.
     */
    @ReactMethod
    public void launchNotification(int id, String title, String subtitle, String textExpanded, String accentColor, boolean onlyOnce){
        Log.i(TAG, "Received launch notification from JS: [id: " + id + ", title: " + title +
                ", subtitle: " + subtitle + ", bigText: " + textExpanded + "]");
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getNotificationChannel(id);
            if (channelId == null) {
                return;
            }
            nb = new Notification.Builder(sContext, channelId);
        } else {
            nb = new Notification.Builder(sContext);
        }

        // The subtitle is parsed as HTML for the collapsed line, and onlyOnce stops a repeat post
        // with the same id from sounding or vibrating again.
        nb.setContentTitle(title)
                .setContentText(Html.fromHtml(subtitle))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(getIntentClick(id))
                .setDeleteIntent(getIntentSwipe(id))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setWhen(0)
                .setOnlyAlertOnce(onlyOnce)
                .setSmallIcon(R.drawable.ic_notification)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 1000});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For example, "#FF5722" is accepted, while an empty or malformed string makes
            // parseColor throw and nothing is posted.
            nb.setColor(Color.parseColor(accentColor));
        }

        // Without expanded text no big-text style is set and the notification shows only the
        // subtitle.
        if (textExpanded != null) {
            nb.setStyle(new Notification.BigTextStyle().bigText(Html.fromHtml(textExpanded)));
        }

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MainApplication.getInstance());
        // Posted untagged, so a later call with the same id replaces it and cancelNotification(id)
        // removes it.
        notificationManager.notify(id, nb.build());
    }

    /**
     * Returns null for any id not listed, including 200 and 102, which makes launchNotification
     * stop.
     */
    private String getNotificationChannel(int id) {
        switch (id) {
            case NOTIFICATION_ID_NEW_MISSIONS:
                return NEW_MISSION_CHANNEL_ID;
            case NOTIFICATION_ID_UPDATED_MISSIONS:
                return UPDATED_MISSION_CHANNEL_ID;
            case NOTIFICATION_ID_DELETED_MISSIONS:
                return DELETED_MISSION_CHANNEL_ID;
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

    /**
     * Exposed to JavaScript; it can remove only untagged notifications, so timer notifications
     * need cancelTimerNotificationByTag.
     */
    @ReactMethod
    public void cancelNotification(int id) {
        cancelNotification(id, null);
    }

    /**
     * Tapping opens MainActivity with the swipe flag false. The id is the request code, so each
     * notification id has its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras on
     * reuse.
     */
    private PendingIntent getIntentClick(int id) {
        //general intent for restart
        Intent notificationIntent = new Intent(MainApplication.getInstance(), MainActivity.class);
        notificationIntent.putExtra(NOTIFICATION_EXTRA, true);
        notificationIntent.putExtra(SWIPE_EXTRA, false);
        notificationIntent.putExtra(ID_EXTRA, id);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(MainApplication.getInstance(), id, notificationIntent,
                flag);
    }

    /**
     * Dismissing goes to NotificationActivity rather than MainActivity. The different target
     * component keeps this PendingIntent separate from the tap one even though both use id as the
     * request code.
     */
    private PendingIntent getIntentSwipe(int id){
        Intent notificationIntent = new Intent(MainApplication.getInstance(), NotificationActivity.class);
        notificationIntent.putExtra(NOTIFICATION_EXTRA, true);
        notificationIntent.putExtra(SWIPE_EXTRA, true);
        notificationIntent.putExtra(ID_EXTRA, id);
        // The background check runs at post time, so the extra reflects the app's state then, not
        // when the user swipes.
        if (SharedUtils.isAppInForeground(MainApplication.getInstance())) {
            Log.d(TAG, "App in foreground, keep it");
        } else {
            Log.d(TAG, "App in background, don't open");
            notificationIntent.putExtra(HIDDEN_RESTART_EXTRA, true);
        }
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(MainApplication.getInstance(), id, notificationIntent,
                flag);
    }

}
