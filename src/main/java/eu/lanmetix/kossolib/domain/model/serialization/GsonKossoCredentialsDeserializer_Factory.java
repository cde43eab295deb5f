/*
 * Creates GsonKossoCredentialsDeserializer objects, which need no dependencies. get() and
 * newInstance each build a new object on every call, while create() always returns the single
 * shared factory.
 */
package eu.lanmetix.kossolib.domain.model.serialization;

import dagger.internal.Factory;

public final class GsonKossoCredentialsDeserializer_Factory implements Factory<GsonKossoCredentialsDeserializer> {
  @Override
  public GsonKossoCredentialsDeserializer get() {
    return newInstance();
  }

  public static GsonKossoCredentialsDeserializer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GsonKossoCredentialsDeserializer newInstance() {
    return new GsonKossoCredentialsDeserializer();
  }

  /**
   * Initialised only on first access through create(), and JVM class initialisation makes sure
   * exactly one factory is built even under concurrent calls.
   */
  private static final class InstanceHolder {
    private static final GsonKossoCredentialsDeserializer_Factory INSTANCE = new GsonKossoCredentialsDeserializer_Factory();
  }
}
