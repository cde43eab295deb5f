/*
 * Builds CommunicationManagerImpl from a CredentialsRepository and a DownloadFileUseCase. get()
 * fetches both from their providers, credentials first, then passes them to newInstance, which
 * calls the constructor. Nothing is kept between calls, so each get() returns a new manager.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.presentation;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.communication.impl.domain.CredentialsRepository;
import eu.lanmetix.filesystemlibrary.communication.impl.domain.usecase.DownloadFileUseCase;

import javax.inject.Provider;

public final class CommunicationManagerImpl_Factory implements Factory<CommunicationManagerImpl> {
  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  private final Provider<DownloadFileUseCase> downloadFileUseCaseProvider;

  public CommunicationManagerImpl_Factory(
      Provider<CredentialsRepository> credentialsRepositoryProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider) {
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
    this.downloadFileUseCaseProvider = downloadFileUseCaseProvider;
  }

  @Override
  public CommunicationManagerImpl get() {
    // The arguments follow the constructor's order, credentials then use case. The two types
    // differ, so a wrong order fails to compile instead of passing the wrong object.
    return newInstance(credentialsRepositoryProvider.get(), downloadFileUseCaseProvider.get());
  }

  public static CommunicationManagerImpl_Factory create(
      Provider<CredentialsRepository> credentialsRepositoryProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider) {
    return new CommunicationManagerImpl_Factory(credentialsRepositoryProvider, downloadFileUseCaseProvider);
  }

  /**
   * Static, so code that already holds both dependencies can build the manager without any
   * providers.
   */
  public static CommunicationManagerImpl newInstance(CredentialsRepository credentialsRepository,
      DownloadFileUseCase downloadFileUseCase) {
    return new CommunicationManagerImpl(credentialsRepository, downloadFileUseCase);
  }
}
