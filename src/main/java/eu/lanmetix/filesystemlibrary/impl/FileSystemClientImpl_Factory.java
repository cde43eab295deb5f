/*
 * Builds FileSystemClientImpl from a DownloadsManager, a FilesManager, an EnvironmentState and a
 * CoroutineScope, each taken from its own provider. get() fetches all four on every call, in that
 * order, and passes them to newInstance. newInstance calls the constructor directly and keeps
 * nothing, so each get() returns a new client.
 */
package eu.lanmetix.filesystemlibrary.impl;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.business.api.DownloadsManager;
import eu.lanmetix.filesystemlibrary.business.api.EnvironmentState;
import eu.lanmetix.filesystemlibrary.business.api.FilesManager;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class FileSystemClientImpl_Factory implements Factory<FileSystemClientImpl> {
  private final Provider<DownloadsManager> downloadsManagerProvider;

  private final Provider<FilesManager> filesManagerProvider;

  private final Provider<EnvironmentState> environmentStateProvider;

  /**
   * The scope is only passed through to the client; this factory starts no coroutines in it and
   * never cancels it.
   */
  private final Provider<CoroutineScope> appScopeProvider;

  public FileSystemClientImpl_Factory(Provider<DownloadsManager> downloadsManagerProvider,
      Provider<FilesManager> filesManagerProvider,
      Provider<EnvironmentState> environmentStateProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.downloadsManagerProvider = downloadsManagerProvider;
    this.filesManagerProvider = filesManagerProvider;
    this.environmentStateProvider = environmentStateProvider;
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public FileSystemClientImpl get() {
    // The arguments must follow newInstance's parameter order. All four types differ, so a
    // reordering fails to compile instead of mixing up dependencies.
    return newInstance(downloadsManagerProvider.get(), filesManagerProvider.get(), environmentStateProvider.get(), appScopeProvider.get());
  }

  public static FileSystemClientImpl_Factory create(
      Provider<DownloadsManager> downloadsManagerProvider,
      Provider<FilesManager> filesManagerProvider,
      Provider<EnvironmentState> environmentStateProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new FileSystemClientImpl_Factory(downloadsManagerProvider, filesManagerProvider, environmentStateProvider, appScopeProvider);
  }

  /**
   * Static, so code that already holds all four dependencies can build the client without
   * providers.
   */
  public static FileSystemClientImpl newInstance(DownloadsManager downloadsManager,
      FilesManager filesManager, EnvironmentState environmentState, CoroutineScope appScope) {
    return new FileSystemClientImpl(downloadsManager, filesManager, environmentState, appScope);
  }
}
