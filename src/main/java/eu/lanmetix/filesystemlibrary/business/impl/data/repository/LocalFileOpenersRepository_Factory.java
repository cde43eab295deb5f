/*
 * Builds LocalFileOpenersRepository objects for Dagger, wiring in a FileOpenersDataSource taken
 * from a provider. create and the constructor only store that provider. get pulls one data source
 * per call and passes it to newInstance, which callers can also use directly with a ready data
 * source.
 */
package eu.lanmetix.filesystemlibrary.business.impl.data.repository;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.business.impl.data.datasource.FileOpenersDataSource;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LocalFileOpenersRepository_Factory implements Factory<LocalFileOpenersRepository> {
  // The provider is held instead of a resolved data source, so each get call asks it anew. Whether
  // that yields a shared or a fresh object depends on the provider's binding.
  private final Provider<FileOpenersDataSource> fileOpenersDataSourceProvider;

  public LocalFileOpenersRepository_Factory(
      Provider<FileOpenersDataSource> fileOpenersDataSourceProvider) {
    this.fileOpenersDataSourceProvider = fileOpenersDataSourceProvider;
  }

  @Override
  public LocalFileOpenersRepository get() {
    return newInstance(fileOpenersDataSourceProvider.get());
  }

  public static LocalFileOpenersRepository_Factory create(
      Provider<FileOpenersDataSource> fileOpenersDataSourceProvider) {
    return new LocalFileOpenersRepository_Factory(fileOpenersDataSourceProvider);
  }

  public static LocalFileOpenersRepository newInstance(
      FileOpenersDataSource fileOpenersDataSource) {
    return new LocalFileOpenersRepository(fileOpenersDataSource);
  }
}
