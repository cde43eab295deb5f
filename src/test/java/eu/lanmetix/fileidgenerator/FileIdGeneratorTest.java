/*
 * Checks that an ID starts with a normalized customer name, validates only for that customer, and
 * that an empty or null name gives no ID.
 */
package eu.lanmetix.fileidgenerator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileIdGeneratorTest {

    @Test
    public void generatedIdValidatesForItsCustomerOnly() {
        String id = FileIdGenerator.generateId("ACME Trucks");

        // The expected prefix is lowercase, and the space has become two underscores.
        assertTrue(id, id.startsWith("acme__trucks-"));
        assertTrue(FileIdGenerator.validateId("ACME Trucks", id));
        assertFalse(FileIdGenerator.validateId("Other Trucks", id));
    }

    @Test
    public void emptyNameGivesNoId() {
        assertNull(FileIdGenerator.generateId(""));
        assertNull(FileIdGenerator.generateId(null));
    }
}
