package eu.lanmetix.missionplanner.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the core app, another app on the device: its package and its Kosso provider
 * (authority eu.lanmetix.coreapp.features.kosso.impl). The provider keeps the credentials saved
 * by the apps and which apps are logged in, and answers from them; a forced logout is broadcast
 * to the other apps.
 */
public class CoreApp extends ContentProvider {
    public static final String PACKAGE = "eu.lanmetix.coreapp";
    public static final String AUTHORITY = "eu.lanmetix.coreapp.features.kosso.impl";
    public static final String FORCED_LOGOUT = AUTHORITY + ".broadcast.forcedLogout";

    public String credentials;
    public final Set<String> loggedApps = new LinkedHashSet<>();
    public final List<ContentValues> logouts = new ArrayList<>();

    /** Installs the core app and returns its provider. */
    public static CoreApp install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        return Robolectric.setupContentProvider(CoreApp.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uri.getPath()) {
            case "/getCredentials": {
                MatrixCursor cursor = new MatrixCursor(new String[]{"CREDENTIALS"});
                if (credentials != null) {
                    cursor.addRow(new Object[]{credentials});
                }
                return cursor;
            }
            case "/getLoggedApps": {
                MatrixCursor cursor = new MatrixCursor(new String[]{"LOGGED_APPS"});
                for (String app : loggedApps) {
                    cursor.addRow(new Object[]{app});
                }
                return cursor;
            }
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String caller = values.getAsString("CALLER_ID");
        switch (uri.getPath()) {
            case "/saveCredentials":
                credentials = values.getAsString("CREDENTIALS");
                loggedApps.add(caller);
                return uri;
            case "/logout":
                logouts.add(values);
                loggedApps.remove(caller);
                credentials = null;
                if (Boolean.TRUE.equals(values.getAsBoolean("FORCE_LOG_OUT"))) {
                    getContext().sendBroadcast(new Intent(FORCED_LOGOUT).putExtra("FORCED_LOGOUT_APP", caller));
                }
                return uri;
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
