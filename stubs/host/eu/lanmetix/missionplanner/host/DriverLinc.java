package eu.lanmetix.missionplanner.host;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for DriverLinc, another app on the device: its packages (with their version) and its
 * provider (authority eu.lanmetix.add.providers.DriverLincProvider). A query answers the rows
 * put for its path (put); each insert is kept by path (inserts) and answers its URI.
 */
public class DriverLinc extends ContentProvider {
    public static final String AUTHORITY = "eu.lanmetix.add.providers.DriverLincProvider";
    public static final String BRIDGE = "eu.lanmetix.add_bridge";

    public final Map<String, List<ContentValues>> rows = new HashMap<>();
    public final Map<String, List<ContentValues>> inserts = new HashMap<>();

    /** Installs DriverLinc's packages at versionCode and returns its provider. */
    public static DriverLinc install(Context context, int versionCode, String... packages) {
        for (String name : packages.length > 0 ? packages : new String[]{BRIDGE}) {
            PackageInfo info = installPackage(context, name, versionCode);
            ProviderInfo provider = new ProviderInfo();
            provider.authority = AUTHORITY;
            provider.packageName = name;
            provider.name = DriverLinc.class.getName();
            provider.applicationInfo = info.applicationInfo;
            info.providers = new ProviderInfo[]{provider};
            // its scan screen, which the app starts with an explicit intent
            ComponentName scan = new ComponentName(name, "eu.lanmetix.add.activities.ExternalScanActivity");
            Shadows.shadowOf(context.getPackageManager()).addActivityIfNotPresent(scan);
            IntentFilter filter = new IntentFilter("eu.lanmetix.add.intent.action.EXTERNAL_SCAN");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Shadows.shadowOf(context.getPackageManager()).addIntentFilterForActivity(scan, filter);
        }
        return Robolectric.setupContentProvider(DriverLinc.class, AUTHORITY);
    }

    public static PackageInfo installPackage(Context context, String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.setLongVersionCode(versionCode);
        info.versionName = String.valueOf(versionCode);
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        return Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(name);
    }

    /** Sets the rows a query of path answers, and tells the observers of path. */
    public void put(String path, ContentValues... values) {
        List<ContentValues> list = new ArrayList<>();
        for (ContentValues value : values) {
            list.add(value);
        }
        rows.put(path, list);
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + path), null);
    }

    public List<ContentValues> inserted(String path) {
        return inserts.getOrDefault(path, new ArrayList<>());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, selection arguments and sort order are ignored, though the
        // ContentProvider contract uses them to choose columns, rows and order; each row of the
        // path comes back with every column any of its rows has, and a column a row lacks reads as
        // null.
        List<ContentValues> list = rows.get(uri.getLastPathSegment());
        if (list == null) {
            return null;
        }
        List<String> columns = new ArrayList<>();
        for (ContentValues value : list) {
            for (String key : value.keySet()) {
                if (!columns.contains(key)) {
                    columns.add(key);
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues value : list) {
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = value.get(columns.get(i));
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserts.computeIfAbsent(uri.getLastPathSegment(), k -> new ArrayList<>()).add(values);
        // Answers the URI it was given, whereas the ContentProvider contract asks insert for the
        // URI of the newly inserted row.
        return uri;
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
