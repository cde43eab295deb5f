package eu.lanmetix.missionplanner.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Host fidelity: Android keeps a copy of an activity PendingIntent's intent, so the app may change
 * its Intent afterwards (NotificationModule does); Robolectric's shadow keeps the object itself.
 */
@Implements(PendingIntent.class)
public class ShadowPendingIntentCopy extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getActivity(context, requestCode, new Intent(intent), flags);
    }
}
