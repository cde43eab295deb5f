/*
 * Produces PreferenceEnvironmentRepository objects for Dagger from an Android SharedPreferences
 * supplied by a provider. get resolves the preferences at call time and hands them to newInstance,
 * the only place here that calls the constructor.
 */
package eu.lanmetix.filesystemlibrary.business.impl.data.repository;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PreferenceEnvironmentRepository_Factory implements Factory<PreferenceEnvironmentRepository> {
  // The preferences are resolved inside get, not in the constructor, so building the factory never
  // reads them.
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PreferenceEnvironmentRepository_Factory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PreferenceEnvironmentRepository get() {
    return newInstance(sharedPreferencesProvider.get());
  }

  public static PreferenceEnvironmentRepository_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PreferenceEnvironmentRepository_Factory(sharedPreferencesProvider);
  }

  public static PreferenceEnvironmentRepository newInstance(SharedPreferences sharedPreferences) {
    return new PreferenceEnvironmentRepository(sharedPreferences);
  }
}
