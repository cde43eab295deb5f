/*
 * Assembles DownloadAndSaveFileUseCase objects for Dagger from two providers, one for FilesManager
 * and one for CommunicationManager. get resolves both and passes them to newInstance in
 * constructor order, with the files manager first. create is the static entry point that wraps the
 * two providers in a new factory.
 */
package eu.lanmetix.filesystemlibrary.business.impl.usecase;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.business.api.FilesManager;
import eu.lanmetix.filesystemlibrary.communication.api.CommunicationManager;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DownloadAndSaveFileUseCase_Factory implements Factory<DownloadAndSaveFileUseCase> {
  private final Provider<FilesManager> filesManagerProvider;

  private final Provider<CommunicationManager> communicationManagerProvider;

  public DownloadAndSaveFileUseCase_Factory(Provider<FilesManager> filesManagerProvider,
      Provider<CommunicationManager> communicationManagerProvider) {
    this.filesManagerProvider = filesManagerProvider;
    this.communicationManagerProvider = communicationManagerProvider;
  }

  @Override
  public DownloadAndSaveFileUseCase get() {
    // Both providers are queried on each call, the files manager first, because Java evaluates
    // arguments left to right. If a provider throws, the use case is never constructed.
    return newInstance(filesManagerProvider.get(), communicationManagerProvider.get());
  }

  public static DownloadAndSaveFileUseCase_Factory create(
      Provider<FilesManager> filesManagerProvider,
      Provider<CommunicationManager> communicationManagerProvider) {
    return new DownloadAndSaveFileUseCase_Factory(filesManagerProvider, communicationManagerProvider);
  }

  public static DownloadAndSaveFileUseCase newInstance(FilesManager filesManager,
      CommunicationManager communicationManager) {
    return new DownloadAndSaveFileUseCase(filesManager, communicationManager);
  }
}
