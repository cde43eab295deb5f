package eu.lanmetix.missionplanner.host;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/**
 * Android's download service, which Robolectric's DownloadManager only records: each request
 * enqueued is fetched into its destination, then ACTION_DOWNLOAD_COMPLETE is broadcast for it
 * (also when the fetch failed, as Android does).
 */
public final class Downloads {
    private static final Set<String> done = new HashSet<>();

    private Downloads() {
    }

    /** Runs the downloads enqueued since the last call; returns how many. */
    public static int complete(Context context) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = Shadows.shadowOf(manager);
        int completed = 0;
        for (long id = 0; id <= shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null || !done.add(System.identityHashCode(manager) + ":" + id)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadowRequest = Shadows.shadowOf(request);
            File destination = new File(shadowRequest.getDestination().getPath());
            try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
                destination.getParentFile().mkdirs();
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                System.out.println("download failed: " + shadowRequest.getUri() + ": " + e);
            }
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            completed++;
        }
        return completed;
    }
}
