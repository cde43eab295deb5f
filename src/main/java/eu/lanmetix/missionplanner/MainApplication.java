/*
 * Starts the app process. It builds the React Native host with the auto-linked packages plus the
 * app's own native packages, and keeps the timer, session and document packages as fields so later
 * calls reach those same objects. It also starts the DriverLinc synchronizers each time a React
 * context is created. Restarts go through restartApp, which stores a hidden-restart flag in shared
 * preferences. The inner gateway reads that flag when an activity is created, tracks the resumed
 * activity, and on destroy runs a foreground restart that onReactContextInitialized deferred. The
 * in-memory flags are set by startActivity and the restart methods and consumed in
 * onReactContextInitialized.
 */
package eu.lanmetix.missionplanner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.Display;

import androidx.multidex.MultiDex;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.stetho.Stetho;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.reactnativenavigation.NavigationActivity;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.reactnativenavigation.react.ReactGateway;

import dagger.hilt.android.HiltAndroidApp;

import eu.lanmetix.filesystemlibrary.api.FileSystemClient;
import eu.lanmetix.kossolib.api.KossoLibClient;
import eu.lanmetix.missionplanner.broadcastreceivers.DLPackageActionReceiver;
import eu.lanmetix.missionplanner.dl.DeviceChecker;
import eu.lanmetix.missionplanner.dl.DriverLincPackages;
import eu.lanmetix.missionplanner.dl.api.DriverLincApi;
import eu.lanmetix.missionplanner.dl.api.DriverLincApiContract;
import eu.lanmetix.missionplanner.dl.api.synchronizers.ActivitySubActivitySynchronizer;
import eu.lanmetix.missionplanner.dl.api.synchronizers.DLApiSynchronizer;
import eu.lanmetix.missionplanner.dl.api.synchronizers.DriverCardSynchronizer;
import eu.lanmetix.missionplanner.dl.api.synchronizers.FuelSynchronizer;
import eu.lanmetix.missionplanner.dl.api.synchronizers.ObuPrinterDataSynchronizer;
import eu.lanmetix.missionplanner.dl.api.synchronizers.OdometerSynchronizer;
import eu.lanmetix.missionplanner.log.LogReportsFileGenerator;
import eu.lanmetix.missionplanner.managers.AttachmentManager;
import eu.lanmetix.missionplanner.managers.BackPressManager;
import eu.lanmetix.missionplanner.managers.BugReportManager;
import eu.lanmetix.missionplanner.managers.DeviceInformationManager;
import eu.lanmetix.missionplanner.managers.DocumentManager;
import eu.lanmetix.missionplanner.managers.DriverLincManager;
import eu.lanmetix.missionplanner.managers.ExternalAppManager;
import eu.lanmetix.missionplanner.managers.InitializerManager;
import eu.lanmetix.missionplanner.managers.InstanceIdPackage;
import eu.lanmetix.missionplanner.managers.LocationManager;
import eu.lanmetix.missionplanner.managers.LogcatManager;
import eu.lanmetix.missionplanner.managers.MaverickManager;
import eu.lanmetix.missionplanner.managers.MotionTriggeredReportManager;
import eu.lanmetix.missionplanner.managers.MotionTriggeredReportTimerManager;
import eu.lanmetix.missionplanner.managers.NavigationManager;
import eu.lanmetix.missionplanner.managers.NotificationManager;
import eu.lanmetix.missionplanner.managers.PermissionsManager;
import eu.lanmetix.missionplanner.managers.PrintModuleManager;
import eu.lanmetix.missionplanner.managers.SessionManager;
import eu.lanmetix.missionplanner.managers.SubactivityManager;
import eu.lanmetix.missionplanner.managers.TimerManager;
import eu.lanmetix.missionplanner.managers.TransfollowManager;
import eu.lanmetix.missionplanner.managers.UpdatorManager;
import eu.lanmetix.missionplanner.managers.VehicleInformationManager;
import eu.lanmetix.missionplanner.managers.WorkerManager;
import eu.lanmetix.missionplanner.modules.MissionTimerModule;
import eu.lanmetix.missionplanner.utils.Janitor;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;
import eu.lanmetix.missionplanner.work.WorkScheduler;
import eu.lanmetix.updatorlib.api.Updator;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import me.pushy.sdk.react.PushyPackage;

import timber.log.Timber;

