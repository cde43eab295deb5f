/*
 * Builds RemoteCommunicationRepository objects for Dagger, backed by a CommunicationDatasource
 * taken from the stored provider. get resolves the data source at call time and passes it to
 * newInstance. create offers a static way to build the factory from a provider.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.data.repository;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.CommunicationDatasource;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RemoteCommunicationRepository_Factory implements Factory<RemoteCommunicationRepository> {
  // Whatever object the provider is bound to for CommunicationDatasource ends up inside each
  // repository this factory builds.
  private final Provider<CommunicationDatasource> communicationDatasourceProvider;

  public RemoteCommunicationRepository_Factory(
      Provider<CommunicationDatasource> communicationDatasourceProvider) {
    this.communicationDatasourceProvider = communicationDatasourceProvider;
  }

  @Override
  public RemoteCommunicationRepository get() {
    return newInstance(communicationDatasourceProvider.get());
  }

  public static RemoteCommunicationRepository_Factory create(
      Provider<CommunicationDatasource> communicationDatasourceProvider) {
    return new RemoteCommunicationRepository_Factory(communicationDatasourceProvider);
  }

  public static RemoteCommunicationRepository newInstance(
      CommunicationDatasource communicationDatasource) {
    return new RemoteCommunicationRepository(communicationDatasource);
  }
}
