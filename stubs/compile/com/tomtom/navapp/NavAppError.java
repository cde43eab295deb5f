package com.tomtom.navapp;

import android.util.Log;

/** Stand-in for TomTom's NavApp SDK (not served): an error of the navigation app. */
public class NavAppError {
    private final Throwable cause;

    public NavAppError(Throwable cause) {
        this.cause = cause;
    }

    public String getErrorMessage() {
        return cause.getMessage();
    }

    public String getStackTraceString() {
        return Log.getStackTraceString(cause);
    }
}
