/*
 * Supplies the application CoroutineScope to Dagger by delegating to
 * SharedAppModule.provideAppScope on the module instance given at construction. Callers can use
 * create to get a Factory, or call the static provideAppScope directly; both paths run the same
 * null check on the module's result.
 */
package eu.lanmetix.coreapp.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SharedAppModule_ProvideAppScopeFactory implements Factory<CoroutineScope> {
  private final SharedAppModule module;

  public SharedAppModule_ProvideAppScopeFactory(SharedAppModule module) {
    this.module = module;
  }

  @Override
  public CoroutineScope get() {
    return provideAppScope(module);
  }

  public static SharedAppModule_ProvideAppScopeFactory create(SharedAppModule module) {
    return new SharedAppModule_ProvideAppScopeFactory(module);
  }

  public static CoroutineScope provideAppScope(SharedAppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppScope());
  }
}
