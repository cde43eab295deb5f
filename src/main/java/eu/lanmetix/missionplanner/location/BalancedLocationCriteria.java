package eu.lanmetix.missionplanner.location;

import android.location.Location;

/**
 * Picks the fresher and more accurate of two fixes. Fixes older than the configured age are
 * dropped first.
 */
public class BalancedLocationCriteria implements PreferredLocationCriteria {

    /** The accuracy difference beyond which a location is considered significantly less accurate. */
    static final int ACCURACY_THRESHOLD = 200; // in meters
    /** The time difference beyond which a location is considered significantly newer or older. */
    static final int TIME_DELTA_THRESHOLD = 1000 * 60 * 2; // two minutes

    /** The last N number of seconds that represent still valid locations */
    private long mMaxAge;

    /**
     * maxAge is in seconds. For example, 5 accepts fixes up to 5 * 1000 = 5000 ms old.
     */
    public BalancedLocationCriteria(long maxAge) {
        mMaxAge = maxAge;
    }

    @Override
    public Location getBestLocation(Location l1, Location l2) {

        // Validity is checked before comparing. A fix that fails isValid never wins, however
        // accurate it is.
        if(isValid(l1)) {
            if(isValid(l2) == false) {
                return l1;
            }
            else if(isBetterLocation(l1, l2)) {
                return l1;
            }
            else {
                return l2;
            }
        }
        else {
            if(isValid(l2) == false) {
                // Neither fix is usable, so callers must handle a null result.
                return null;
            }
            else {
                return l2;
            }
        }
    }

    boolean isValid(Location l) {
        if(l == null) {
            return false;
        }
        else {
            long dt = System.currentTimeMillis() - l.getTime();
            // A fix timestamped in the future gives a negative dt and still counts as valid.
            if(dt <= mMaxAge * 1000) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Returns true when l1 should be preferred over l2. l1 must be non-null; a null l2 always
     * yields true.
     */
    boolean isBetterLocation(Location l1, Location l2) {
        // The value returned when the current location (l2) is the better one
        final boolean CURRENT_BETTER = false;

        if (l2 == null) {
            // A new location is always better than no location
            return !CURRENT_BETTER;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = l1.getTime() - l2.getTime();
        // TIME_DELTA_THRESHOLD is 120000 ms. A gap of exactly two minutes is neither significantly
        // newer nor significantly older.
        boolean isSignificantlyNewer = timeDelta > TIME_DELTA_THRESHOLD;
        boolean isSignificantlyOlder = timeDelta < -TIME_DELTA_THRESHOLD;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return !CURRENT_BETTER;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return CURRENT_BETTER;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (l1.getAccuracy() - l2.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > ACCURACY_THRESHOLD;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(l1.getProvider(), l2.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            // Branch order matters: higher accuracy wins outright, even for an older fix inside
            // the two-minute window.
            return !CURRENT_BETTER;
        } else if (isNewer && !isLessAccurate) {
            return !CURRENT_BETTER;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return !CURRENT_BETTER;
        }

        // Ties and equal timestamps fall through here, so l2 wins them.
        return CURRENT_BETTER;
    }

    /** Checks whether two providers are the same */
    boolean isSameProvider(String provider1, String provider2) {
        // Null-safe equality; two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
