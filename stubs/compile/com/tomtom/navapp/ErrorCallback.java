package com.tomtom.navapp;

/** Stand-in for TomTom's NavApp SDK (not served): told of the client's errors. */
public interface ErrorCallback {
    void onError(NavAppError error);
}
