package eu.lanmetix.filesystemlibrary.business.api;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
