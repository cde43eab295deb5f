/*
 * Creates RemoteCommunicationDatasource objects for Dagger around a ServiceAPI from the injected
 * provider. get resolves that ServiceAPI on each call and hands it to newInstance, which performs
 * the only constructor call.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.remote;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RemoteCommunicationDatasource_Factory implements Factory<RemoteCommunicationDatasource> {
  // The provider is stored unresolved, so the ServiceAPI is fetched only when get runs, not when
  // the factory is built.
  private final Provider<ServiceAPI> serviceAPIProvider;

  public RemoteCommunicationDatasource_Factory(Provider<ServiceAPI> serviceAPIProvider) {
    this.serviceAPIProvider = serviceAPIProvider;
  }

  @Override
  public RemoteCommunicationDatasource get() {
    return newInstance(serviceAPIProvider.get());
  }

  public static RemoteCommunicationDatasource_Factory create(
      Provider<ServiceAPI> serviceAPIProvider) {
    return new RemoteCommunicationDatasource_Factory(serviceAPIProvider);
  }

  public static RemoteCommunicationDatasource newInstance(ServiceAPI serviceAPI) {
    return new RemoteCommunicationDatasource(serviceAPI);
  }
}
