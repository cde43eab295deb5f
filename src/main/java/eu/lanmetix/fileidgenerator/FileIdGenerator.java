/*
 * Builds and checks string IDs made of a normalised customer name, a hyphen and a random UUID.
 * generateId normalises the name through transformCustomerName and appends a fresh UUID. The
 * one-argument validateId checks the shape of an ID, and the two-argument form also checks its
 * prefix against a given name normalised the same way. Failures are logged at SEVERE and returned
 * as null or false, not thrown.
 */
package eu.lanmetix.fileidgenerator;

import java.util.UUID;
import java.util.logging.Logger;

public class FileIdGenerator {

    /**
     * Matches the 8-4-4-4-12 hex groups that UUID.toString produces, in either letter case.
     */
    private static final String UUID_PATTERN = "[0-9a-fA-F]{8}\\-[0-9a-fA-F]{4}\\-[0-9a-fA-F]{4}\\-[0-9a-fA-F]{4}\\-[0-9a-fA-F]{12}";
    private static final Logger LOGGER = Logger.getLogger("eu.lanmetix.fileidgenerator.FileIdGenerator");

    public static String generateId(String customerName) {
        if(customerName == null || customerName.length() <= 0) {
            LOGGER.severe("ID could not be generated because customerName is null");
            return null;
        }

        UUID uuid = UUID.randomUUID();
        return transformCustomerName(customerName) + "-" + uuid;
    }

    private static String transformCustomerName(String customerName) {
        if(customerName == null) {
            LOGGER.severe("Customer name could not be transformed because it is null");
            return null;
        }

        // Example: "Acme Ltd-Co " becomes "acme ltd-co ", then "acme ltdco ", then "acme ltdco",
        // then "acme__ltdco". Hyphens are removed so that the first hyphen in a generated ID is
        // the separator that validateId splits on.
        customerName = customerName.toLowerCase();
        customerName = customerName.replaceAll("-", "");
        customerName = customerName.trim();
        customerName = customerName.replaceAll(" ", "__");

        return customerName;
    }

    public static boolean validateId(String id) {
        if(id == null || id.isEmpty() || id.contains(" ")) {
            LOGGER.severe(String.format("ID '%s' is not valid because it is null or contains spaces", id));
            return false;
        }

        int indexOfHyphen = id.indexOf("-");
        if(indexOfHyphen == -1) { //Does not contain hyphen
            LOGGER.severe(String.format("ID '%s' is not valid because it does not contain a hyphen", id));
            return false;
        }

        // Only the first hyphen splits the ID, so everything after it, including the UUID's own
        // hyphens, goes to the pattern check.
        String customerName = id.substring(0, indexOfHyphen);
        if(customerName.isEmpty() || !customerName.equals(customerName.toLowerCase())) {
            LOGGER.severe(String.format("ID '%s' is not valid because customer name ('%s') is empty or is not written in lower case",
                    id, customerName));
            return false;
        }

        String uuid = id.substring(indexOfHyphen + 1);
        if(!uuid.matches(UUID_PATTERN)) {
            LOGGER.severe(String.format("ID '%s' is NOT a valid UUID", uuid));
            return false;
        }

        return true;
    }

    public static boolean validateId(String customerName, String id) {
        if(!validateId(id)) { //General Validation
            return false;
        }

        // A null customerName yields the prefix "null-" through string concatenation.
        String customerNameTransformed = transformCustomerName(customerName);
        if(!id.startsWith(customerNameTransformed + "-")) {
            LOGGER.severe(String.format("ID '%s' is NOT valid because it does not start with transformed customer name'", id));
            return false;
        }

        return true;
    }
}
