package eu.lanmetix.filesystemlibrary.business.impl;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int could_not_open_file = 0x7f100083;

    public static final int open_file_dialog_title = 0x7f1000f3;
  }

  public static final class xml {
    private xml() {}

    public static final int file_system_library_provider_paths = 0x7f130002;

    public static final int provider_paths = 0x7f130003;
  }
}
