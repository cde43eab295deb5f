/*
 * Supplies LocalCredentialsDatasource objects through Dagger's Factory interface. The class needs
 * no dependencies, so create returns one shared factory and each get builds a new data source.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.local;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LocalCredentialsDatasource_Factory implements Factory<LocalCredentialsDatasource> {
  @Override
  public LocalCredentialsDatasource get() {
    return newInstance();
  }

  public static LocalCredentialsDatasource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LocalCredentialsDatasource newInstance() {
    return new LocalCredentialsDatasource();
  }

  // The JVM initialises this holder, and with it INSTANCE, only when create first reads it.
  private static final class InstanceHolder {
    private static final LocalCredentialsDatasource_Factory INSTANCE = new LocalCredentialsDatasource_Factory();
  }
}
