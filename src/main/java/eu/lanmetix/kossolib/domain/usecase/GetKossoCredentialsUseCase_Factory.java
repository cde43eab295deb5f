/*
 * Assembles a GetKossoCredentialsUseCase from four dependencies: a Context, an
 * IsCoreAppInstalledUseCase, a KossoCredentialsDeserializer and a KossoLibRepository. The factory
 * stores one Provider per dependency and resolves them only inside get(), so nothing is fetched
 * until a use case is actually requested. The constructor and create() are interchangeable ways to
 * build the factory. newInstance is the single construction step that get() funnels into, and it
 * can also be called directly with ready-made dependencies.
 */
package eu.lanmetix.kossolib.domain.usecase;

import android.content.Context;

import dagger.internal.Factory;

import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsDeserializer;
import eu.lanmetix.kossolib.domain.KossoLibRepository;

import javax.inject.Provider;

public final class GetKossoCredentialsUseCase_Factory implements Factory<GetKossoCredentialsUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider;

  private final Provider<KossoCredentialsDeserializer> kossoCredentialsDeserializerProvider;

  private final Provider<KossoLibRepository> kossoLibRepositoryProvider;

  public GetKossoCredentialsUseCase_Factory(Provider<Context> contextProvider,
      Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider,
      Provider<KossoCredentialsDeserializer> kossoCredentialsDeserializerProvider,
      Provider<KossoLibRepository> kossoLibRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.isCoreAppInstalledUseCaseProvider = isCoreAppInstalledUseCaseProvider;
    this.kossoCredentialsDeserializerProvider = kossoCredentialsDeserializerProvider;
    this.kossoLibRepositoryProvider = kossoLibRepositoryProvider;
  }

  @Override
  public GetKossoCredentialsUseCase get() {
    // The providers are resolved left to right, in constructor-parameter order, on every call. Two
    // get() calls therefore yield two distinct use cases, and an exception from any provider
    // propagates before the use case is constructed.
    return newInstance(contextProvider.get(), isCoreAppInstalledUseCaseProvider.get(), kossoCredentialsDeserializerProvider.get(), kossoLibRepositoryProvider.get());
  }

  public static GetKossoCredentialsUseCase_Factory create(Provider<Context> contextProvider,
      Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider,
      Provider<KossoCredentialsDeserializer> kossoCredentialsDeserializerProvider,
      Provider<KossoLibRepository> kossoLibRepositoryProvider) {
    return new GetKossoCredentialsUseCase_Factory(contextProvider, isCoreAppInstalledUseCaseProvider, kossoCredentialsDeserializerProvider, kossoLibRepositoryProvider);
  }

  /**
   * The argument order mirrors the use case constructor. Adding a dependency there needs a
   * matching field, constructor parameter, create() parameter and argument here.
   */
  public static GetKossoCredentialsUseCase newInstance(Context context,
      IsCoreAppInstalledUseCase isCoreAppInstalledUseCase,
      KossoCredentialsDeserializer kossoCredentialsDeserializer,
      KossoLibRepository kossoLibRepository) {
    return new GetKossoCredentialsUseCase(context, isCoreAppInstalledUseCase, kossoCredentialsDeserializer, kossoLibRepository);
  }
}
