package com.tomtom.navapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for TomTom's NavApp SDK (not served). The navigation app is a device's: this client
 * records each trip planned (plannedTrips) and tells the listener it was planned.
 */
public class NavAppClient {
    private static final List<Routeable> plannedTrips = Collections.synchronizedList(new ArrayList<>());

    public static List<Routeable> plannedTrips() {
        return plannedTrips;
    }

    public TripManager getTripManager() {
        return (destination, listener) -> {
            plannedTrips.add(destination);
            listener.onTripPlanResult(() -> destination, Trip.PlanResult.PLAN_OK);
        };
    }

    public Routeable makeRouteable(double latitude, double longitude) {
        return new Routeable() {
            @Override
            public double getLatitude() {
                return latitude;
            }

            @Override
            public double getLongitude() {
                return longitude;
            }

            @Override
            public String toString() {
                return latitude + "," + longitude;
            }
        };
    }

    public static class Factory {
        public static NavAppClient make(Context context, ErrorCallback errorCallback) {
            return new NavAppClient();
        }
    }
}
