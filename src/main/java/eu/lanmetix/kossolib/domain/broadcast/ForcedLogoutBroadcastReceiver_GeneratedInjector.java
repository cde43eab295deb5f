/*
 * Declares the method an injector calls to fill in a ForcedLogoutBroadcastReceiver's dependencies.
 */
package eu.lanmetix.kossolib.domain.broadcast;

public interface ForcedLogoutBroadcastReceiver_GeneratedInjector {
  void injectForcedLogoutBroadcastReceiver(ForcedLogoutBroadcastReceiver forcedLogoutBroadcastReceiver);
}
