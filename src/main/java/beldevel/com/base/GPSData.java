/*
 * Holds one GPS sample and turns it into, or reads it from, a semicolon-separated line that uses a
 * comma as its decimal separator. toCsv writes the nine fields in a fixed order and fromCsv reads
 * them back by position, so both methods must keep the same order.
 */
package beldevel.com.base;

public class GPSData {
    public long timestamp = 0;
    public double totalDuration = 0;
    public double totalDistance = 0;
    public double totalDistanceDiffed = 0;
    public double realDuration = 0;
    public double realDistance = 0;
    public double latitude = 0;
    public double longitude = 0;
    public double altitude = 0;

    public String toCsv() {
        StringBuffer sb = new StringBuffer();

        sb.append(String.valueOf(timestamp)).append(";");
        // Numbers contain commas after dot2Comma (12.5 becomes "12,5"), which is why fields are
        // split by semicolons.
        sb.append(dot2Comma(String.valueOf(totalDuration))).append(";");
        sb.append(dot2Comma(String.valueOf(totalDistance))).append(";");
        sb.append(dot2Comma(String.valueOf(totalDistanceDiffed))).append(";");
        sb.append(dot2Comma(String.valueOf(realDuration))).append(";");
        sb.append(dot2Comma(String.valueOf(realDistance))).append(";");
        sb.append(dot2Comma(String.valueOf(latitude))).append(";");
        sb.append(dot2Comma(String.valueOf(longitude))).append(";");
        sb.append(dot2Comma(String.valueOf(altitude)));
        return sb.toString();
    }

    public void fromCsv(String csv) {
        // Double.valueOf needs dots, so "12,5" is first turned back into "12.5".
        csv = comma2Dot(csv);
        // The limit of -1 keeps trailing empty fields. A line with fewer than nine items throws an
        // ArrayIndexOutOfBoundsException, and an empty item throws a NumberFormatException.
        String items[] = csv.split(";", -1);
        timestamp = Long.valueOf(items[0]);
        totalDuration = Double.valueOf(items[1]);
        totalDistance = Double.valueOf(items[2]);
        totalDistanceDiffed = Double.valueOf(items[3]);
        realDuration = Double.valueOf(items[4]);
        realDistance = Double.valueOf(items[5]);
        latitude = Double.valueOf(items[6]);
        longitude = Double.valueOf(items[7]);
        altitude = Double.valueOf(items[8]);

    }

    private String dot2Comma(String text) {
        // replaceAll takes a regex, so the dot is escaped; an unescaped dot would replace every
        // character.
        return text.replaceAll("\\.", ",");
    }

    private String comma2Dot(String text) {
        return text.replaceAll(",", ".");
    }

}
