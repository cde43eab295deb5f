/*
 * Drives the app under Robolectric as a scripted device. run() sets up the application,
 * MainActivity, the JS host and the bindable headless task services. It then reads the -Dcalls
 * file line by line, replaces {external} and {files} with the app's directories, passes each line
 * to command(), and after each line prints what the user now sees through seen(). Fields such as
 * screen, listed, permissionRequest and the seen counters carry state from one line to the next.
 * The loop stops once ended() reports that the app exited or killed its process.
 */
package eu.lanmetix.missionplanner.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.LocaleList;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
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
    /** The last activity `intents` listed, the screen `open` opened and the request it answers. */
    private Intent listed;
    private Activity screen;
    private Intent screenRequest;
    private ShadowActivity.PermissionsRequest permissionRequest;
    private boolean permissionAnswered = true;
    private int toastsSeen;
    private int dialogsSeen;
    private int printsSeen;

    @Test
    public void run() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        driverLinc = DriverLincDevice.driverLinc;
        servers = DriverLincDevice.RunDevice.servers;
        Robolectric.setupContentProvider(SharedFiles.class, SharedFiles.AUTHORITY);
        host = new JsHost(app, System.out::println);
        host.resume(controller.get());
        // the headless task services the app binds (BIND_AUTO_CREATE): made when bound, as Android does
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (BaseSyncTaskService.class.isAssignableFrom(Class.forName(info.name))) {
                // Each such service is created and its onBind called here, at start, before the
                // app ever binds it, while Android creates a BIND_AUTO_CREATE service only on the
                // first bind.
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
                command(line.replace("{external}", app.getExternalFilesDir(null).getPath())
                        .replace("{files}", app.getFilesDir().getPath()));
                seen();
            } catch (Exception e) {
                if (ProcessExit.exited == null) {
                    System.out.println("error: " + e);
                }
            }
            if (ended()) { // the app ended its process: the run ends with it, after what it started just before
                System.out.println(ProcessExit.exited != null ? "process exit " + ProcessExit.exited : "process killed");
                command("intents");
                break;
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
                // Fired alarms stay in the shadow's schedule, so a later alarm command sends them
                // again; Android drops a one-shot alarm once delivered and moves a repeating one
                // to its next time.
                fireDueAlarms();
                break;
            case "alarms":
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                    System.out.println("alarm at " + alarm.getTriggerAtMs() + " every " + alarm.getIntervalMs() + ": "
                            + (alarm.operation != null ? shadowOf(alarm.operation).getSavedIntent() : null));
                }
                break;
            case "intents":
                Intent latest = null;
                for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) { // the latest first
                    System.out.println("activity " + started + " " + extras(started));
                    latest = latest != null ? latest : started;
                }
                listed = latest != null ? latest : listed;
                for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                    System.out.println("service " + started);
                }
                break;
            case "services":
                startServices();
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
            case "action":
                int id = Integer.parseInt(words[1]);
                Intent before = shadowOf(app).peekNextStartedActivity();
                for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                    if (posted.getId() == id) {
                        Notification notification = posted.getNotification();
                        if (words[0].equals("action")) {
                            for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
                                if (action.title.toString().equals(words[2])) {
                                    action.actionIntent.send();
                                }
                            }
                        } else {
                            (words[0].equals("tap") ? notification.contentIntent : notification.deleteIntent).send();
                        }
                    }
                }
                ShadowLooper.idleMainLooper();
                if (words[0].equals("action")) {
                    startServices();
                }
                if (shadowOf(app).peekNextStartedActivity() != before) { // it started an activity
                    open(shadowOf(app).getNextStartedActivity());
                }
                break;
            case "open":
                Intent last = shadowOf(app).getNextStartedActivity();
                listed = last != null ? last : listed;
                if (listed == null) {
                    System.out.println("error: no activity started");
                } else {
                    open(listed);
                }
                break;
            case "click":
                String text = line.substring("click".length()).trim();
                Dialog dialog = ShadowDialog.getLatestDialog();
                View clicked = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
                if (clicked == null && screen != null) {
                    clicked = find(screen.getWindow().getDecorView(), text);
                }
                if (clicked == null) {
                    System.out.println("error: nothing shown reads " + text);
                } else if (!clicked.isEnabled()) { // a tap does nothing
                    System.out.println(text + " is not enabled");
                } else {
                    clicked.performClick();
                    ShadowLooper.idleMainLooper();
                    host.settle(1000);
                }
                break;
            case "share":
                Uri stream = new Uri.Builder().scheme("content").authority(SharedFiles.AUTHORITY)
                        .path(new File(words[1]).getAbsolutePath()).build();
                // as Android delivers another app's ACTION_SEND to the running singleTask activity
                Intent send = new Intent(Intent.ACTION_SEND).setType(words[2]).putExtra(Intent.EXTRA_STREAM, stream)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                send.setClipData(ClipData.newRawUri("", stream));
                controller.newIntent(send);
                ShadowLooper.idleMainLooper();
                host.settle(1000);
                break;
            case "locale":
                // the device's language changed: delivered as Android delivers a configuration change
                Locale locale = Locale.forLanguageTag(words[1]);
                LocaleList.setDefault(new LocaleList(locale));
                Configuration configuration = new Configuration(app.getResources().getConfiguration());
                configuration.setLocale(locale);
                controller.configurationChange(configuration);
                break;
            case "choose":
                // the system chooser started last, answered with that package's app, as Android tells the app
                Intent chooser = shadowOf(app).peekNextStartedActivity();
                chooser = chooser != null ? chooser : listed;
                if (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
                    System.out.println("error: no chooser started");
                    break;
                }
                Intent target = new Intent((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).setPackage(words[1]);
                ResolveInfo resolved = app.getPackageManager().resolveActivity(target, 0);
                ComponentName chosen = new ComponentName(words[1], resolved != null ? resolved.activityInfo.name : "");
                IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER); // createChooser's, on API 35
                if (sender != null) {
                    sender.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen), null, null);
                }
                ShadowLooper.idleMainLooper();
                host.settle(1000);
                break;
            case "feature":
                shadowOf(app.getPackageManager()).setSystemFeature(words[1], true);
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
            case "deny":
                if (words[0].equals("grant")) {
                    shadowOf(app).grantPermissions(words[1]);
                } else {
                    shadowOf(app).denyPermissions(words[1]);
                }
                // The screen gets its permission result only when grant or deny names one of the
                // permissions it asked for; Android answers the whole request once the user closes
                // the system dialog.
                if (screen != null && !permissionAnswered && Arrays.asList(permissionRequest.requestedPermissions).contains(words[1])) {
                    answerPermissionRequest();
                }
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
                // Speed is read in km/h and stored in m/s, so 36 becomes 10; every fix also
                // carries a fixed 5 m accuracy, where a real GPS fix reports its own.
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
                for (long waited = 0; waited < millis && !ended(); waited += 100) {
                    ShadowLooper.idleMainLooper(Math.min(100, millis - waited), java.util.concurrent.TimeUnit.MILLISECONDS);
                    Thread.sleep(Math.min(100, millis - waited));
                    completeDownloads();
                }
                host.settle(3000);
                break;
            case "install":
                if (words[1].equals("coreapp")) {
                    CoreApp.install(app);
                } else if (words[1].equals("driverlinc")) {
                    driverLinc = DriverLinc.install(app, Integer.parseInt(words.length > 2 ? words[2] : "7400"));
                } else {
                    DriverLinc.installPackage(app, words[1], 1);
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
                if (servers != null) {
                    servers.close();
                }
                servers = new LocalServers(new File(words[1]));
                break;
            default:
                host.call(line);
        }
    }

    /** Whether the app exited or killed its process. */
    private static boolean ended() {
        return ProcessExit.exited != null || ShadowProcess.wasKilled(android.os.Process.myPid());
    }

    /** The service of that class, made once. */
    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(String className) throws ClassNotFoundException {
        if (!services.containsKey(className)) {
            services.put(className, Robolectric.buildService((Class<Service>) Class.forName(className)).create());
        }
        return services.get(className);
    }

    /** The services the app started, started as Android would start them. */
    private void startServices() throws Exception {
        java.util.Set<String> seen = new java.util.HashSet<>(); // a bound service is listed as started too
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (seen.add(started.toUri(0))) {
                System.out.println("service " + started + " " + extras(started));
                service(started.getComponent().getClassName()).withIntent(started).startCommand(0, 1);
            }
        }
        host.settle(3000);
    }

    /**
     * An activity the app started, opened as Android would open it, with the texts it shows; when
     * it is the one MainActivity started last for a result, MainActivity gets its result.
     */
    @SuppressWarnings("unchecked")
    private void open(Intent started) throws Exception {
        System.out.println("activity " + started + " " + extras(started));
        ComponentName component = started.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            // An activity of another package is only reported and never started, where Android
            // would open that app's activity.
            System.out.println("error: another app's activity");
        } else if (component.getClassName().equals(MainActivity.class.getName())) {
            controller.newIntent(started);
        } else {
            ShadowActivity.IntentForResult waiting = shadowOf(controller.get()).peekNextStartedActivityForResult();
            screenRequest = waiting != null && waiting.intent.filterEquals(started)
                    ? shadowOf(controller.get()).getNextStartedActivityForResult().intent : null;
            screen = Robolectric.buildActivity((Class<Activity>) Class.forName(component.getClassName()), started).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("screen " + component.getShortClassName() + ": " + texts(screen.getWindow().getDecorView()));
        }
        host.settle(3000);
    }

    /** The texts a view and the views in it show, as "text | text". */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = texts(((ViewGroup) view).getChildAt(i));
            texts.append(texts.length() > 0 && !inner.isEmpty() ? " | " : "").append(inner);
        }
        return texts.toString();
    }

    /** The shown view that reads text, or null. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The open screen's permission request answered as Android delivers it: each permission as the device has it now. */
    private void answerPermissionRequest() throws Exception {
        String[] names = permissionRequest.requestedPermissions;
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = app.checkSelfPermission(names[i]);
        }
        permissionAnswered = true;
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(screen, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, permissionRequest.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, result));
        ShadowLooper.idleMainLooper();
        host.settle(1000);
    }

    private void completeDownloads() {
        int completed = Downloads.complete(app);
        if (completed > 0) {
            System.out.println("download service: " + completed + " completed");
            host.settle(1000);
        }
    }

    /**
     * After each line: downloads the app enqueued are fetched, and what the user sees now is
     * printed (toasts, dialogs, print jobs, the open screen's permission requests and its end).
     */
    private void seen() throws Exception {
        completeDownloads();
        java.util.List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            System.out.println("dialog: " + texts(dialogs.get(dialogsSeen).getWindow().getDecorView()));
        }
        java.util.List<ShadowLog.LogItem> prints = ShadowLog.getLogsForTag("PrintSpooler");
        for (; printsSeen < prints.size(); printsSeen++) {
            java.util.regex.Matcher printed = java.util.regex.Pattern.compile(".* to (.*)").matcher(prints.get(printsSeen).msg);
            if (printed.matches()) {
                File pdf = new File(printed.group(1));
                java.util.regex.Matcher count = java.util.regex.Pattern.compile("/Count (\\d+)")
                        .matcher(new String(Files.readAllBytes(pdf.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1));
                System.out.println("print job " + pdf.getName().replaceAll("\\.pdf$", "") + ": "
                        + (count.find() ? count.group(1) : "?") + " pages");
            } else {
                System.out.println("print job failed: " + prints.get(printsSeen).msg);
            }
        }
        if (screen == null) {
            return;
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null && asked != permissionRequest) {
            permissionRequest = asked;
            permissionAnswered = false;
            System.out.println("permission request " + asked.requestCode + ": " + String.join(", ", asked.requestedPermissions));
            Intent dialog = shadowOf(app).peekNextStartedActivity(); // the system's permission dialog, answered by grant and deny
            if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
                shadowOf(app).getNextStartedActivity();
            }
        }
        if (screen.isFinishing()) {
            int resultCode = shadowOf(screen).getResultCode();
            System.out.println("screen " + screen.getComponentName().getShortClassName() + " finished: result " + resultCode
                    + (screenRequest != null ? ", to MainActivity" : ""));
            if (screenRequest != null) {
                shadowOf(controller.get()).receiveResult(screenRequest, resultCode, shadowOf(screen).getResultIntent());
                host.settle(1000);
            }
            screen = null;
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void fireDueAlarms() throws Exception {
        long now = System.currentTimeMillis();
        long elapsed = SystemClock.elapsedRealtime();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            // Alarms set with a listener instead of a PendingIntent have no operation and are
            // never fired here, though Android would call their listener.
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

    /**
     * Another app's file provider, which `share` shares from and a gallery can answer with:
     * content://eu.lanmetix.missionplanner.host.files/<absolute path> is that file.
     */
    public static class SharedFiles extends ContentProvider {
        static final String AUTHORITY = "eu.lanmetix.missionplanner.host.files";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = new File(uri.getPath());
            String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Unlike androidx FileProvider, which keeps only DISPLAY_NAME and SIZE from a
                // projection, each asked column stays: _data gets the file's path and any other
                // column gets null.
                row[i] = columns[i].equals(OpenableColumns.DISPLAY_NAME) ? file.getName()
                        : columns[i].equals(OpenableColumns.SIZE) ? (Object) file.length()
                        : columns[i].equals(MediaStore.MediaColumns.DATA) ? file.getPath() : null;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode is ignored and the file is always opened read-only, where FileProvider
            // opens it in the mode asked for.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any file, unlike FileProvider, which derives one from the
            // file's extension.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserting does nothing and gives null, where FileProvider throws
            // UnsupportedOperationException.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is deleted and 0 is returned, where FileProvider deletes the file and
            // returns 1 when it did.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Updating does nothing and gives 0, where FileProvider throws
            // UnsupportedOperationException.
            return 0;
        }
    }
}
