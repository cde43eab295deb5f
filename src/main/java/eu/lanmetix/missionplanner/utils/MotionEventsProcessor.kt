/*
 * Turns a stream of location fixes into two debounced events: driving starts once speed stays
 * above the driven speed for the driven minutes, and driving stops once speed stays at or below
 * the minimum speed for the still minutes and the last step between fixes is shorter than the
 * meters-traveled distance. processLocation is the only public entry point: it stores each fix
 * through SharedPreferencesManager and routes it by the current MotionStatus to the drive or stop
 * detector. The timestamp, elapsed time and timer flags persist between calls, so fixes are
 * expected in time order on one instance.
 */
package eu.lanmetix.missionplanner.utils

import android.location.Location
import android.util.Log

import eu.lanmetix.missionplanner.model.TriggerEvents

/**
 * Thresholds are read on every fix, so assigning a new TriggerEvents changes the limits for the
 * next fix, even in the middle of an open window.
 */
class MotionEventsProcessor(var mTriggerEvents: TriggerEvents) {

    private var mMotionStatus: MotionStatus
    /**
     * Time of the fix that opened the current detection window, taken from Location.time; 0 means
     * no window is open, and then calculateElapsedTime yields 0.
     */
    private var mFirstLocationTimeStamp: Long = 0
    private var mElapsedTime: Long = 0

    /**
     * While a window is open, these flags keep later fixes from restarting it, so the first
     * timestamp stays fixed and the elapsed time keeps growing.
     */
    private var mStartDetectDrivingTimer: Boolean = false
    private var mStartDetectStoppedTimer: Boolean = false

    init {
        mMotionStatus = MotionStatus.STOPPED
    }

    enum class MotionStatus {
        DRIVING, STOPPED, DETECTING_DRIVE, DETECTING_STOP
    }

    interface MotionEventListener {
        fun onDrivingEvent()
        fun onDrivingStopEvent()
    }

    fun processLocation(location: Location?, eventListener: MotionEventListener) {
        if (location == null) {
            return
        }

        // Elapsed time is computed before either detector runs, so a fix without speed can still
        // complete an open window. The previous fix is read before this one overwrites it, so the
        // stop detector measures the distance between consecutive fixes.
        logMotionEventStatus(location)

        // calculate elapsed time between locations (in ms)
        mElapsedTime = calculateElapsedTime(location, mFirstLocationTimeStamp)

        // Retrieve previous location
        val lastKnownLocation = SharedPreferencesManager.getLastKnownLocation()

        // Save current location for future use
        SharedPreferencesManager.setLastKnownLocation(location)

        // DRIVING and DETECTING_STOP go to stop detection; STOPPED and DETECTING_DRIVE go to drive
        // detection.
        if (mMotionStatus != MotionStatus.STOPPED && mMotionStatus != MotionStatus.DETECTING_DRIVE) {
            if (!detectDrivingStopEvent(location, lastKnownLocation, eventListener)) {
                return
            }
        } else {
            if (!detectDrivingEvent(location, eventListener)) {
                return
            }
        }
    }

    private fun logMotionEventStatus(location: Location) {
        Log.v(
            TAG, "New location: lat="
                    + location.latitude
                    + ", lon=" + location.longitude + ", time="
                    + location.time / MINUTES_IN_MS + " min"
        )

        Log.d(
            TAG, "Motion Status: " + mMotionStatus.name
                    + ". Location speed: " + kotlin.math.ceil(location.speed * M_SEC_TO_KM_HOUR_FACTOR) + " km/h"
        )
    }

