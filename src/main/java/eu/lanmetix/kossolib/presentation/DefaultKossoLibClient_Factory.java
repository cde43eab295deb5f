/*
 * Builds DefaultKossoLibClient instances for Dagger by taking one object from each of six use-case
 * providers and passing them, in a fixed order, to the client's constructor. The factory holds
 * only the providers, so each get() call asks every provider again. Whether clients share use
 * cases is therefore decided by those providers, not here. The static create method wraps
 * providers into a factory, while newInstance skips providers and takes ready objects.
 */
package eu.lanmetix.kossolib.presentation;

import dagger.internal.Factory;

import eu.lanmetix.kossolib.domain.usecase.AreOtherAppsLoggedInUseCase;
import eu.lanmetix.kossolib.domain.usecase.GetKossoCredentialsUseCase;
import eu.lanmetix.kossolib.domain.usecase.IsCoreAppInstalledUseCase;
import eu.lanmetix.kossolib.domain.usecase.ListenToForcedLogoutsUseCase;
import eu.lanmetix.kossolib.domain.usecase.LogoutUseCase;
import eu.lanmetix.kossolib.domain.usecase.SaveKossoCredentialsUseCase;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DefaultKossoLibClient_Factory implements Factory<DefaultKossoLibClient> {
  // Each provider field is final and set once in the constructor, and the six fields map one to
  // one onto the six client constructor parameters.
  private final Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider;

  private final Provider<GetKossoCredentialsUseCase> getKossoCredentialsUseCaseProvider;

  private final Provider<SaveKossoCredentialsUseCase> saveKossoCredentialsUseCaseProvider;

  private final Provider<AreOtherAppsLoggedInUseCase> areOtherAppsLoggedInUseCaseProvider;

  private final Provider<ListenToForcedLogoutsUseCase> listenToForcedLogoutsUseCaseProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  // Stores the providers without calling them, so no use case is created until get() runs.
  public DefaultKossoLibClient_Factory(
      Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider,
      Provider<GetKossoCredentialsUseCase> getKossoCredentialsUseCaseProvider,
      Provider<SaveKossoCredentialsUseCase> saveKossoCredentialsUseCaseProvider,
      Provider<AreOtherAppsLoggedInUseCase> areOtherAppsLoggedInUseCaseProvider,
      Provider<ListenToForcedLogoutsUseCase> listenToForcedLogoutsUseCaseProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    this.isCoreAppInstalledUseCaseProvider = isCoreAppInstalledUseCaseProvider;
    this.getKossoCredentialsUseCaseProvider = getKossoCredentialsUseCaseProvider;
    this.saveKossoCredentialsUseCaseProvider = saveKossoCredentialsUseCaseProvider;
    this.areOtherAppsLoggedInUseCaseProvider = areOtherAppsLoggedInUseCaseProvider;
    this.listenToForcedLogoutsUseCaseProvider = listenToForcedLogoutsUseCaseProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
  }

  @Override
  public DefaultKossoLibClient get() {
    // Calls every provider in argument order on each invocation and then delegates to newInstance.
    // If a provider returns a shared instance, every client built here shares it too.
    return newInstance(isCoreAppInstalledUseCaseProvider.get(), getKossoCredentialsUseCaseProvider.get(), saveKossoCredentialsUseCaseProvider.get(), areOtherAppsLoggedInUseCaseProvider.get(), listenToForcedLogoutsUseCaseProvider.get(), logoutUseCaseProvider.get());
  }

  // Does the same as the constructor, offered as a static entry point that takes the same six
  // providers in the same order.
  public static DefaultKossoLibClient_Factory create(
      Provider<IsCoreAppInstalledUseCase> isCoreAppInstalledUseCaseProvider,
      Provider<GetKossoCredentialsUseCase> getKossoCredentialsUseCaseProvider,
      Provider<SaveKossoCredentialsUseCase> saveKossoCredentialsUseCaseProvider,
      Provider<AreOtherAppsLoggedInUseCase> areOtherAppsLoggedInUseCaseProvider,
      Provider<ListenToForcedLogoutsUseCase> listenToForcedLogoutsUseCaseProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    return new DefaultKossoLibClient_Factory(isCoreAppInstalledUseCaseProvider, getKossoCredentialsUseCaseProvider, saveKossoCredentialsUseCaseProvider, areOtherAppsLoggedInUseCaseProvider, listenToForcedLogoutsUseCaseProvider, logoutUseCaseProvider);
  }

  // Construction path that needs ready use-case objects. get() funnels through here, so a change
  // to the client constructor's parameter list must be mirrored here and in get().
  public static DefaultKossoLibClient newInstance(
      IsCoreAppInstalledUseCase isCoreAppInstalledUseCase,
      GetKossoCredentialsUseCase getKossoCredentialsUseCase,
      SaveKossoCredentialsUseCase saveKossoCredentialsUseCase,
      AreOtherAppsLoggedInUseCase areOtherAppsLoggedInUseCase,
      ListenToForcedLogoutsUseCase listenToForcedLogoutsUseCase, LogoutUseCase logoutUseCase) {
    return new DefaultKossoLibClient(isCoreAppInstalledUseCase, getKossoCredentialsUseCase, saveKossoCredentialsUseCase, areOtherAppsLoggedInUseCase, listenToForcedLogoutsUseCase, logoutUseCase);
  }
}
