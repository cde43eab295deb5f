package eu.lanmetix.missionplanner.dl.api.contracts;

import android.net.Uri;

/**
 * Same column layout as FuelContract, and DriverLincApi reads it with the same live and -1 rules.
 */
public class OdometerContract {
	/**
	 * The {@link Uri} to use to access the current odometer value.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://eu.lanmetix.add.providers.DriverLincProvider/odometer");

	/**
	 * The name of the live field.
	 */
	public static final String _LIVE = "live";

	/**
	 * The name of the value field.
	 */
	public static final String _VALUE = "value";
}
