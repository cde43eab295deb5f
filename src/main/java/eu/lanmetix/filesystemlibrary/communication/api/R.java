package eu.lanmetix.filesystemlibrary.communication.api;

public final class R {
    private R() {
    }
}