    /**
     * Returns false when a slow fix resets the window and true otherwise. A fix without speed
     * skips both speed checks and only lets processDetectingDrive test the elapsed time.
     */
    private fun detectDrivingEvent(
        location: Location,
        eventListener: MotionEventListener
    ): Boolean {

        if (location.hasSpeed()) {

            // Unrounded conversion, unlike the stop detector; for example, 10 m/s becomes 36.0
            // km/h.
            val speedKmH: Double = location.speed * M_SEC_TO_KM_HOUR_FACTOR

            // A speed equal to drivenSpeed counts as slow. Any slow fix returns the status to
            // STOPPED and closes the window, so the driven minutes must pass without a single slow
            // fix in between.
            if (speedKmH <= mTriggerEvents.drivenSpeed) {
                Log.v(
                    TAG, "Speed " + location.speed
                            + " < " + mTriggerEvents.drivenSpeed + " km/h (driven speed)"
                )

                if (mMotionStatus != MotionStatus.STOPPED) {
                    mMotionStatus = MotionStatus.STOPPED
                    Log.d(TAG, "Changing status to STOPPED")
                }

                // Reset last location time stamp
                mFirstLocationTimeStamp = 0

                // Reset timer
                mStartDetectDrivingTimer = false

                return false
            }

            if (!mStartDetectDrivingTimer) {
                Log.v(
                    TAG, "Speed " + location.speed
                            + " > " + mTriggerEvents.drivenSpeed + " km/h (driven speed)"
                )

                if (mMotionStatus != MotionStatus.DETECTING_DRIVE) {
                    mMotionStatus = MotionStatus.DETECTING_DRIVE
                    Log.d(
                        TAG, "Possible DRIVING EVENT detected, waiting for "
                                + mTriggerEvents.drivenMinutes + " min (driven minutes)"
                    )

                    Log.d(TAG, "Changing status to DETECTING_DRIVE")
                }

                // Set last location time stamp
                mFirstLocationTimeStamp = location.time

                // Recomputing against the stamp that was just set gives 0. Without this step, a
                // stamp left over from an earlier stop window could make the first fast fix reach
                // drivenMinutes at once.
                mElapsedTime = calculateElapsedTime(location, mFirstLocationTimeStamp)

                // Set timer
                mStartDetectDrivingTimer = true
            }
        }

        processDetectingDrive(eventListener)

        return true
    }

    private fun processDetectingDrive(eventListener: MotionEventListener) {
        if (mMotionStatus == MotionStatus.DETECTING_DRIVE) {
            // For example, with drivenMinutes 2 the limit is 120000 ms. If the window opened at
            // 1000000, a fix at 1090000 only logs, while a fix at 1120000 fires onDrivingEvent,
            // and later fixes go to the stop detector.
            if (mElapsedTime >= mTriggerEvents.drivenMinutes * MINUTES_IN_MS) {
                if (mMotionStatus != MotionStatus.DRIVING) {
                    mMotionStatus = MotionStatus.DRIVING
                    Log.v(
                        TAG, "Driving speed > "
                                + mTriggerEvents.drivenSpeed + " more than "
                                + mTriggerEvents.drivenMinutes + " min"
                    )

                    Log.d(TAG, "Firing DRIVING EVENT")
                    Log.d(TAG, "Changing status to DRIVING")

                    eventListener.onDrivingEvent()
                }

                // Reset timer
                mStartDetectDrivingTimer = false

            } else {
                Log.v(
                    TAG, "Time between locations: "
                            + mElapsedTime / MINUTES_IN_MS + " min < "
                            + mTriggerEvents.drivenMinutes + " min (driven minutes)"
                )
            }
        }
    }

