/*
 * Fills MainApplication's two client fields from Dagger providers. On every call, injectMembers
 * asks each provider for an instance and passes it to the matching static setter. Each setter
 * assigns the field directly, so those fields must be visible to this package.
 */
package eu.lanmetix.missionplanner;

import dagger.MembersInjector;

import eu.lanmetix.filesystemlibrary.api.FileSystemClient;
import eu.lanmetix.kossolib.api.KossoLibClient;

import javax.inject.Provider;

public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  private final Provider<KossoLibClient> kossoLibClientProvider;

  private final Provider<FileSystemClient> fileSystemClientProvider;

  public MainApplication_MembersInjector(Provider<KossoLibClient> kossoLibClientProvider,
      Provider<FileSystemClient> fileSystemClientProvider) {
    this.kossoLibClientProvider = kossoLibClientProvider;
    this.fileSystemClientProvider = fileSystemClientProvider;
  }

  public static MembersInjector<MainApplication> create(
      Provider<KossoLibClient> kossoLibClientProvider,
      Provider<FileSystemClient> fileSystemClientProvider) {
    return new MainApplication_MembersInjector(kossoLibClientProvider, fileSystemClientProvider);
  }

  @Override
  public void injectMembers(MainApplication instance) {
    // The KossoLib client is fetched and set before the file-system client, so a provider that
    // throws here leaves the second field unset.
    injectKossoLibClient(instance, kossoLibClientProvider.get());
    injectFileSystemClient(instance, fileSystemClientProvider.get());
  }

  public static void injectKossoLibClient(MainApplication instance, KossoLibClient kossoLibClient) {
    instance.kossoLibClient = kossoLibClient;
  }

  public static void injectFileSystemClient(MainApplication instance,
      FileSystemClient fileSystemClient) {
    instance.fileSystemClient = fileSystemClient;
  }
}
