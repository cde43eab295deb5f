/*
 * Supplies a CoroutineScope for dependency injection by delegating to the module's
 * provideAppScope. The factory holds no state, so get() and the static provideAppScope() follow
 * the same path.
 */
package eu.lanmetix.filesystemlibrary.shared.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_ProvideAppScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideAppScope();
  }

  public static CoroutinesModule_ProvideAppScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideAppScope() {
    // Fails with a NullPointerException at provision time if the module returns null, instead of
    // handing null to the object being injected.
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.INSTANCE.provideAppScope());
  }

  private static final class InstanceHolder {
    private static final CoroutinesModule_ProvideAppScopeFactory INSTANCE = new CoroutinesModule_ProvideAppScopeFactory();
  }
}
