/*
 * Builds DownloadFileUseCase objects around a CommunicationRepository taken from a provider. get()
 * fetches the repository on every call and passes it to newInstance, which calls the constructor
 * directly, so each get() returns a new use case.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.domain.usecase;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.communication.impl.domain.CommunicationRepository;

import javax.inject.Provider;

public final class DownloadFileUseCase_Factory implements Factory<DownloadFileUseCase> {
  private final Provider<CommunicationRepository> communicationRepositoryProvider;

  public DownloadFileUseCase_Factory(
      Provider<CommunicationRepository> communicationRepositoryProvider) {
    this.communicationRepositoryProvider = communicationRepositoryProvider;
  }

  @Override
  public DownloadFileUseCase get() {
    return newInstance(communicationRepositoryProvider.get());
  }

  public static DownloadFileUseCase_Factory create(
      Provider<CommunicationRepository> communicationRepositoryProvider) {
    return new DownloadFileUseCase_Factory(communicationRepositoryProvider);
  }

  /**
   * Static, so code that already holds a repository can build the use case without going through a
   * provider.
   */
  public static DownloadFileUseCase newInstance(
    CommunicationRepository communicationRepository) {
    return new DownloadFileUseCase(communicationRepository);
  }
}
