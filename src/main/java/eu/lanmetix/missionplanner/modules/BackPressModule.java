/*
 * Lets the JavaScript side react to a back press. hideApplication delegates to the application
 * object. hideDateTimePickerFragments closes any date or time picker dialog shown under the React
 * Native picker tags. The type of the current activity decides whether the AndroidX or the
 * platform fragment manager is searched.
 */
package eu.lanmetix.missionplanner.modules;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import eu.lanmetix.missionplanner.MainApplication;

public class BackPressModule extends ReactContextBaseJavaModule {

    public  static final String TAG = "BackPressModule";

    ReactApplicationContext mContext;

    public BackPressModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @ReactMethod
    public void hideApplication() {
        MainApplication.getInstance().hideApplication();
    }

    @ReactMethod
    public void hideDateTimePickerFragments() {
        Log.i(TAG, "Need to hide date and time pickers dialogs...");

        // With no current activity, the method does nothing.
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            if (activity instanceof FragmentActivity) {
                // The activity uses the support fragment manager
                FragmentManager fragmentManager =
                        ((FragmentActivity) activity).getSupportFragmentManager();

                // The tag must match the one the picker was shown under. The cast requires that
                // any fragment found under it is an AndroidX DialogFragment.
                DialogFragment fragment =
                        (DialogFragment) fragmentManager.findFragmentByTag("RNTimePickerAndroid");

                if (fragment != null) {
                    Log.d(TAG,"Closing time picker dialog");
                    fragment.dismiss();
                }

                // Checked separately from the time picker, so if both dialogs are open, both are
                // dismissed.
                fragment = (DialogFragment) fragmentManager.findFragmentByTag("RNDatePickerAndroid");
                if (fragment != null) {
                    Log.d(TAG,"Closing date picker dialog");
                    fragment.dismiss();
                }
            } else {
                // The activity uses the platform fragment manager
                android.app.FragmentManager fragmentManager = activity.getFragmentManager();

                // This branch covers activities that are not FragmentActivity, whose dialogs live
                // in the framework fragment manager under the same tags.
                android.app.DialogFragment fragment =
                        (android.app.DialogFragment) fragmentManager.findFragmentByTag("RNTimePickerAndroid");

                if (fragment != null) {
                    Log.d(TAG,"Closing time picker dialog");
                    fragment.dismiss();
                }

                fragment = (android.app.DialogFragment) fragmentManager.findFragmentByTag("RNDatePickerAndroid");
                if (fragment != null) {
                    Log.d(TAG,"Closing date picker dialog");
                    fragment.dismiss();
                }
            }
        }
    }

    @NonNull
    @Override
    public String getName() {
        return TAG;
    }
}
