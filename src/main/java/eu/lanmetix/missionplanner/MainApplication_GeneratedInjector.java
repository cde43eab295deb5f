/*
 * Declares how MainApplication receives its injected fields; SingletonC implements it.
 */
package eu.lanmetix.missionplanner;

public interface MainApplication_GeneratedInjector {
  void injectMainApplication(MainApplication mainApplication);
}
