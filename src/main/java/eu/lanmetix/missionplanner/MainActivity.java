/*
 * Hosts the React Native Navigation screens and ties the activity lifecycle to app-wide state.
 * onCreate fixes orientation by screen size, records the display language, and registers five
 * activity-result launchers whose results go to static handlers. The launch intent and each new
 * intent go through the third-party attachment check. A hidden-restart flag from
 * SharedPreferencesManager is read in onCreate, onResume and addDefaultSplashLayout but cleared
 * only in onResume, so the task stays in the background through a silent restart. A language
 * change triggers a foreground app restart.
 */
package eu.lanmetix.missionplanner;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.reactnativenavigation.NavigationActivity;

import eu.lanmetix.missionplanner.analytics.FirebaseAnalyticsEventLogger;
import eu.lanmetix.missionplanner.modules.attachments.CameraAttachment;
import eu.lanmetix.missionplanner.modules.attachments.CameraAttachmentContract;
import eu.lanmetix.missionplanner.modules.attachments.DriverLincScanAttachment;
import eu.lanmetix.missionplanner.modules.attachments.DriverLincScanAttachmentContract;
import eu.lanmetix.missionplanner.modules.attachments.GalleryAttachment;
import eu.lanmetix.missionplanner.modules.attachments.ScanOptions;
import eu.lanmetix.missionplanner.modules.attachments.ThirdPartyAttachment;
import eu.lanmetix.missionplanner.modules.notification.NotificationUtil;
import eu.lanmetix.missionplanner.modules.transfollow.TransfollowContract;
import eu.lanmetix.missionplanner.modules.transfollow.TransfollowManagerContract;
import eu.lanmetix.missionplanner.modules.transfollow.model.TransfollowParams;
import eu.lanmetix.missionplanner.permissions.PermissionsValidator;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

import java.util.Locale;

public class MainActivity extends NavigationActivity {

    /**
     * True only between onResume and onPause. Being static, it is shared across instances and
     * readable without an activity reference.
     */
    public static boolean RESUMED = false;
    private static final String TAG = "MainActivity";
    /**
     * Display name of the default locale's language at onCreate, such as "English".
     * onConfigurationChanged compares against it and never updates it.
     */
    private String mCurrentLocale;
    private FirebaseAnalyticsEventLogger mFirebaseAnalyticsEventLogger;
    /**
     * These are public so other code can launch them. Each is registered once in initContracts and
     * delivers its result to the matching handleResult method.
     */
    public ActivityResultLauncher<Intent> getPermissions;
    public ActivityResultLauncher<Uri> takePicture;
    public ActivityResultLauncher<String> openGallery;
    public ActivityResultLauncher<ScanOptions> openScanner;
    public ActivityResultLauncher<TransfollowParams> transfollowCommunications;

    public static boolean isAllowedToSetOrientation(Resources.Theme theme) {
        // On API 26 a translucent theme must not get a fixed orientation
        TypedValue value = new TypedValue();
        // Only API 26 with a resolved windowIsTranslucent attribute is checked. If the attribute
        // is absent, resolveAttribute returns false and orientation is allowed.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                && theme.resolveAttribute(android.R.attr.windowIsTranslucent, value, true)) {
            // A boolean attribute set to true coerces to "true", so parseBoolean yields true and
            // the method returns false.
            return !Boolean.parseBoolean(TypedValue.coerceToString(value.type, value.data));
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onCreate()");
        super.onCreate(savedInstanceState);

        if (SharedPreferencesManager.isRunningHiddenRestart()) {
            Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onCreate(): running hidden restart");
            moveTaskToBack(true);
        }

        // Large screens get landscape and others get portrait, chosen by the isLargeScreen
        // resource. When the theme check fails, the orientation is left unset.
        if (isAllowedToSetOrientation(getTheme())) {
            if (getResources().getBoolean(R.bool.isLargeScreen)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onCreate(): Finished onCreate activity");
        mCurrentLocale = Locale.getDefault().getDisplayLanguage();

        // Launchers must be registered before the activity reaches STARTED, which is why this runs
        // in onCreate rather than on demand.
        initContracts();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalyticsEventLogger = new FirebaseAnalyticsEventLogger(firebaseAnalytics);

        // Passes null where onNewIntent passes the incoming intent, so the launch path and the
        // new-intent path go through the same check.
        ThirdPartyAttachment.checkIntent(this, null);
    }

    private void initContracts() {
        getPermissions = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), PermissionsValidator::handleResult);
        takePicture = registerForActivityResult(new CameraAttachmentContract(), CameraAttachment.INSTANCE::handleResult);
        openGallery = registerForActivityResult(new ActivityResultContracts.GetContent(), GalleryAttachment.INSTANCE::handleResult);
        openScanner = registerForActivityResult(new DriverLincScanAttachmentContract(), DriverLincScanAttachment.INSTANCE::handleResult);
        transfollowCommunications = registerForActivityResult(new TransfollowManagerContract(), TransfollowContract.INSTANCE::handleResult);
    }

