/*
 * Creates a ListenToForcedLogoutsUseCase from a Context provider. Nothing is cached, so every
 * get() asks the provider again and returns a new use case.
 */
package eu.lanmetix.kossolib.domain.usecase;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ListenToForcedLogoutsUseCase_Factory implements Factory<ListenToForcedLogoutsUseCase> {
  private final Provider<Context> contextProvider;

  public ListenToForcedLogoutsUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ListenToForcedLogoutsUseCase get() {
    return newInstance(contextProvider.get());
  }

  /**
   * A static alternative to the constructor; unlike the dependency-free factories, it returns a
   * new factory on each call rather than a shared holder instance.
   */
  public static ListenToForcedLogoutsUseCase_Factory create(Provider<Context> contextProvider) {
    return new ListenToForcedLogoutsUseCase_Factory(contextProvider);
  }

  public static ListenToForcedLogoutsUseCase newInstance(Context context) {
    return new ListenToForcedLogoutsUseCase(context);
  }
}
