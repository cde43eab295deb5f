/*
 * Produces IsCoreAppInstalledUseCase instances from a Context provider; each get() resolves the
 * provider and constructs a new use case. The get, logout and save use-case factories in this
 * package take this type as a dependency through their own providers.
 */
package eu.lanmetix.kossolib.domain.usecase;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IsCoreAppInstalledUseCase_Factory implements Factory<IsCoreAppInstalledUseCase> {
  /**
   * The name says application context, but the type is plain Context, so whichever Context binding
   * is in scope decides what arrives here.
   */
  private final Provider<Context> applicationContextProvider;

  public IsCoreAppInstalledUseCase_Factory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public IsCoreAppInstalledUseCase get() {
    return newInstance(applicationContextProvider.get());
  }

  public static IsCoreAppInstalledUseCase_Factory create(
      Provider<Context> applicationContextProvider) {
    return new IsCoreAppInstalledUseCase_Factory(applicationContextProvider);
  }

  public static IsCoreAppInstalledUseCase newInstance(Context applicationContext) {
    return new IsCoreAppInstalledUseCase(applicationContext);
  }
}
