package eu.lanmetix.filesystemlibrary.shared.core;

public final class R {
  private R() {
  }
}
