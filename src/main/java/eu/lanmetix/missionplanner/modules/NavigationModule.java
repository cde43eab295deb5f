/*
 * Opens navigation for coordinates sent from JavaScript and reports the chosen app through a
 * stored callback. When DeviceChecker.isTomTomBridge() is true, it plans a trip through the
 * NavAppClient made at construction. Otherwise it builds a system chooser: the primary intent
 * targets one URI scheme, and labeled extra intents add apps that only handle a second scheme. The
 * chooser carries an IntentSender for NavigationApplicationSelector, which passes the picked
 * package name to that callback.
 */
package eu.lanmetix.missionplanner.modules;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tomtom.navapp.ErrorCallback;
import com.tomtom.navapp.NavAppClient;
import com.tomtom.navapp.NavAppError;
import com.tomtom.navapp.Routeable;
import com.tomtom.navapp.Trip;
import com.tomtom.navapp.TripManager;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.DeviceChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NavigationModule extends ReactContextBaseJavaModule {

    public static final String TAG = "NavigationModule";
    /**
     * Static so that NavigationApplicationSelector, a static nested class with no module instance,
     * can reach it; each navigateTo or showLocation call overwrites it, so a selection is reported
     * to the latest caller.
     */
    private static Callback sNavigateWithAppCallback;
    /**
     * Stays null until the factory succeeds and is set back to null by mErrorCallback;
     * navigateForBridge checks it before use.
     */
    private NavAppClient mNavappClient = null;

    ReactApplicationContext mContext;

    /*
    * Constructor of NavigationModule, needed for react-native
    */
    public NavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // Field initializers run after super() and before this body, so mErrorCallback is already
        // set when the factory receives it.
        createNavigationClient();
    }

    @ReactMethod
    public void navigateTo(String latitude, String longitude, String pickerTitle, Callback callback) {
        // Stored before parsing, so a bad coordinate still replaces the previous callback, yet
        // nothing invokes it for this call; only the log in the catch records the failure.
        sNavigateWithAppCallback = callback;
        try {
            double gpsX = Double.parseDouble(latitude);
            double gpsY = Double.parseDouble(longitude);
            if (DeviceChecker.isTomTomBridge()) {
                Log.i(TAG, "Using TomTom navigation");
                navigateForBridge(gpsX, gpsY);
                sNavigateWithAppCallback.invoke("com.tomtom.navapp");
            } else {
                Log.i(TAG, "Using Android navigation");
                navigateForOthers(gpsX, gpsY, pickerTitle);
            }
        } catch (Exception e) {
            Log.e(TAG, "Something went wrong parsing the coordinates", e);
        }
    }

    @ReactMethod
    public void showLocation(String latitude, String longitude, String name, String pickerTitle, Callback callback) {
        Log.v(TAG, "ShowLocation");

        double gpsX = 0;
        double gpsY = 0;
        try {
            gpsX = Double.parseDouble(latitude);
            gpsY = Double.parseDouble(longitude);
        } catch (Exception e) {
            Log.e(TAG, "Something went wrong parsing the coordinates", e);
            return;
        }
        // Set only after both values parse, so bad input leaves the earlier callback in place.
        sNavigateWithAppCallback = callback;

        // With Locale.ENGLISH, %f always gives a dot and six decimals, and %1$ and %2$ reuse each
        // value: latitude 52.1, longitude 4.3 and name Depot give
        // geo:52.100000,4.300000?q=52.100000,4.300000(Depot).
        Log.v(TAG, "ShowLocation: Preparing chooser");

        // Prepare picker
        Uri primaryUri = Uri.parse(String.format(Locale.ENGLISH,
                "geo:%1$f,%2$f?q=%1$f,%2$f(%3$s)", gpsX, gpsY, name));
        Intent chooser = getChooserIntent(pickerTitle, primaryUri);

        // Exclude CoPilot from picker
        ArrayList<String> packagesToExclude = new ArrayList<>();
        packagesToExclude.add("copilot");
        // Matching is by substring of the package name, so a package such as
        // com.example.copilotnav is dropped from the geo targets. Its handlers are then offered
        // again as extras for their own URI scheme.
        excludePackageNamesFromChooser(chooser, primaryUri, packagesToExclude);

        // Add CoPilot
        Uri copilotUri = Uri.parse(String.format(Locale.ENGLISH,
                "copilot://mydestination?type=LOCATION&action=VIEW&lat=%1$f&long=%2$f&name=%3$s",
                gpsX, gpsY, name));
        // A null primaryUri skips removeDuplicates, so every handler of this URI is added, even
        // one that also handles the geo URI.
        addExtraAppsToChooser(chooser, copilotUri, null);

        // Show picker
        Log.i(TAG, "ShowLocation: Showing chooser");
        getContext().getCurrentActivity().startActivity(chooser);
    }

    private void navigateForBridge(double latitude, double longitude) {
        // After an error the client is null, so a new one is made here; if that creation fails
        // too, the block below is skipped and the call does nothing.
        if (mNavappClient == null) {
            createNavigationClient();
        }
        if (mNavappClient != null) {
            TripManager tripManager = mNavappClient.getTripManager();
            Routeable target = mNavappClient.makeRouteable(latitude, longitude);

            Trip.PlanListener planListener = new Trip.PlanListener() {
                @Override
                public void onTripPlanResult(final Trip plannedTrip, final Trip.PlanResult planResult) {
                    Log.d(TAG, "onTripPlanResult result[" + planResult + "]");
                }
            };

            // The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the home
            // screen comes up before the trip request is sent.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            // The listener above only logs the plan result; neither success nor failure reaches
            // JavaScript.
            tripManager.planTrip(target, planListener);
        }
    }

    // Create NavAppClient before you can navigate to a location
    private void createNavigationClient() {
        try {
            // A RuntimeException is logged and leaves the field unchanged, which is null on the
            // first attempt.
            mNavappClient = NavAppClient.Factory.make(
                    getContext().getApplicationContext(), mErrorCallback);
            Log.d(TAG, "NavigationModule initialized");
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed creating NavAppClient: " + e.getMessage());
        }
    }

    // If successfully created NavAppClient, this callback will be called to log potential errors
    private final ErrorCallback mErrorCallback = new ErrorCallback() {
        @Override
        public void onError(final NavAppError error) {
            Log.e(TAG,"onError(" + error.getErrorMessage() + ")\n" + error.getStackTraceString());
            mNavappClient = null;
        }
    };

    private void navigateForOthers(double latitude, double longitude, String pickerTitle) {
        Log.d(TAG, String.format("Start navigation picker with the following coordinates [%1$s,%2$s]",
                                 latitude, longitude));
        // Apps that resolve this URI are the primary targets; apps resolving the geo URI below are
        // added as extras, minus any package that already resolves this one, so no app is listed
        // twice.
        Uri primaryUri = Uri.parse(String.format(Locale.ENGLISH,
                "google.navigation:q=%f,%f", latitude, longitude));
        Intent chooser = getChooserIntent(pickerTitle, primaryUri);
        Uri extraUri = Uri.parse(String.format(Locale.ENGLISH,
                "geo:0,0?q=%f,%f", latitude, longitude));
        addExtraAppsToChooser(chooser, extraUri, primaryUri);
        getContext().getCurrentActivity().startActivity(chooser);
    }

    private void addExtraAppsToChooser(Intent intent, Uri uri, Uri primaryUri) {
        NavigationHashSet extraApps = getExtraApps(uri, primaryUri);
        List<LabeledIntent> intentList = new ArrayList<>();
        // Each extra is an explicit ACTION_VIEW intent for the given URI, aimed at the resolved
        // activity and carrying its label and icon, so it looks like a normal chooser target.
        for (ResolveInfo ri : extraApps) {
            String packageName = ri.activityInfo.packageName;
            CharSequence appName = ri.loadLabel(getContext().getPackageManager());
            Log.d(TAG, "Adding extra intent for " + packageName);
            Intent extraIntent = new Intent(Intent.ACTION_VIEW, uri);
            extraIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intentList.add(new LabeledIntent(extraIntent, packageName, appName, ri.icon));
        }
        LabeledIntent[] extraarr= intentList.toArray(new LabeledIntent[intentList.size()]);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraarr);
    }

    /**
     * @param chooserDialogTitle Title of the chooser
     * @param uri Uri with a command used to start different maps app
     *            (Google, Waze, Garmin etc.)
     * @return Intent to start chooser and selected application
     */
    private Intent getChooserIntent(String chooserDialogTitle, Uri uri) {

        Intent primaryIntent = new Intent(Intent.ACTION_VIEW, uri);
        primaryIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        primaryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent receiverIntent = new Intent(getContext(), NavigationApplicationSelector.class);

        PendingIntent pendingIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one shared PendingIntent across calls;
        // it is mutable, as the chooser fills in the chosen component (an immutable one drops it).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getBroadcast(getContext(), 0,
                    receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(getContext(), 0,
                    receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent chooser;
        // The three-argument createChooser needs API 22; below that no selection broadcast
        // arrives, so on the chooser path the callback is not invoked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            chooser = Intent.createChooser(primaryIntent, chooserDialogTitle, pendingIntent.getIntentSender());
        }else{
            chooser = Intent.createChooser(primaryIntent, chooserDialogTitle);
        }
        return chooser;
    }

    private static class NavigationHashSet extends HashSet<ResolveInfo> {

        public NavigationHashSet(Collection<? extends ResolveInfo> infoList) {
            super(infoList);
        }

        /**
         * Compares package names rather than ResolveInfo objects, so two activities of one package
         * count as the same app; removal goes through the iterator because removing from the set
         * during a for-each over it throws ConcurrentModificationException.
         */
        public void removeDuplicates(NavigationHashSet other) {
            for (Iterator<ResolveInfo> it = this.iterator(); it.hasNext();) {
                ResolveInfo currentElement = it.next();
                for (ResolveInfo otherInfo : other) {
                    if (currentElement.activityInfo.packageName.equals(otherInfo.activityInfo.packageName)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Receiver that informs user about selected navigation application.
     * Main purpose is to find application that was selected from system chooser.
     */
    public static class NavigationApplicationSelector extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each non-null value among the broadcast extras is read as a ComponentName and
            // reported by package name through the shared callback.
            if (intent.getExtras() != null){
                for (String key: intent.getExtras().keySet()){
                    ComponentName selectedComponent = (ComponentName) intent.getExtras().get(key);
                    if (selectedComponent != null){
                        Log.i(TAG, "Selected navigation application: " + selectedComponent.getPackageName());
                        sNavigateWithAppCallback.invoke(selectedComponent.getPackageName());
                    }
                }
            }
        }
    }

    /**
     * Returns the application singleton, not mContext; starting activities therefore relies on
     * getCurrentActivity() or the new-task flag.
     */
    private MainApplication getContext() {
        return MainApplication.getInstance();
    }

    @Override
    public String getName() {
        return "NavigationModule";
    }

    public List<ResolveInfo> getResolvedInfos(Context ctx, Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // MATCH_ALL, from API 23, turns off the package manager's default result filtering, so the
        // query can return more activities than with flag 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        }

        return ctx.getPackageManager().queryIntentActivities(intent, 0);
    }

    private NavigationHashSet getExtraApps(Uri uri, Uri primaryUri) {
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> geoapps = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0);
        NavigationHashSet set = new NavigationHashSet(geoapps);
        if (primaryUri != null) {
            List<ResolveInfo> navapps = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, primaryUri), 0);
            NavigationHashSet primary = new NavigationHashSet(navapps);
            set.removeDuplicates(primary);
        }
        return set;
    }

    private void excludePackageNamesFromChooser(Intent chooser, Uri uri, ArrayList<String> packagesToExclude)
    {
        List<ResolveInfo> resolvedInfos = getResolvedInfos(getContext(), uri);
        List<ComponentName> arrComponentNamesToExclude = new ArrayList<>();

        for(ResolveInfo resolvedInfo : resolvedInfos)
        {
            String pName = resolvedInfo.activityInfo.packageName;

            for(String exName : packagesToExclude)
            {
                // Uses contains rather than equals, so each entry is a fragment of a package name;
                // the break stops a component from being added twice when two fragments match.
                if(pName.contains(exName))
                {
                    arrComponentNamesToExclude.add(new ComponentName(pName, resolvedInfo.activityInfo.name));
                    break;
                }
            }
        }

        // The exclusion extra is set only when something matched.
        if(arrComponentNamesToExclude.size() > 0)
        {
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                    arrComponentNamesToExclude.toArray(new Parcelable[0]));
        }
    }
}