/**
 * Registers itself in onCreate as the React instance event listener, so onReactContextInitialized
 * runs whenever a React context is created; sInstance gives other code static access to this
 * object.
 */
@HiltAndroidApp
public class MainApplication extends Hilt_MainApplication implements ReactInstanceManager.ReactInstanceEventListener {
  /**
   * Public log tags that other classes can reuse; the life-cycle tag traces the restart flow in
   * this class.
   */
  public static final String OPERATIONS_TAG = "OPERATIONS_NATIVE";
  public static final String HLJS_SERVICE_TAG = "HLJS_SERVICE";
  public static final String DL_SYNCH_TAG = "DL_SYNC";
  public static final String LIFE_CYCLE_TAG = "LIFE_CYCLE";
  private static final String TAG = "MainApplication";
  /**
   * Authority matched against the providers of each installed package by
   * doesDriverLincProviderExist.
   */
  private static final String DL_PROVIDER_AUTHORITY = "eu.lanmetix.add.providers.DriverLincProvider";
  /**
   * The bridge package is version-checked on bridge or eternal devices, and this MMI package on
   * all others.
   */
  private static final String DL_MMI_PACKAGE = "eu.lanmetix.add_mmi";
  private static final String DL_BRIDGE_PACKAGE = "eu.lanmetix.add_bridge";
  /**
   * Inclusive minimum version code: 7301 passes and 7300 makes
   * isDLCompatibleWithChangeSubactivityCheck return false.
   */
  private static final int FIRST_DL_VERSION_COMPATIBLE_WITH_CHANGE_SUBACTIVITY_CHECK = 7301;
  /**
   * Assigned in onCreate, so getInstance returns null before that.
   */
  private static MainApplication sInstance;
  /**
   * Static so getReactContext and isReactContextInitialized can read it without an instance; it is
   * replaced on each onReactContextInitialized call.
   */
  private static ReactContext sReactContext;
  /**
   * These three are fields rather than inline package objects so getTimerModule and onForceLogout
   * reach the exact instances the host registered.
   */
  private final TimerManager mTimerManager = new TimerManager();
  private final SessionManager mSessionManager = new SessionManager();
  private final DocumentManager mDocumentManager = new DocumentManager();

