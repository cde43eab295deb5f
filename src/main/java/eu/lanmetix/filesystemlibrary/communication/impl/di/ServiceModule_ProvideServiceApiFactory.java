/*
 * Builds the ServiceAPI from an OkHttpClient. get() takes a client from its provider and passes it
 * to the static provideServiceApi, which calls ServiceModule.INSTANCE.provideServiceApi and throws
 * a NullPointerException if the result is null.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.remote.ServiceAPI;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ServiceModule_ProvideServiceApiFactory implements Factory<ServiceAPI> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public ServiceModule_ProvideServiceApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ServiceAPI get() {
    // Nothing is kept between calls, so each get() fetches a client again and asks the module for
    // a ServiceAPI anew.
    return provideServiceApi(okHttpClientProvider.get());
  }

  public static ServiceModule_ProvideServiceApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ServiceModule_ProvideServiceApiFactory(okHttpClientProvider);
  }

  public static ServiceAPI provideServiceApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.provideServiceApi(okHttpClient));
  }
}
