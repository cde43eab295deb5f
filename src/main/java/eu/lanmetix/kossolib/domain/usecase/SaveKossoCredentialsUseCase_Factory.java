/*
 * Constructs a SaveKossoCredentialsUseCase from a Context, an IsCoreAppInstalledUseCase, a
 * KossoCredentialsSerializer and a KossoLibRepository, each reached through its own Provider. The
 * factory holds only these providers. get() resolves them in turn and hands them to newInstance,
 * so each request yields a new use case. It matches the get-credentials factory in shape, but
 * takes the serializer where that one takes the deserializer.
 */
package eu.lanmetix.kossolib.domain.usecase;

import android.content.Context;

import dagger.internal.Factory;

import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsSerializer;
import eu.lanmetix.kossolib.domain.KossoLibRepository;

import javax.inject.Provider;

public final class SaveKossoCredentialsUseCase_Factory implements Factory<SaveKossoCredentialsUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider;

  /**
   * Typed by the serializer interface from the api serialization package, so any binding of that
   * interface can be supplied; the Gson implementation has its own factory.
   */
  private final Provider<KossoCredentialsSerializer> kossoCredentialsSerializerProvider;

  private final Provider<KossoLibRepository> kossoLibRepositoryProvider;

  public SaveKossoCredentialsUseCase_Factory(Provider<Context> contextProvider,
      Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider,
      Provider<KossoCredentialsSerializer> kossoCredentialsSerializerProvider,
      Provider<KossoLibRepository> kossoLibRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.isCoreAppInstalledUseCaseProvider = isCoreAppInstalledUseCaseProvider;
    this.kossoCredentialsSerializerProvider = kossoCredentialsSerializerProvider;
    this.kossoLibRepositoryProvider = kossoLibRepositoryProvider;
  }

  @Override
  public SaveKossoCredentialsUseCase get() {
    // Resolves every provider on each call in field order, so the context, core-app check,
    // serializer and repository are all fetched before the use case exists.
    return newInstance(contextProvider.get(), isCoreAppInstalledUseCaseProvider.get(), kossoCredentialsSerializerProvider.get(), kossoLibRepositoryProvider.get());
  }

  public static SaveKossoCredentialsUseCase_Factory create(Provider<Context> contextProvider,
      Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider,
      Provider<KossoCredentialsSerializer> kossoCredentialsSerializerProvider,
      Provider<KossoLibRepository> kossoLibRepositoryProvider) {
    return new SaveKossoCredentialsUseCase_Factory(contextProvider, isCoreAppInstalledUseCaseProvider, kossoCredentialsSerializerProvider, kossoLibRepositoryProvider);
  }

  public static SaveKossoCredentialsUseCase newInstance(Context context,
      IsCoreAppInstalledUseCase isCoreAppInstalledUseCase,
      KossoCredentialsSerializer kossoCredentialsSerializer,
      KossoLibRepository kossoLibRepository) {
    return new SaveKossoCredentialsUseCase(context, isCoreAppInstalledUseCase, kossoCredentialsSerializer, kossoLibRepository);
  }
}
