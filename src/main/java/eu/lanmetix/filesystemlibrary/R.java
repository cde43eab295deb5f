package eu.lanmetix.filesystemlibrary;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
