/*
 * Builds an AreOtherAppsLoggedInUseCase from a Context obtained through a Provider. The factory
 * keeps only that provider, and every get() resolves it again and constructs a new use case.
 */
package eu.lanmetix.kossolib.domain.usecase;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AreOtherAppsLoggedInUseCase_Factory implements Factory<AreOtherAppsLoggedInUseCase> {
  private final Provider<Context> contextProvider;

  public AreOtherAppsLoggedInUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AreOtherAppsLoggedInUseCase get() {
    return newInstance(contextProvider.get());
  }

  public static AreOtherAppsLoggedInUseCase_Factory create(Provider<Context> contextProvider) {
    return new AreOtherAppsLoggedInUseCase_Factory(contextProvider);
  }

  /**
   * Static path for callers that already hold a Context, so no Provider or factory instance is
   * needed.
   */
  public static AreOtherAppsLoggedInUseCase newInstance(Context context) {
    return new AreOtherAppsLoggedInUseCase(context);
  }
}
