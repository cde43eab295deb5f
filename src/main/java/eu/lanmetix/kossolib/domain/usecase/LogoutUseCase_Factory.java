/*
 * Wires a LogoutUseCase from five dependencies, each held as a Provider: a Context, an
 * IsCoreAppInstalledUseCase, a KossoCredentialsDeserializer, a KossoCredentialsSerializer and a
 * KossoLibRepository. Unlike the get and save factories, it needs both the deserializer and the
 * serializer. get() resolves all five providers in parameter order and passes them to newInstance,
 * which is this factory's only call to the use case constructor. No instance is kept between
 * calls.
 */
package eu.lanmetix.kossolib.domain.usecase;

import android.content.Context;

import dagger.internal.Factory;

import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsDeserializer;
import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsSerializer;
import eu.lanmetix.kossolib.domain.KossoLibRepository;

import javax.inject.Provider;

public final class LogoutUseCase_Factory implements Factory<LogoutUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider;

  /**
   * Both credential converters are required, so a missing binding for either interface stops the
   * dependency graph from being built at all, not just logout.
   */
  private final Provider<KossoCredentialsDeserializer> kossoCredentialsDeserializerProvider;

  private final Provider<KossoCredentialsSerializer> kossoCredentialsSerializerProvider;

  private final Provider<KossoLibRepository> kossoLibRepositoryProvider;

  public LogoutUseCase_Factory(Provider<Context> contextProvider,
      Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider,
      Provider<KossoCredentialsDeserializer> kossoCredentialsDeserializerProvider,
      Provider<KossoCredentialsSerializer> kossoCredentialsSerializerProvider,
      Provider<KossoLibRepository> kossoLibRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.isCoreAppInstalledUseCaseProvider = isCoreAppInstalledUseCaseProvider;
    this.kossoCredentialsDeserializerProvider = kossoCredentialsDeserializerProvider;
    this.kossoCredentialsSerializerProvider = kossoCredentialsSerializerProvider;
    this.kossoLibRepositoryProvider = kossoLibRepositoryProvider;
  }

  @Override
  public LogoutUseCase get() {
    // The providers resolve in the same order as the fields. If any of them throws, no
    // LogoutUseCase is built and the exception reaches the caller of get().
    return newInstance(contextProvider.get(), isCoreAppInstalledUseCaseProvider.get(), kossoCredentialsDeserializerProvider.get(), kossoCredentialsSerializerProvider.get(), kossoLibRepositoryProvider.get());
  }

  public static LogoutUseCase_Factory create(Provider<Context> contextProvider,
      Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider,
      Provider<KossoCredentialsDeserializer> kossoCredentialsDeserializerProvider,
      Provider<KossoCredentialsSerializer> kossoCredentialsSerializerProvider,
      Provider<KossoLibRepository> kossoLibRepositoryProvider) {
    return new LogoutUseCase_Factory(contextProvider, isCoreAppInstalledUseCaseProvider, kossoCredentialsDeserializerProvider, kossoCredentialsSerializerProvider, kossoLibRepositoryProvider);
  }

  /**
   * The five arguments must keep the constructor's order. Adding or removing a dependency means
   * changing the field, both factory parameter lists, get() and this call together.
   */
  public static LogoutUseCase newInstance(Context context,
      IsCoreAppInstalledUseCase isCoreAppInstalledUseCase,
      KossoCredentialsDeserializer kossoCredentialsDeserializer,
      KossoCredentialsSerializer kossoCredentialsSerializer,
      KossoLibRepository kossoLibRepository) {
    return new LogoutUseCase(context, isCoreAppInstalledUseCase, kossoCredentialsDeserializer, kossoCredentialsSerializer, kossoLibRepository);
  }
}
