/*
 * Reacts to package install and removal broadcasts by switching DL syncing on the MainApplication
 * singleton, and ignores any package that DriverLincPackages does not recognise.
 */
package eu.lanmetix.missionplanner.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.DriverLincPackages;

/**
 * It checks for installation/removal actions of DL packages.
 * On DL package installation it starts syncing DL, on DL package removal, it stops syncing DL.
 */
public class DLPackageActionReceiver extends BroadcastReceiver {
    private static final String TAG = "DLPackageActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, String.format("%s (%s)", intent.getAction(), intent.getDataString()));

        // The data string has the form scheme:package, so for package:a.b index 1 yields a.b; any
        // text after a second colon is dropped.
        String packageId = intent.getDataString().split(":")[1];

        if (!DriverLincPackages.isDriverLincPackage(packageId))
            return;

        // Any action other than these two matches no case and does nothing.
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
                handleDLInstalled(packageId);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                handleDLUninstalled(packageId);
                break;
        }
    }

    private void handleDLInstalled(String packageId) {
        Log.d(TAG, String.format("%s installed", packageId));
        MainApplication.getInstance().startSyncingDL();
    }

    private void handleDLUninstalled(String packageId) {
        Log.d(TAG, String.format("%s uninstalled", packageId));
        MainApplication.getInstance().stopSyncingDL();
    }
}
