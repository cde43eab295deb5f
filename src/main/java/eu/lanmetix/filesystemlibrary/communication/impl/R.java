package eu.lanmetix.filesystemlibrary.communication.impl;

public final class R {
    private R() {
    }
}
