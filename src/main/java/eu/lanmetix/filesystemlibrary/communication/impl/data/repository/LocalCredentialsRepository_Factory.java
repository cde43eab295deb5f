/*
 * Produces LocalCredentialsRepository objects for Dagger, injecting a CredentialsDatasource
 * obtained from a provider. The constructor and create only store that provider. get resolves it
 * and passes the result to newInstance.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.data.repository;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.CredentialsDatasource;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LocalCredentialsRepository_Factory implements Factory<LocalCredentialsRepository> {
  private final Provider<CredentialsDatasource> credentialsDatasourceProvider;

  public LocalCredentialsRepository_Factory(
      Provider<CredentialsDatasource> credentialsDatasourceProvider) {
    this.credentialsDatasourceProvider = credentialsDatasourceProvider;
  }

  @Override
  public LocalCredentialsRepository get() {
    // Each call builds a new repository. Whether the data source inside it is shared depends on
    // how the provider is bound.
    return newInstance(credentialsDatasourceProvider.get());
  }

  public static LocalCredentialsRepository_Factory create(
      Provider<CredentialsDatasource> credentialsDatasourceProvider) {
    return new LocalCredentialsRepository_Factory(credentialsDatasourceProvider);
  }

  public static LocalCredentialsRepository newInstance(CredentialsDatasource credentialsDatasource) {
    return new LocalCredentialsRepository(credentialsDatasource);
  }
}
