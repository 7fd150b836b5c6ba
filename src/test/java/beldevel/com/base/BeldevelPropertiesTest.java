/*
 * Checks that a BeldevelProperties written with storeToFile and read back with loadFromFile holds
 * an equal map, that a key never put comes back with the class's default, and that loading a file
 * that does not exist leaves the map empty.
 */
package beldevel.com.base;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BeldevelPropertiesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storeAndLoadRoundTripAndMissingFileReadsEmpty() {
        BeldevelProperties props = new BeldevelProperties();
        props.putDouble("factor", 1.5);
        props.putString("mailAddress", "runner@example.com");
        String fileName = folder.getRoot() + "/properties.prop";
        assertTrue(props.storeToFile(fileName));

        BeldevelProperties read = new BeldevelProperties();
        read.loadFromFile(fileName);
        assertEquals(props.propMap, read.propMap);
        assertEquals(1.5, read.getDouble("factor"), 0);
        // minDistanceLocationIsChangedMeter was never stored, so the 25 comes from the class's own
        // default for that key.
        assertEquals(25, read.getLong("minDistanceLocationIsChangedMeter"));

        // Loading the missing file empties the map that the first load filled, and the
        // two-argument getLong then falls back to the given 7.
        read.loadFromFile(folder.getRoot() + "/missing.prop");
        assertTrue(read.propMap.isEmpty());
        assertEquals(7, read.getLong("textSize", 7));
    }
}
