/*
 * Creates GsonKossoCredentialsSerializer objects with no dependencies. Each get() returns a new
 * serializer through newInstance, and create() hands back the single factory held below.
 */
package eu.lanmetix.kossolib.domain.model.serialization;

import dagger.internal.Factory;

public final class GsonKossoCredentialsSerializer_Factory implements Factory<GsonKossoCredentialsSerializer> {
  @Override
  public GsonKossoCredentialsSerializer get() {
    return newInstance();
  }

  public static GsonKossoCredentialsSerializer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GsonKossoCredentialsSerializer newInstance() {
    return new GsonKossoCredentialsSerializer();
  }

  /**
   * Lazily built on first use; the JVM runs this initialisation once, even when several threads
   * call it.
   */
  private static final class InstanceHolder {
    private static final GsonKossoCredentialsSerializer_Factory INSTANCE = new GsonKossoCredentialsSerializer_Factory();
  }
}