    public FirebaseAnalyticsEventLogger getFirebaseAnalyticsEventLogger() {
        return mFirebaseAnalyticsEventLogger;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onNewIntent() extras?=" + intent.getExtras());
        super.onNewIntent(intent);
        ThirdPartyAttachment.checkIntent(this, intent);

        NotificationUtil.Companion.handleNotificationIntent(intent);
    }

    @Override
    protected void onStart() {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onStart()");
        super.onStart();
        showThirdPartyMessageIfPending();
    }

    @Override
    protected void onResume() {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onResume()");
        super.onResume();
        RESUMED = true;

        if (SharedPreferencesManager.isRunningHiddenRestart()) {
            Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onResume(): move to back");
            moveTaskToBack(true);
            // Clearing the flag here, after onCreate and addDefaultSplashLayout have read it, ends
            // the hidden restart, so a later resume stays in front.
            SharedPreferencesManager.setIsRunningHiddenRestart(false);
        }
    }

    @Override
    protected void onPause() {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onPause()");
        RESUMED = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onConfigurationChanged()");
        // Checks the active language
        String langStatus = Locale.getDefault().getDisplayLanguage();

        // Switching the device from English to German makes langStatus "Deutsch" while
        // mCurrentLocale is still "English", so the splash is shown and the app restarts. A change
        // that keeps the same name does nothing.
        if (!langStatus.equals(mCurrentLocale)) {
            addDefaultSplashLayout();
            Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: onConfigurationChanged(): restarting in foreground...");
            Log.d(TAG, "Switched language from " + mCurrentLocale + " to " + langStatus);
            MainApplication.getInstance().restartAppInForeground();
        }
    }

    @Override
    protected void addDefaultSplashLayout() {
        // A hidden restart gets the transparent splash. Otherwise AppTheme is set before
        // setContentView so the inflated splash uses it.
        if (SharedPreferencesManager.isRunningHiddenRestart()) {
            setContentView(R.layout.activity_splash_transparent);
        }else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_splash);
        }
    }

    /**
     * Shows toast message if msg comes from third party attachment
     */
    private void showThirdPartyMessageIfPending() {
        // An activity that is not the task root skips the check and leaves the message stored for
        // a later start.
        if (!isTaskRoot()) {
            return;
        }
        final String message = SharedPreferencesManager.getThirdPartyAttachmentPendingMessage();
        if (!TextUtils.isEmpty(message)) {
            // onStart runs on the main thread, so this Handler posts there. The toast shows 1000
            // ms later, then the message is cleared to an empty string so it appears once.
            new Handler().postDelayed(() -> {
                Log.d(MainApplication.LIFE_CYCLE_TAG, "MainActivity: Showing ThirdPartyAttachment message: " + message);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                SharedPreferencesManager.setThirdPartyAttachmentPendingMessage("");
            }, 1000);
        }
    }
}
