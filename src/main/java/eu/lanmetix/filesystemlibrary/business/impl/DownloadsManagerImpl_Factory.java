/*
 * Builds DownloadsManagerImpl instances for Dagger from three injected providers: a
 * DownloadAndSaveFileUseCase, a CommunicationManager and a CoroutineScope. The providers are
 * stored at construction. Each get call resolves all three and passes them to newInstance, which
 * calls the constructor. This class keeps no instance between calls, so whether dependencies are
 * shared depends on what the providers return.
 */
package eu.lanmetix.filesystemlibrary.business.impl;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.business.impl.usecase.DownloadAndSaveFileUseCase;
import eu.lanmetix.filesystemlibrary.communication.api.CommunicationManager;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DownloadsManagerImpl_Factory implements Factory<DownloadsManagerImpl> {
  private final Provider<DownloadAndSaveFileUseCase> downloadAndSaveFileUseCaseProvider;

  private final Provider<CommunicationManager> communicationManagerProvider;

  private final Provider<CoroutineScope> appScopeProvider;

  public DownloadsManagerImpl_Factory(
      Provider<DownloadAndSaveFileUseCase> downloadAndSaveFileUseCaseProvider,
      Provider<CommunicationManager> communicationManagerProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.downloadAndSaveFileUseCaseProvider = downloadAndSaveFileUseCaseProvider;
    this.communicationManagerProvider = communicationManagerProvider;
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public DownloadsManagerImpl get() {
    // Each call asks every provider again, so a new manager is returned each time. Its
    // dependencies are whatever the providers hand out at that moment.
    return newInstance(downloadAndSaveFileUseCaseProvider.get(), communicationManagerProvider.get(), appScopeProvider.get());
  }

  public static DownloadsManagerImpl_Factory create(
      Provider<DownloadAndSaveFileUseCase> downloadAndSaveFileUseCaseProvider,
      Provider<CommunicationManager> communicationManagerProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new DownloadsManagerImpl_Factory(downloadAndSaveFileUseCaseProvider, communicationManagerProvider, appScopeProvider);
  }

  // Takes already resolved dependencies, for callers that build the manager without providers. The
  // argument order matches the DownloadsManagerImpl constructor.
  public static DownloadsManagerImpl newInstance(
      DownloadAndSaveFileUseCase downloadAndSaveFileUseCase,
      CommunicationManager communicationManager, CoroutineScope appScope) {
    return new DownloadsManagerImpl(downloadAndSaveFileUseCase, communicationManager, appScope);
  }
}
