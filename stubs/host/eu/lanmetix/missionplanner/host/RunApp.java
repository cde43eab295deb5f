package eu.lanmetix.missionplanner.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.facebook.react.jstasks.HeadlessJsTaskContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.headlessjs.BaseSyncTaskService;
import eu.lanmetix.missionplanner.utils.ObscuredPreferences;

import static org.robolectric.Shadows.shadowOf;

/**
 * The run command: starts the app under Robolectric (MainApplication from the manifest,
 * MainActivity launched), starts React through the JS host stand-in, then takes one line at a
 * time from the file named by -Dcalls: JS calls (Module.method(json arguments)) and the Android
 * side of the host (see README).
 */
@RunWith(AppTestRunner.class)
@Config(application = DriverLincDevice.RunDevice.class)
public class RunApp {
    private MainApplication app;
    private JsHost host;
    private ActivityController<MainActivity> controller;
    private LocalServers servers;
    private DriverLinc driverLinc;
    private final Map<String, ServiceController<? extends Service>> services = new TreeMap<>();

    @Test
    public void run() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        driverLinc = DriverLincDevice.driverLinc;
        host = new JsHost(app, System.out::println);
        host.resume(controller.get());
        // the headless task services the app binds (BIND_AUTO_CREATE): made when bound, as Android does
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (BaseSyncTaskService.class.isAssignableFrom(Class.forName(info.name))) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClassName(app, info.name),
                        new ComponentName(app, info.name), service(info.name).get().onBind(new Intent()));
            }
        }
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        if (servers != null) {
            servers.close();
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "broadcast":
                Intent intent = new Intent(words[1]);
                if (words.length > 2) {
                    JSONObject extras = new JSONObject(words[2]);
                    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = extras.get(key);
                        if (value instanceof Boolean) {
                            intent.putExtra(key, (Boolean) value);
                        } else if (value instanceof Integer) {
                            intent.putExtra(key, (Integer) value);
                        } else if (value instanceof Number) {
                            intent.putExtra(key, ((Number) value).doubleValue());
                        } else {
                            intent.putExtra(key, String.valueOf(value));
                        }
                    }
                }
                app.sendBroadcast(intent);
                host.settle(3000);
                break;
            case "alarm":
                fireDueAlarms();
                break;
            case "alarms":
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                    System.out.println("alarm at " + alarm.getTriggerAtMs() + " every " + alarm.getIntervalMs() + ": "
                            + (alarm.operation != null ? shadowOf(alarm.operation).getSavedIntent() : null));
                }
                break;
            case "intents":
                for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                    System.out.println("activity " + started + " " + extras(started));
                }
                for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                    System.out.println("service " + started);
                }
                break;
            case "services":
                java.util.Set<String> seen = new java.util.HashSet<>(); // a bound service is listed as started too
                for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                    if (seen.add(started.toUri(0))) {
                        System.out.println("service " + started + " " + extras(started));
                        service(started.getComponent().getClassName()).withIntent(started).startCommand(0, 1);
                    }
                }
                host.settle(3000);
                break;
            case "task":
                HeadlessJsTaskContext.getInstance(host.context).finishTask(Integer.parseInt(words[1]));
                ShadowLooper.idleMainLooper();
                host.settle(3000);
                break;
            case "notifications":
                for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                    Notification notification = posted.getNotification();
                    System.out.println("notification " + posted.getId() + " [" + notification.getChannelId() + "] "
                            + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                            + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
                break;
            case "background":
                controller.pause().stop();
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                break;
            case "foreground":
                controller.restart().resume();
                host.resume(controller.get());
                host.settle(1000);
                break;
            case "tap":
            case "swipe":
                int id = Integer.parseInt(words[1]);
                for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                    if (posted.getId() == id) {
                        Notification notification = posted.getNotification();
                        (words[0].equals("tap") ? notification.contentIntent : notification.deleteIntent).send();
                    }
                }
                ShadowLooper.idleMainLooper();
                openStartedActivity();
                break;
            case "result":
                String[] answer = line.split("\\s+");
                ShadowActivity.IntentForResult waiting = shadowOf(controller.get()).getNextStartedActivityForResult();
                if (waiting == null) {
                    System.out.println("error: no activity started for a result");
                    break;
                }
                Intent request = waiting.intent;
                Intent data = new Intent();
                for (int i = 2; i < answer.length; i++) {
                    Uri uri = Uri.parse(answer[i]);
                    if (i == 2) {
                        data.setData(uri);
                        data.setClipData(ClipData.newRawUri("result", uri));
                    } else {
                        data.getClipData().addItem(new ClipData.Item(uri));
                    }
                }
                System.out.println("result for " + request);
                shadowOf(controller.get()).receiveResult(request, Integer.parseInt(answer[1]), data);
                host.settle(3000);
                break;
            case "grant":
                shadowOf(app).grantPermissions(words[1]);
                break;
            case "gps":
                shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, words[1].equals("on"));
                host.settle(1000);
                break;
            case "location":
                String[] values = line.split("\\s+");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(values[1]));
                fix.setLongitude(Double.parseDouble(values[2]));
                fix.setSpeed(values.length > 3 ? (float) (Double.parseDouble(values[3]) / 3.6) : 0f);
                fix.setAccuracy(5f);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
                host.settle(1000);
                break;
            case "prefs":
                printPrefs();
                break;
            case "wait":
                long millis = Long.parseLong(words[1]);
                // the device's clock and the app's threads move on together
                for (long waited = 0; waited < millis; waited += 100) {
                    ShadowLooper.idleMainLooper(Math.min(100, millis - waited), java.util.concurrent.TimeUnit.MILLISECONDS);
                    Thread.sleep(Math.min(100, millis - waited));
                }
                host.settle(3000);
                break;
            case "install":
                if (words[1].equals("coreapp")) {
                    CoreApp.install(app);
                } else {
                    driverLinc = DriverLinc.install(app, Integer.parseInt(words.length > 2 ? words[2] : "7400"));
                }
                break;
            case "driverlinc":
                if (words.length > 2) {
                    JSONArray rows = new JSONArray(words[2]);
                    ContentValues[] provided = new ContentValues[rows.length()];
                    for (int i = 0; i < rows.length(); i++) {
                        provided[i] = new ContentValues();
                        JSONObject row = rows.getJSONObject(i);
                        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            provided[i].put(key, String.valueOf(row.get(key)));
                        }
                    }
                    driverLinc.put(words[1], provided);
                    host.settle(1000);
                } else {
                    System.out.println("driverlinc " + words[1] + " inserted: " + driverLinc.inserted(words[1]));
                }
                break;
            case "serve":
                servers = new LocalServers(new File(words[1]));
                break;
            default:
                host.call(line);
        }
    }

    /** The service of that class, made once. */
    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(String className) throws ClassNotFoundException {
        if (!services.containsKey(className)) {
            services.put(className, Robolectric.buildService((Class<Service>) Class.forName(className)).create());
        }
        return services.get(className);
    }

    /** The next activity the app started, opened as Android would open it. */
    @SuppressWarnings("unchecked")
    private void openStartedActivity() throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return;
        }
        System.out.println("activity " + started + " " + extras(started));
        if (started.getComponent().getClassName().equals(MainActivity.class.getName())) {
            controller.newIntent(started);
        } else {
            Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup();
        }
        host.settle(3000);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void fireDueAlarms() throws Exception {
        long now = System.currentTimeMillis();
        long elapsed = SystemClock.elapsedRealtime();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (alarm.getTriggerAtMs() <= (wallClock ? now : elapsed) && alarm.operation != null) {
                PendingIntent operation = alarm.operation;
                System.out.println("alarm fired: " + shadowOf(operation).getSavedIntent());
                operation.send();
            }
        }
        host.settle(3000);
    }

    private static String extras(Intent intent) {
        return JsHost.toJson(intent.getExtras() != null ? bundle(intent) : null);
    }

    private static Map<String, Object> bundle(Intent intent) {
        Map<String, Object> map = new TreeMap<>();
        for (String key : intent.getExtras().keySet()) {
            map.put(key, String.valueOf(intent.getExtras().get(key)));
        }
        return map;
    }

    private void printPrefs() {
        File[] files = new File(app.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (File file : files != null ? files : new File[0]) {
            String name = file.getName().replace(".xml", "");
            android.content.SharedPreferences prefs = app.getSharedPreferences(name, Context.MODE_PRIVATE);
            if (name.equals("missionPlannerNative")) {
                prefs = new ObscuredPreferences(app, prefs);
            }
            System.out.println("prefs " + name + ": " + JsHost.toJson(new TreeMap<>(prefs.getAll())));
        }
    }
}
