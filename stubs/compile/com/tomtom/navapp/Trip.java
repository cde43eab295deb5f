package com.tomtom.navapp;

/** Stand-in for TomTom's NavApp SDK (not served): a planned trip. */
public interface Trip {
    Routeable getDestination();

    enum PlanResult { PLAN_OK, PLAN_FAILED }

    interface PlanListener {
        void onTripPlanResult(Trip plannedTrip, PlanResult planResult);
    }
}