    /**
     * Mirrors detectDrivingEvent, using minSpeed and stillMinutes. Returns false when a fast fix
     * puts the status back to DRIVING.
     */
    private fun detectDrivingStopEvent(
        location: Location, lastKnownLocation: Location,
        eventListener: MotionEventListener
    ): Boolean {

        if (location.hasSpeed()) {
            // Speed is rounded up to whole km/h (8.1 becomes 9) before the strict comparison, so a
            // rounded speed equal to minSpeed counts as slow.
            val currentSpeedKmh = kotlin.math.ceil(location.speed * M_SEC_TO_KM_HOUR_FACTOR)

            // A fast fix during DETECTING_STOP cancels the window and goes back to DRIVING without
            // firing anything.
            if (currentSpeedKmh > mTriggerEvents.minSpeed) {
                Log.v(
                    TAG, "Current speed > " + mTriggerEvents.minSpeed
                            + " km/h (min speed)"
                )

                if (mMotionStatus != MotionStatus.DRIVING) {
                    Log.d(TAG, "Changing status to DRIVING")
                    mMotionStatus = MotionStatus.DRIVING
                }

                // Reset last location time stamp
                mFirstLocationTimeStamp = 0

                mStartDetectStoppedTimer = false

                return false
            }

            if (!mStartDetectStoppedTimer) {
                Log.v(
                    TAG, "Current speed <= " + mTriggerEvents.minSpeed
                            + " km/h (min speed)"
                )

                if (mMotionStatus != MotionStatus.DETECTING_STOP) {
                    mMotionStatus = MotionStatus.DETECTING_STOP
                    Log.v(
                        TAG, "Possible DRIVING STOP EVENT detected, waiting "
                                + mTriggerEvents.stillMinutes + " minutes (still minutes)"
                    )

                    Log.d(TAG, "Changing status to DETECTING_STOP")
                }

                // Set last location time stamp
                mFirstLocationTimeStamp = location.time

                mElapsedTime = calculateElapsedTime(location, mFirstLocationTimeStamp)

                // Set timer
                mStartDetectStoppedTimer = true
            }
        }

        processDetectingStop(location, lastKnownLocation, eventListener)

        return true
    }

    /**
     * Once stillMinutes have passed, the status becomes STOPPED whether or not the event fires.
     * For example, with stillMinutes 5 and metersTraveled 50, a 20 m step at 300000 ms fires
     * onDrivingStopEvent, while an 80 m step, or exactly 50 m, only logs.
     */
    private fun processDetectingStop(
        location: Location, lastKnownLocation: Location,
        eventListener: MotionEventListener
    ) {
        if (mMotionStatus == MotionStatus.DETECTING_STOP) {
            if (mElapsedTime >= mTriggerEvents.stillMinutes * MINUTES_IN_MS) {
                Log.v(
                    TAG, "Driving speed <= " + mTriggerEvents.minSpeed
                            + " km/h (min speed) more than " + mTriggerEvents.stillMinutes + " min"
                )

                // calculate distance between locations
                val distanceTravelled: Float = location.distanceTo(lastKnownLocation)

                Log.v(TAG, "Distance traveled: $distanceTravelled meters")

                if (mMotionStatus != MotionStatus.STOPPED) {
                    mMotionStatus = MotionStatus.STOPPED
                    Log.d(TAG, "Changing status to STOPPED")
                }

                if (distanceTravelled < mTriggerEvents.metersTraveled) {
                    Log.v(
                        TAG, "Distance " + distanceTravelled
                                + " meters < " + mTriggerEvents.metersTraveled + " m (meters travelled)"
                    )

                    Log.d(TAG, "Firing DRIVING STOP EVENT")

                    eventListener.onDrivingStopEvent()
                } else {
                    Log.d(
                        TAG, "Distance " + distanceTravelled
                                + " meters > " + mTriggerEvents.metersTraveled + " m (meters travelled)"
                    )

                    Log.d(TAG, "Not firing DRIVING STOP EVENT")
                }

                // Reset timer
                mStartDetectStoppedTimer = false

            } else {
                Log.v(
                    TAG, "Time between locations "
                            + mElapsedTime / MINUTES_IN_MS + " min < "
                            + mTriggerEvents.stillMinutes + " min (still minutes)"
                )
            }
        }
    }

    /**
     * Returns the difference between Location.time values, for example 1120000 − 1000000 = 120000
     * ms. Returns 0 when no window is open (stamp of 0 or below).
     */
    private fun calculateElapsedTime(location: Location, lastLocationTime: Long): Long {
        return if (lastLocationTime > 0)
            location.time - lastLocationTime
        else
            0
    }

    /**
     * MINUTES_IN_MS converts the minute thresholds to milliseconds, and the factor converts
     * Location.speed from m/s to km/h.
     */
    companion object {
        const val TAG = "MotionEventsProcessor"

        const val MINUTES_IN_MS: Long = 60000 // (1000 * 60)
        const val M_SEC_TO_KM_HOUR_FACTOR: Double = 3.6
    }

}
