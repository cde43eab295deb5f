package eu.lanmetix.missionplanner.dl.api.contracts;

import android.net.Uri;

/**
 * Rows pair a value with a live flag. Readers ignore the value when live is 0 and treat -1 as
 * absent.
 */
public class FuelContract {
	/**
	 * The {@link Uri} to use to access the current fuel value.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://eu.lanmetix.add.providers.DriverLincProvider/fuelometer");

	/**
	 * The name of the live field.
	 */
	public static final String _LIVE = "live";

	/**
	 * The name of the value field.
	 */
	public static final String _VALUE = "value";
}
