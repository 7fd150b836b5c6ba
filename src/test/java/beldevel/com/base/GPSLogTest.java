/*
 * Checks the CSV form of GPSData and the GPSLogger and GPSLogReader pair. A row uses ';' between
 * fields and a decimal comma, and reads back to the same text. The reader drops the header and any
 * row within 10 m of the last kept row. It hands the kept rows out one by one and then keeps
 * repeating the last.
 */
package beldevel.com.base;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GPSLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GPSData data(double distance, double latitude) {
        GPSData data = new GPSData();
        data.timestamp = 1767261600000L;
        data.totalDistanceDiffed = distance;
        data.realDistance = distance;
        data.realDuration = 1500.5;
        data.latitude = latitude;
        data.longitude = -0.0077;
        return data;
    }

    @Test
    public void csvRoundTripWithDecimalCommas() {
        String csv = data(12.5, 51.48).toCsv();
        // Unset fields print as 0,0, and every number is written with a comma as the decimal
        // separator, so the row splits cleanly on ';'.
        assertEquals("1767261600000;0,0;0,0;12,5;1500,5;12,5;51,48;-0,0077;0,0", csv);
        GPSData read = new GPSData();
        read.fromCsv(csv);
        assertEquals(csv, read.toCsv());
    }

    @Test
    public void readerSkipsHeaderAndCloseRowsAndStaysOnTheLast() throws Exception {
        String fileName = folder.getRoot() + "/log.csv";
        GPSLogger logger = new GPSLogger(fileName);
        // Latitude grows with the distance, so no two rows share a position.
        for (double distance : new double[] {0, 5, 20, 30}) logger.log(data(distance, 51.48 + distance));

        GPSLogReader reader = new GPSLogReader(fileName);
        assertEquals(2, reader.size()); // 5 m after 0 and 30 m after 20 are within 10 m
        assertEquals(20, reader.get(1).realDistance, 0);
        // An index outside 0 to size minus one returns null rather than throwing.
        assertNull(reader.get(2));
        assertNull(reader.get(-1));
        // getNextOrLastOrNull steps from the first kept row. Once at the last, it keeps returning
        // that row instead of null.
        assertEquals(0, reader.getNextOrLastOrNull().realDistance, 0);
        assertEquals(20, reader.getNextOrLastOrNull().realDistance, 0);
        assertTrue(reader.isAtLast());
        assertEquals(20, reader.getNextOrLastOrNull().realDistance, 0);

        assertEquals(0, new GPSLogReader(folder.getRoot() + "/missing.csv").size());
        // A missing file gives an empty reader whose next row is null.
        assertNull(new GPSLogReader(folder.getRoot() + "/missing.csv").getNextOrLastOrNull());
    }
}
