/*
 * Loads GPS samples from a CSV log file into a list and walks them with a cursor. Header lines
 * starting with "TimeStamp", empty lines and lines GPSData cannot parse are skipped. A sample is
 * kept only when its totalDistanceDiffed moves more than 10 away from the last kept sample. Any
 * open or read failure leaves an empty list. The cursor starts before the first entry and rewind
 * resets it there.
 */
package beldevel.com.base;


import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class GPSLogReader {
    private List<GPSData> gpsDataList = new ArrayList<>();
    private String fileName = null;
    /**
     * -1 means no entry has been returned yet.
     */
    private int currentIndex = -1;

    public GPSLogReader() {

    }

    public GPSLogReader(String filename) {
        this.fileName = filename;
        makeGPSDataList();
    }

    public void setGPSDataList(List<GPSData> gpsDataList) {
        currentIndex = -1;
        this.gpsDataList = new ArrayList<>();
        // Copies the given entries into a fresh list without thinning them and resets the cursor.
        this.gpsDataList.addAll(gpsDataList);
    }

    protected void makeGPSDataList() {
        currentIndex = -1;
        if (!BeldevelEnv.fileExists(fileName)) {
            this.gpsDataList = new ArrayList<>();
            return;
        }
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(fileName);
            br = new BufferedReader(fr);
            String line = null;
            try {
                while ((line = br.readLine()) != null) {
                    if (line.isEmpty() || line.startsWith("TimeStamp"))
                        continue;
                    GPSData gpsData = new GPSData();
                    try {
                        gpsData.fromCsv(line);
                    } catch (Exception e) {
                        continue; //Skip a malformed line, e.g. cut off when the app was killed
                    }
                    // Compared against the last kept entry, not the previous line: with last kept
                    // 100, a sample at 108 is dropped and one at 115 is kept.
                    if (gpsDataList.isEmpty() || Math.abs((gpsData.totalDistanceDiffed - gpsDataList.get(gpsDataList.size() - 1).totalDistanceDiffed)) > 10)
                        gpsDataList.add(gpsData); //Skip entries that barely differ from the previous one
                }
            } catch (Exception e) {
                // A read error midway discards everything parsed so far.
                this.gpsDataList = new ArrayList<>();
            }
        } catch (Exception ee) {
            this.gpsDataList = new ArrayList<>();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    //void
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception ex) {
                    //void
                }
            }
        }
    }

    public GPSData getNextOrLastOrNull() {
        if (gpsDataList.isEmpty())
            return null;

        // With two entries, successive calls return entry 0, entry 1, then entry 1 again.
        if (currentIndex + 1 < gpsDataList.size()) //Dont increase when size is already reached
            ++currentIndex;
        return gpsDataList.get(currentIndex);
    }

    public GPSData get(int index) {
        // Bounds-checked lookup that leaves the cursor unchanged.
        if (index < 0 || index >= size())
            return null;
        return gpsDataList.get(index);
    }

    public boolean isAtLast() {
        // True for an empty list and after the last entry has been returned.
        return (currentIndex + 1) >= gpsDataList.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void rewind() {
        currentIndex = -1;
    }

    public int size() {
        return gpsDataList.size();
    }
}
