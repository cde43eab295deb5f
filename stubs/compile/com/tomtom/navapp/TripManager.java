package com.tomtom.navapp;

/** Stand-in for TomTom's NavApp SDK (not served): plans trips in the navigation app. */
public interface TripManager {
    void planTrip(Routeable destination, Trip.PlanListener listener);
}
