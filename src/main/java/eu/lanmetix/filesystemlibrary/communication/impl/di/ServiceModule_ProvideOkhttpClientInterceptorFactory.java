/*
 * Hands out the Interceptor from ServiceModule.INSTANCE.provideOkhttpClientInterceptor and throws
 * a NullPointerException if that returns null. The factory holds no state, so one shared instance
 * serves every caller.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class ServiceModule_ProvideOkhttpClientInterceptorFactory implements Factory<Interceptor> {
  @Override
  public Interceptor get() {
    return provideOkhttpClientInterceptor();
  }

  public static ServiceModule_ProvideOkhttpClientInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Interceptor provideOkhttpClientInterceptor() {
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.provideOkhttpClientInterceptor());
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialised on the first call to create, and JVM class initialisation
     * builds this instance once, even when calls run at the same time.
     */
    private static final ServiceModule_ProvideOkhttpClientInterceptorFactory INSTANCE = new ServiceModule_ProvideOkhttpClientInterceptorFactory();
  }
}
