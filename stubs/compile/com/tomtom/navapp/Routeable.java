package com.tomtom.navapp;

/** Stand-in for TomTom's NavApp SDK (not served): a place a trip can be planned to. */
public interface Routeable {
    double getLatitude();

    double getLongitude();
}
