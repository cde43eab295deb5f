/*
 * Supplies an OkHttpClient by taking two plain interceptors, a BetaEndpointInterceptor and a
 * SocketFactory from their providers and handing them to
 * ServiceModule.INSTANCE.provideOkhttpClient. An instance holds only the four providers. The
 * static provideOkhttpClient makes the actual module call and null check, so code that already
 * holds the four values can skip the providers.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.lanmetix.filesystemlibrary.communication.impl.presentation.interceptor.BetaEndpointInterceptor;

import javax.inject.Provider;
import javax.net.SocketFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class ServiceModule_ProvideOkhttpClientFactory implements Factory<OkHttpClient> {
  /**
   * This provider and the next have the same type, Provider<Interceptor>, so swapping them in the
   * constructor or in create still compiles but gives each interceptor the other's parameter slot.
   */
  private final Provider<Interceptor> interceptorProvider;

  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<BetaEndpointInterceptor> betaEndpointInterceptorProvider;

  private final Provider<SocketFactory> socketFactoryProvider;

  public ServiceModule_ProvideOkhttpClientFactory(
      Provider<Interceptor> interceptorProvider,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<BetaEndpointInterceptor> betaEndpointInterceptorProvider,
      Provider<SocketFactory> socketFactoryProvider) {
    this.interceptorProvider = interceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.betaEndpointInterceptorProvider = betaEndpointInterceptorProvider;
    this.socketFactoryProvider = socketFactoryProvider;
  }

  @Override
  public OkHttpClient get() {
    // Java evaluates the four get() calls left to right, and nothing here keeps their results, so
    // each call to get() asks every provider again.
    return provideOkhttpClient(interceptorProvider.get(), loggingInterceptorProvider.get(), betaEndpointInterceptorProvider.get(), socketFactoryProvider.get());
  }

  public static ServiceModule_ProvideOkhttpClientFactory create(
      Provider<Interceptor> interceptorProvider,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<BetaEndpointInterceptor> betaEndpointInterceptorProvider,
      Provider<SocketFactory> socketFactoryProvider) {
    return new ServiceModule_ProvideOkhttpClientFactory(interceptorProvider, loggingInterceptorProvider, betaEndpointInterceptorProvider, socketFactoryProvider);
  }

  public static OkHttpClient provideOkhttpClient(Interceptor interceptor,
      Interceptor loggingInterceptor, BetaEndpointInterceptor betaEndpointInterceptor,
      SocketFactory socketFactory) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // no caller ever receives a null client.
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.provideOkhttpClient(interceptor, loggingInterceptor, betaEndpointInterceptor, socketFactory));
  }
}
