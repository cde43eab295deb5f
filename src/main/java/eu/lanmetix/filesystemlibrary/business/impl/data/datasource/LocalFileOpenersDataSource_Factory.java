/*
 * Supplies LocalFileOpenersDataSource objects through Dagger's Factory interface. The type takes
 * no dependencies, so create hands back one shared factory, and get builds a new object on every
 * call.
 */
package eu.lanmetix.filesystemlibrary.business.impl.data.datasource;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LocalFileOpenersDataSource_Factory implements Factory<LocalFileOpenersDataSource> {
  @Override
  public LocalFileOpenersDataSource get() {
    return newInstance();
  }

  public static LocalFileOpenersDataSource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LocalFileOpenersDataSource newInstance() {
    return new LocalFileOpenersDataSource();
  }

  // The nested holder delays building the shared factory until create first reads INSTANCE.
  private static final class InstanceHolder {
    private static final LocalFileOpenersDataSource_Factory INSTANCE = new LocalFileOpenersDataSource_Factory();
  }
}