  private final ReactNativeHost mReactNativeHost =
      new NavigationReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages =
              new PackageList(this).getPackages();
          packages.addAll(Arrays.asList(
                  new BackPressManager(),
                  new LogcatManager(),
                  new PushyPackage(),
                  new NotificationManager(),
                  new NavigationManager(),
                  new AttachmentManager(),
                  new SubactivityManager(),
                  new WorkerManager(),
                  new MaverickManager(),
                  new DeviceInformationManager(),
                  new PermissionsManager(),
                  new BugReportManager(),
                  new VehicleInformationManager(),
                  new LocationManager(),
                  new DriverLincManager(),
                  new MotionTriggeredReportManager(),
                  mTimerManager,
                  new MotionTriggeredReportTimerManager(),
                  new InstanceIdPackage(),
                  new ExternalAppManager(),
                  new InitializerManager(),
                  new PrintModuleManager(),
                  new TransfollowManager(),
                  new UpdatorManager(),
                  mSessionManager,
                  mDocumentManager));
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };
  /**
   * Set by startActivity and cleared by onReactContextInitialized, which uses it to tell whether
   * an activity launch happened before the React context was ready.
   */
  private boolean mIsStartingActivity;
  /**
   * Set only by restartAppInBackground and cleared by the next onReactContextInitialized.
   */
  private boolean mIsStartingInBackground;
  private boolean mAreTasksRegistered;
  /**
   * Set when a foreground restart must wait for the current activity to go away;
   * MpReactGateway.onActivityDestroyed consumes and clears it.
   */
  private boolean mShouldRestartInForeground;
  /**
   * Computed once in onCreate; startSyncingDL rescans for the provider on each call rather than
   * reading this.
   */
  private boolean mIsDriverLincProviderPresent;
  /**
   * Null means not checked yet; hasGooglePlayServices fills it on first use.
   */
  private Boolean mHasGooglePlayServices = null;
  private WorkScheduler mWorkScheduler;
  private ActivityManager mActivityManager;
  /**
   * Created lazily by createReactGateway; getCurrentActivity, hideApplication and openApplication
   * dereference it, so it must exist before they are called.
   */
  private MpReactGateway mReactGateway = null;
  private Janitor mJanitor;
  /**
   * Set by setKillApplication and checked on each activity resume.
   */
  private boolean mShouldKillApplication = false;
  /**
   * The API and the five synchronizers are built on demand in startSyncingDL; stopSyncingDL nulls
   * the synchronizers but keeps the API, so a later start reuses it.
   */
  private DriverLincApiContract mDLApi;
  private DLApiSynchronizer mOdometerSynchronizer;
  private DLApiSynchronizer mFuelSynchronizer;
  private DLApiSynchronizer mDriverCardSynchronizer;
  private DLApiSynchronizer mActivitySynchronizer;
  private DLApiSynchronizer mDataPrinterSynchronizer;

  /**
   * Hilt fills these fields during super.onCreate(), so onCreate uses kossoLibClient only after
   * that call.
   */
  @Inject
  public FileSystemClient fileSystemClient;

  @Inject
  public KossoLibClient kossoLibClient;

  public static MainApplication getInstance() {
    return sInstance;
  }

  public static ReactContext getReactContext() {
    return sReactContext;
  }

  @Override
  public void onCreate() {
    Log.d(LIFE_CYCLE_TAG, "MainApplication: OnCreate() ...");
    super.onCreate();
    // On devices DeviceChecker reports as a bridge, a process running as user 0 (the log calls it
    // the owner user) kills itself.
    if (DeviceChecker.isTomTomBridge()
        && "UserHandle{0}".equals(Process.myUserHandle().toString())) {
      Log.d(TAG, "Running as Owner user, terminating Mission Planner App");
      Process.killProcess(Process.myPid());
    }

    // Resets the restart-tracking flags before any React context callback can read them.
    mIsStartingActivity = false;
    mIsStartingInBackground = false;
    mAreTasksRegistered = false;
    mShouldRestartInForeground = false;
    // Probes for the provider once at start; the receiver registered next listens for package
    // installs and removals.
    mIsDriverLincProviderPresent = doesDriverLincProviderExist();
    startListeningToDLPackageEvents();
    sInstance = this;
    Stetho.initializeWithDefaults(this);
    LogReportsFileGenerator.getInstance().initFileLogger();
    initTimberLogs();
    mWorkScheduler = new WorkScheduler(this);
    // Resets the GPS dialog flag so the dialog can be shown again in this process.
    SharedPreferencesManager.setShownGpsDialog(false);
    // Stores whether any display was on when the process started.
    boolean isScreenOn = isScreenOn();
    Log.d(LIFE_CYCLE_TAG, "MainApplication: onCreate(): started with SCREEN " + (isScreenOn ? "ON" : "OFF"));
    SharedPreferencesManager.setScreenOn(isScreenOn);
    Log.d(LIFE_CYCLE_TAG, "MainApplication: onCreate(): isRunningHiddenRestart = " + SharedPreferencesManager.isRunningHiddenRestart());
    MainApplication.initializeFlipper(
        this,
        this.getReactNativeHost().getReactInstanceManager());
    // After this registration, onReactContextInitialized runs on context creation and starts DL
    // syncing from there.
    getReactNativeHost().getReactInstanceManager().addReactInstanceEventListener(this);
    mJanitor = new Janitor(this);
    new Updator(this);
    // The callback forwards to onForceLogout, which only reaches the session module once a React
    // context exists; before that it just logs a warning.
    kossoLibClient.init(() -> {
      onForceLogout();
      return null;
    });

    Log.d(TAG, "Kosso available is: " + kossoLibClient.isKossoAvailable());
  }

  /**
   * Plants a tree that forwards Timber calls to Log. Info and warn map directly but lose the
   * throwable, error keeps it, and verbose and debug are dropped. Any other priority is logged as
   * info with the number prefixed; for example, priority 7 (Log.ASSERT) with message "x" logs
   * "Priority: 7 x".
   */
  private void initTimberLogs() {
    Timber.plant(new Timber.Tree() {
      @Override
      protected void log(final int priority, final String tag, final String message, final Throwable t) {
        switch (priority) {
          case Log.INFO:
            Log.i(tag, message);
            break;
          case Log.VERBOSE:
          case Log.DEBUG:
            // verbose and debug messages are dropped
            break;
          case Log.WARN:
            Log.w(tag, message);
            break;
          case Log.ERROR:
            Log.e(tag, message, t);
            break;
          default:
            Log.i(tag, "Priority: " + priority + " " + message);
        }
      }
    });
  }

  /**
   * On API 20 and later, the screen counts as on if any display is in a state other than
   * STATE_OFF, so a dozing display also counts as on. Older versions ask PowerManager. A null
   * system service leaves the result false.
   */
  private boolean isScreenOn() {
    boolean screenOn = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
      DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
      if (dm != null) {
        for (Display display : dm.getDisplays()) {
          if (display.getState() != Display.STATE_OFF) {
            screenOn = true;
          }
        }
      }
    } else {
      PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
      if (pm != null) {
        screenOn = pm.isScreenOn() || screenOn;
      }
    }
    return screenOn;
  }

  public boolean isStartingActivity() {
    return mIsStartingActivity;
  }

  public boolean areTasksRegistered() {
    return mAreTasksRegistered;
  }

  public void setAreTasksRegistered(boolean areTasksRegistered) {
    mAreTasksRegistered = areTasksRegistered;
  }

  public Janitor getJanitor() {
    return mJanitor;
  }

  /**
   * Each launch through the application context sets mIsStartingActivity, including the ones from
   * restartApp and openApplication, for onReactContextInitialized to inspect.
   */
  @Override
  public void startActivity(Intent intent) {
    Log.d(LIFE_CYCLE_TAG, "MainApplication: startActivity()");
    mIsStartingActivity = true;
    super.startActivity(intent);
  }

  /**
   * Decides whether the app must come back to the foreground. After a background restart, the
   * flags are cleared and only logged. On a normal start with a prior activity launch, it restarts
   * now if no activity is tracked and otherwise defers to onActivityDestroyed. On a normal start
   * with no launch, it defers a foreground restart unless the stored hidden-restart flag is set.
   */
  @Override
  public void onReactContextInitialized(ReactContext context) {
    Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized()");
    sReactContext = context;
    // DL syncing starts before the null check, so it also runs when the context is null.
    this.startSyncingDL();
    if (context != null) {
      Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized(): react context is initialized");
      if (mIsStartingInBackground) {
        mIsStartingInBackground = false;
        Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized(): app started in background");
        if (mIsStartingActivity) {
          mIsStartingActivity = false;
          Log.d(LIFE_CYCLE_TAG, "MainApplication: startActivity called!");
          if (getCurrentActivity() == null) {
            Log.d(LIFE_CYCLE_TAG, "MainApplication: NavigationActivity is destroyed");
          } else {
            Log.d(LIFE_CYCLE_TAG, "MainApplication: NavigationActivity is NOT destroyed");
          }
        } else {
          Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized(): startActivity NOT called!");
        }
      } else {
        Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized(): app NOT started in background");
        if (mIsStartingActivity) {
          mIsStartingActivity = false;
          Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized(): startActivity called!");
          if (getCurrentActivity() == null) {
            Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized(): NavigationActivity is destroyed, restarting in foreground...");
            restartAppInForeground();
          } else {
            Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized(): NavigationActivity is NOT destroyed yet, but it should be restarted in foreground!");
            // The restart is deferred until the NavigationActivity is destroyed,
            // see MpReactGateway.onActivityDestroyed.
            mShouldRestartInForeground = true;
          }
        } else {
          Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized(): startActivity NOT called!");
          // A process that no activity launch started, and that is not a hidden restart, is marked
          // to restart visibly once its current activity is destroyed.
          if (!SharedPreferencesManager.isRunningHiddenRestart()) {
            Log.d(LIFE_CYCLE_TAG, "MainApplication: onReactContextInitialized(): it is not a hidden restart so it should be restarted in foreground!");
            mShouldRestartInForeground = true;
          }
        }
      }
    }
  }

  /**
   * Scans each installed package with provider info and returns true on the first provider whose
   * authority matches; packages or entries with no providers are skipped. The cost grows with the
   * number of installed packages, and startSyncingDL repeats the scan on each call.
   */
  private boolean doesDriverLincProviderExist() {
    final PackageManager pm = getPackageManager();
    List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
    for (PackageInfo packageInfo : packages) {
      ProviderInfo[] providers = packageInfo.providers;
      if (providers != null) {
        for (ProviderInfo provider : providers) {
          if (provider != null && DL_PROVIDER_AUTHORITY.equals(provider.authority)) {
            Log.d(TAG, "DL provider is present");
            return true;
          }
        }
      }
    }
    Log.w(TAG, "DL provider is not present.");
    return false;
  }

  /**
   * Picks the bridge package on bridge or eternal devices and the MMI package otherwise. Returns
   * true when that package's version code is at least the minimum. A missing package or an older
   * version logs and falls through to false.
   */
  public boolean isDLCompatibleWithChangeSubactivityCheck() {
    if (DriverLincPackages.isBridgeOrEternal(getPackageManager())) {
      try {
        PackageInfo info = getPackageManager().getPackageInfo(DL_BRIDGE_PACKAGE, 1);
        if (info.versionCode >= FIRST_DL_VERSION_COMPATIBLE_WITH_CHANGE_SUBACTIVITY_CHECK) {
          return true;
        }
        Log.i(TAG, "DriverLinc version is lower than " + FIRST_DL_VERSION_COMPATIBLE_WITH_CHANGE_SUBACTIVITY_CHECK);
      } catch (PackageManager.NameNotFoundException e) {
        Log.i(TAG, "DriverLinc is not installed");
      }
    } else {
      try {
        PackageInfo info = getPackageManager().getPackageInfo(DL_MMI_PACKAGE, 1);
        if (info.versionCode >= FIRST_DL_VERSION_COMPATIBLE_WITH_CHANGE_SUBACTIVITY_CHECK) {
          return true;
        }
        Log.i(TAG, "DriverLinc version is lower than " + FIRST_DL_VERSION_COMPATIBLE_WITH_CHANGE_SUBACTIVITY_CHECK);
      } catch (PackageManager.NameNotFoundException e) {
        Log.i(TAG, "DriverLinc is not installed");
      }
    }
    return false;
  }

  /**
   * The package data scheme is needed for package added and removed broadcasts to match the
   * filter; the receiver is registered on the application context.
   */
  private void startListeningToDLPackageEvents() {
    Log.d(TAG, "Registering DLPackageActionReceiver");
    DLPackageActionReceiver receiver =
        new DLPackageActionReceiver();
    IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    filter.addDataScheme("package");
    getApplicationContext().registerReceiver(receiver, filter);
  }

  /**
   * Returns early when the provider is missing. Otherwise each synchronizer is created only if it
   * is null, so a repeated call, such as a second React context initialization, reuses the
   * existing objects and calls startSyncing on each again.
   */
  public void startSyncingDL() {
    if (!doesDriverLincProviderExist()) {
      Log.w(DL_SYNCH_TAG, "MainApplication: startSyncingDL(): cannot synchronize with DL because its provider is not present.");
      return;
    }
    Log.d(DL_SYNCH_TAG, "MainApplication: startSyncingDL(): start synchronizing DL API");
    // One API instance from DriverLincApi.getInstance, bound to this content resolver, is shared
    // by all five synchronizers.
    if (mDLApi == null) {
      mDLApi =
          DriverLincApi.getInstance(
              this.getContentResolver());
    }
    if (mOdometerSynchronizer == null) {
      mOdometerSynchronizer =
          new OdometerSynchronizer(
              mDLApi);
    }
    if (mFuelSynchronizer == null) {
      mFuelSynchronizer =
          new FuelSynchronizer(
              mDLApi);
    }
    if (mDriverCardSynchronizer == null) {
      mDriverCardSynchronizer =
          new DriverCardSynchronizer(
              mDLApi);
    }
    if (mActivitySynchronizer == null) {
      mActivitySynchronizer =
          new ActivitySubActivitySynchronizer(
              mDLApi);
    }
    if (mDataPrinterSynchronizer == null) {
      mDataPrinterSynchronizer = new ObuPrinterDataSynchronizer(mDLApi);
    }
    mOdometerSynchronizer.startSyncing();
    mFuelSynchronizer.startSyncing();
    mDriverCardSynchronizer.startSyncing();
    mActivitySynchronizer.startSyncing();
    mDataPrinterSynchronizer.startSyncing();
  }

  /**
   * Stops and drops each existing synchronizer and skips null ones, so a second call or a call
   * before any start does nothing; the next startSyncingDL then builds fresh synchronizers.
   */
  public void stopSyncingDL() {
    Log.d(DL_SYNCH_TAG, "MainApplication: stopSyncingDL(): stop synchronizing DL API");
    if (mOdometerSynchronizer != null) {
      mOdometerSynchronizer.stopSyncing();
      mOdometerSynchronizer = null;
    }
    if (mFuelSynchronizer != null) {
      mFuelSynchronizer.stopSyncing();
      mFuelSynchronizer = null;
    }
    if (mDriverCardSynchronizer != null) {
      mDriverCardSynchronizer.stopSyncing();
      mDriverCardSynchronizer = null;
    }
    if (mActivitySynchronizer != null) {
      mActivitySynchronizer.stopSyncing();
      mActivitySynchronizer = null;
    }
    if (mDataPrinterSynchronizer != null) {
      mDataPrinterSynchronizer.stopSyncing();
      mDataPrinterSynchronizer = null;
    }
  }

  /**
   * MultiDex.install runs after the base context is attached and before onCreate, so classes in
   * secondary dex files can be loaded by the time onCreate runs.
   */
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  /**
   * Delegates to the gateway, which createReactGateway must have created first; with a null
   * gateway this throws a NullPointerException.
   */
  public Activity getCurrentActivity() {
    return mReactGateway.getCurrentActivity();
  }

  /**
   * Moves the tracked activity's task to the back without finishing it; with no tracked activity
   * it does nothing.
   */
  public void hideApplication() {
    if (mReactGateway.getCurrentActivity() != null) {
      Log.d(LIFE_CYCLE_TAG, "MainApplication: hideApplication(): " + mReactGateway.getCurrentActivity().getClass().getSimpleName());
      mReactGateway.getCurrentActivity().moveTaskToBack(true);
    }
  }

  /**
   * Marks the start as background so the next onReactContextInitialized skips the
   * foreground-restart logic; restartApp does not exit for a hidden restart, so this process keeps
   * the flag.
   */
  public void restartAppInBackground() {
    Log.d(LIFE_CYCLE_TAG, "MainApplication: restartAppInBackground(): restarting ...");
    mIsStartingInBackground = true;
    restartApp(true);
  }

  public void restartAppInForeground() {
    Log.d(LIFE_CYCLE_TAG, "MainApplication: restartAppInForeground(): restarting ...");
    restartApp(false);
  }

  /**
   * Persists the hidden flag first so the next activity creation can read it. It then launches the
   * package's launch activity as the root of a cleared task. For a visible restart, the process
   * exits right after the launch, while a hidden restart keeps this process and the gateway sends
   * the new task to the back. With no launch intent, nothing starts, but the flag is still
   * written.
   */
  private void restartApp(boolean hidden) {
    Log.d(TAG, "restartApp...");
    SharedPreferencesManager.setIsRunningHiddenRestart(hidden);
    Log.d(LIFE_CYCLE_TAG, "MainApplication: restartApp(): setting isRunningHiddenRestart = " + hidden);
    Intent launchIntent =
        getPackageManager().getLaunchIntentForPackage(getPackageName());
    if (launchIntent != null) {
      startActivity(Intent.makeRestartActivityTask(launchIntent.getComponent()));
      if (!hidden) {
        Log.d(LIFE_CYCLE_TAG, "MainApplication: restartApp(): hidden is false");
        System.exit(0);
      }
    }
  }

  /**
   * With no tracked activity, launches MainActivity in a new task (NEW_TASK is required when
   * starting from a non-activity context); otherwise it brings the existing task forward.
   */
  public void openApplication() {
    Activity currentActivity = getCurrentActivity();
    if (currentActivity == null) {
      Intent launchIntent = new Intent(this, MainActivity.class);
      launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(launchIntent);
    } else {
      // Brings the specified task to the front and the activity to the top of the stack.
      getActivityManager().moveTaskToFront(currentActivity.getTaskId(), 0);
    }
  }

  /**
   * Looks up the system service once and caches it.
   */
  private ActivityManager getActivityManager() {
    if (mActivityManager == null) {
      mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    }
    return mActivityManager;
  }

  public boolean isDriverLincProviderPresent() {
    return mIsDriverLincProviderPresent;
  }

  /**
   * Checked once and cached; any result other than SUCCESS, such as an update being required,
   * counts as unavailable for the rest of the process.
   */
  public boolean hasGooglePlayServices() {
    if (mHasGooglePlayServices == null) {
      mHasGooglePlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }
    return mHasGooglePlayServices;
  }

  public WorkScheduler getWorkScheduler() {
    return mWorkScheduler;
  }

  /**
   * Returns the module of the same TimerManager instance that the host registered.
   */
  public MissionTimerModule getTimerModule() {
    return mTimerManager.getTimerModule();
  }

  /**
   * Called from the KossoLib init callback; with no React context the logout event is dropped, not
   * queued.
   */
  public void onForceLogout() {
    if (isReactContextInitialized()) {
      mSessionManager.getSessionModule().onForceLogoutEvent();
    } else {
      Log.w(TAG, "React context not initialized");
    }
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  protected ReactGateway createReactGateway() {
    if (mReactGateway == null) {
      mReactGateway = new MpReactGateway(mReactNativeHost);
    }
    return mReactGateway;
  }

  /**
   * True once onReactContextInitialized has stored a non-null context.
   */
  public boolean isReactContextInitialized() {
    return sReactContext != null;
  }

  /**
   * The kill happens on the next activity resume, not at this call.
   */
  public void setKillApplication() {
    Log.d(LIFE_CYCLE_TAG, "MainApplication: app will be killed on navigation resumed");
    mShouldKillApplication = true;
  }

  private static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }

  /**
   * Tracks the resumed navigation activity and carries out the hidden-restart, kill and deferred
   * foreground-restart actions that the outer class requests through its flags and shared
   * preferences.
   */
  private class MpReactGateway extends ReactGateway {
    private static final int ONE_SECOND = 1000;
    private Activity mCurrentActivity;

    public MpReactGateway(ReactNativeHost reactNativeHost) {
      super(reactNativeHost);
    }

    Activity getCurrentActivity() {
      return mCurrentActivity;
    }

    @Override
    public void onActivityCreated(final NavigationActivity activity) {
      super.onActivityCreated(activity);
      Log.d(LIFE_CYCLE_TAG, "MainApplication: onActivityCreated(): " + activity.getClass().getSimpleName());
      // During a hidden restart, each newly created activity sends its task to the back so the
      // restart stays out of sight; the preference stays set until the next restartApp writes it.
      if (SharedPreferencesManager.isRunningHiddenRestart()) {
        Log.d(LIFE_CYCLE_TAG, "MainApplication: onActivityCreated(): running hidden restart for " + activity.getClass().getSimpleName());
        activity.moveTaskToBack(true);
      }
    }

    @Override
    public void onActivityResumed(final NavigationActivity activity) {
      super.onActivityResumed(activity);
      Log.d(LIFE_CYCLE_TAG, "MainApplication: onActivityResumed(): " + activity.getClass().getSimpleName());
      // Only resumed activities are recorded; the reference is cleared on destroy, not on pause.
      mCurrentActivity = activity;
      if (mShouldKillApplication) {
        Log.d(LIFE_CYCLE_TAG, "MainApplication: onActivityResumed(): " + activity.getClass().getSimpleName() + ": killing application...");
        // Closes every activity directly or indirectly associated with the current task.
        mCurrentActivity.finishAffinity();
        // The process is killed one second later through a handler on the resuming thread, which
        // gives the finish calls time to run first.
        new Handler().postDelayed(() -> {
          Log.w(TAG, "KILL");
          Process.killProcess(Process.myPid());
        }, ONE_SECOND);
      }
    }

    @Override
    public void onActivityPaused(NavigationActivity activity) {
      super.onActivityPaused(activity);
      Log.d(LIFE_CYCLE_TAG, "MainApplication: onActivityPaused(): " + activity.getClass().getSimpleName());
    }

    /**
     * Clears the tracked activity only if it is the one being destroyed, so a late destroy of an
     * older activity keeps the newer reference. A pending foreground restart runs here once, and
     * its flag is cleared before restarting.
     */
    @Override
    public void onActivityDestroyed(NavigationActivity activity) {
      super.onActivityDestroyed(activity);
      Log.d(LIFE_CYCLE_TAG, "MainApplication: onActivityDestroyed(): " + activity.getClass().getSimpleName());
      if (mCurrentActivity == activity) {
        mCurrentActivity = null;
      }
      if (mShouldRestartInForeground) {
        Log.d(LIFE_CYCLE_TAG, "MainApplication: onActivityDestroyed(): " + activity.getClass().getSimpleName() + ": restarting in foreground...");
        mShouldRestartInForeground = false;
        MainApplication.this.restartAppInForeground();
      }
    }
  }
}
