/*
 * Hands out the SocketFactory from ServiceModule.INSTANCE.provideSocketFactory and throws a
 * NullPointerException if the module returns null. The factory holds no state and is shared
 * through a lazily loaded holder.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.SocketFactory;

public final class ServiceModule_ProvideSocketFactoryFactory implements Factory<SocketFactory> {
  @Override
  public SocketFactory get() {
    return provideSocketFactory();
  }

  public static ServiceModule_ProvideSocketFactoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SocketFactory provideSocketFactory() {
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.provideSocketFactory());
  }

  private static final class InstanceHolder {
    private static final ServiceModule_ProvideSocketFactoryFactory INSTANCE = new ServiceModule_ProvideSocketFactoryFactory();
  }
}
