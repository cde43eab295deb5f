/*
 * Builds a PreferencesKossoLibRepository from a SharedPreferences reached through a Provider.
 * get() resolves the provider and passes the result to newInstance, so each call constructs a
 * fresh repository and nothing is cached between calls.
 */
package eu.lanmetix.kossolib.data;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesKossoLibRepository_Factory implements Factory<PreferencesKossoLibRepository> {
  /**
   * Kept unresolved and only queried inside get(), so creating the factory does not need the
   * preferences to exist yet.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PreferencesKossoLibRepository_Factory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PreferencesKossoLibRepository get() {
    return newInstance(sharedPreferencesProvider.get());
  }

  public static PreferencesKossoLibRepository_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PreferencesKossoLibRepository_Factory(sharedPreferencesProvider);
  }

  public static PreferencesKossoLibRepository newInstance(SharedPreferences sharedPreferences) {
    return new PreferencesKossoLibRepository(sharedPreferences);
  }
}
