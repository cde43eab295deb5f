/*
 * Hands out the Interceptor from ServiceModule.INSTANCE.provideServiceApiInterceptor and throws a
 * NullPointerException if that returns null. With no state of its own, one shared factory serves
 * every caller.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class ServiceModule_ProvideServiceApiInterceptorFactory implements Factory<Interceptor> {
  @Override
  public Interceptor get() {
    return provideServiceApiInterceptor();
  }

  public static ServiceModule_ProvideServiceApiInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Interceptor provideServiceApiInterceptor() {
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.provideServiceApiInterceptor());
  }

  private static final class InstanceHolder {
    /**
     * Created on the first call to create, and JVM class initialisation runs that construction
     * only once.
     */
    private static final ServiceModule_ProvideServiceApiInterceptorFactory INSTANCE = new ServiceModule_ProvideServiceApiInterceptorFactory();
  }
}
