/*
 * Creates LocalEnvironmentState objects for Dagger, each bound to an EnvironmentRepository drawn
 * from the injected provider when get runs. create and the constructor only store the provider.
 * newInstance does the construction and also serves callers that already hold a repository.
 */
package eu.lanmetix.filesystemlibrary.business.impl.presentation;

import dagger.internal.Factory;

import eu.lanmetix.filesystemlibrary.business.impl.domain.EnvironmentRepository;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LocalEnvironmentState_Factory implements Factory<LocalEnvironmentState> {
  private final Provider<EnvironmentRepository> environmentRepositoryProvider;

  public LocalEnvironmentState_Factory(
      Provider<EnvironmentRepository> environmentRepositoryProvider) {
    this.environmentRepositoryProvider = environmentRepositoryProvider;
  }

  @Override
  public LocalEnvironmentState get() {
    // Each get call makes a new state object, even if the provider returns the same repository
    // every time.
    return newInstance(environmentRepositoryProvider.get());
  }

  public static LocalEnvironmentState_Factory create(
      Provider<EnvironmentRepository> environmentRepositoryProvider) {
    return new LocalEnvironmentState_Factory(environmentRepositoryProvider);
  }

  public static LocalEnvironmentState newInstance(EnvironmentRepository environmentRepository) {
    return new LocalEnvironmentState(environmentRepository);
  }
}
