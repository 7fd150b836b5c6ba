/*
 * Writes GPSData samples as rows of a CSV file, starting with a header whose columns follow
 * toCsv's order.
 */
package beldevel.com.base;

public class GPSLogger {
    private String fileName = "";

    public GPSLogger(String filename) {
        fileName = filename;
        // Any existing file is deleted, so each new logger starts the file over.
        BeldevelEnv.deleteFile(fileName);
        BeldevelEnv.appendToFile(fileName, "TimeStamp;TotalDuration[ms];TotalDistance[m];TotalDistanceCorrected[m];RealDuration[ms];RealDistanceCorrected[m];Latitude;Longitude;Altitude[m]\n");

    }

    public void log(GPSData gpsData) {
        // Each call appends exactly one line.
        String s = gpsData.toCsv() + "\n";
        BeldevelEnv.appendToFile(fileName, s);
    }


}
