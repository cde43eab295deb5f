/*
 * Builds OpenFileUseCase objects for Dagger, pairing an Android Context with a
 * FileOpenersRepository. Both come from providers stored by the constructor. get resolves them,
 * and newInstance calls the use case constructor with the context first.
 */
package eu.lanmetix.filesystemlibrary.business.impl.usecase;

import android.content.Context;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.business.impl.domain.FileOpenersRepository;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class OpenFileUseCase_Factory implements Factory<OpenFileUseCase> {
  // A provider is kept instead of a Context, so the factory itself holds no Context until get
  // runs.
  private final Provider<Context> contextProvider;

  private final Provider<FileOpenersRepository> fileOpenersRepositoryProvider;

  public OpenFileUseCase_Factory(Provider<Context> contextProvider,
      Provider<FileOpenersRepository> fileOpenersRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.fileOpenersRepositoryProvider = fileOpenersRepositoryProvider;
  }

  @Override
  public OpenFileUseCase get() {
    // The context is resolved before the repository because arguments are evaluated left to right,
    // and every call yields a new use case.
    return newInstance(contextProvider.get(), fileOpenersRepositoryProvider.get());
  }

  public static OpenFileUseCase_Factory create(Provider<Context> contextProvider,
      Provider<FileOpenersRepository> fileOpenersRepositoryProvider) {
    return new OpenFileUseCase_Factory(contextProvider, fileOpenersRepositoryProvider);
  }

  public static OpenFileUseCase newInstance(Context context,
      FileOpenersRepository fileOpenersRepository) {
    return new OpenFileUseCase(context, fileOpenersRepository);
  }
}
