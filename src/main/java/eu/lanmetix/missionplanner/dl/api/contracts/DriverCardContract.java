package eu.lanmetix.missionplanner.dl.api.contracts;

import android.net.Uri;

/**
 * All DriverLinc URIs share the authority eu.lanmetix.add.providers.DriverLincProvider. This path
 * returns one column per card slot.
 */
public class DriverCardContract {
	/**
	 * The {@link Uri} to use to access the current driver card.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://eu.lanmetix.add.providers.DriverLincProvider/drivercards");

    /**
     * The name of the card 1 value field.
     */
    public static final String _VALUE_CARD_1 = "card_1_value";

    /**
     * The name of the card 2 value field.
     */
    public static final String _VALUE_CARD_2 = "card_2_value";
}
