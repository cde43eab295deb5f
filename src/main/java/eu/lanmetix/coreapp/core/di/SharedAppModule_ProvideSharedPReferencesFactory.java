/*
 * Supplies SharedPreferences to Dagger by passing a Context, fetched from an injected Provider, to
 * SharedAppModule.provideSharedPReferences. The module and the provider are fixed at construction.
 * Each get call asks the provider for a Context again and invokes the module method again, so this
 * class caches nothing.
 */
package eu.lanmetix.coreapp.core.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SharedAppModule_ProvideSharedPReferencesFactory implements Factory<SharedPreferences> {
  private final SharedAppModule module;

  private final Provider<Context> contextProvider;

  public SharedAppModule_ProvideSharedPReferencesFactory(SharedAppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPReferences(module, contextProvider.get());
  }

  public static SharedAppModule_ProvideSharedPReferencesFactory create(SharedAppModule module,
      Provider<Context> contextProvider) {
    return new SharedAppModule_ProvideSharedPReferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideSharedPReferences(SharedAppModule instance,
      Context context) {
    // checkNotNullFromProvides throws instead of letting a null returned by the module reach the
    // object graph.
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPReferences(context));
  }
}
