package eu.lanmetix.kossolib.domain.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of ForcedLogoutBroadcastReceiver: injects it from the application's component on its
 * first broadcast.
 */
public abstract class Hilt_ForcedLogoutBroadcastReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((ForcedLogoutBroadcastReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectForcedLogoutBroadcastReceiver(UnsafeCasts.<ForcedLogoutBroadcastReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
