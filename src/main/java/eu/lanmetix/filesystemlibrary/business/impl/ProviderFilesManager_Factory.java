/*
 * Builds ProviderFilesManager instances for Dagger from four injected providers: an Android
 * Context, a CoroutineDispatcher passed as ioDispatcher, an OpenFileUseCase and a
 * FileOpenersRepository. create stores the providers. get resolves all four on every call and
 * hands them to newInstance, which invokes the constructor directly.
 */
package eu.lanmetix.filesystemlibrary.business.impl;

import android.content.Context;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.business.impl.domain.FileOpenersRepository;
import eu.lanmetix.filesystemlibrary.business.impl.usecase.OpenFileUseCase;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ProviderFilesManager_Factory implements Factory<ProviderFilesManager> {
  // The fields are final and set once. They hold providers, not resolved values, so each later get
  // call sees whatever each provider returns at that time.
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private final Provider<OpenFileUseCase> openFileUseCaseProvider;

  private final Provider<FileOpenersRepository> fileOpenersRepositoryProvider;

  public ProviderFilesManager_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<OpenFileUseCase> openFileUseCaseProvider,
      Provider<FileOpenersRepository> fileOpenersRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.openFileUseCaseProvider = openFileUseCaseProvider;
    this.fileOpenersRepositoryProvider = fileOpenersRepositoryProvider;
  }

  @Override
  public ProviderFilesManager get() {
    // No result is cached, so each call yields a separate ProviderFilesManager built from freshly
    // requested dependencies.
    return newInstance(contextProvider.get(), ioDispatcherProvider.get(), openFileUseCaseProvider.get(), fileOpenersRepositoryProvider.get());
  }

  public static ProviderFilesManager_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<OpenFileUseCase> openFileUseCaseProvider,
      Provider<FileOpenersRepository> fileOpenersRepositoryProvider) {
    return new ProviderFilesManager_Factory(contextProvider, ioDispatcherProvider, openFileUseCaseProvider, fileOpenersRepositoryProvider);
  }

  // Lets callers supply resolved dependencies directly, without providers. It adds no checks of
  // its own before calling the constructor.
  public static ProviderFilesManager newInstance(Context context, CoroutineDispatcher ioDispatcher,
      OpenFileUseCase openFileUseCase, FileOpenersRepository fileOpenersRepository) {
    return new ProviderFilesManager(context, ioDispatcher, openFileUseCase, fileOpenersRepository);
  }
}
