/*
 * Builds BetaEndpointInterceptor objects around an EnvironmentState. get() fetches the state from
 * its provider on each call and passes it to newInstance, which calls the constructor, so every
 * get() returns a new interceptor.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.presentation.interceptor;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.business.api.EnvironmentState;

import javax.inject.Provider;

public final class BetaEndpointInterceptor_Factory implements Factory<BetaEndpointInterceptor> {
  private final Provider<EnvironmentState> environmentProvider;

  public BetaEndpointInterceptor_Factory(Provider<EnvironmentState> environmentProvider) {
    this.environmentProvider = environmentProvider;
  }

  @Override
  public BetaEndpointInterceptor get() {
    return newInstance(environmentProvider.get());
  }

  public static BetaEndpointInterceptor_Factory create(
      Provider<EnvironmentState> environmentProvider) {
    return new BetaEndpointInterceptor_Factory(environmentProvider);
  }

  /**
   * Static, so code that already holds an EnvironmentState can build the interceptor without a
   * provider.
   */
  public static BetaEndpointInterceptor newInstance(EnvironmentState environment) {
    return new BetaEndpointInterceptor(environment);
  }
}
