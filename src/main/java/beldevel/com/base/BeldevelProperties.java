/*
 * Keeps the app's settings as a map of string keys to string values, read from and written to a
 * text file of key=value lines in the app directory. Typed put and get helpers turn numbers into
 * decimal text and back. A getter parses on every call and falls back to its default only when the
 * key is absent. The no-argument constructor fills in defaults, while the Context constructor and
 * load replace the map with the file's contents, and store writes the current map back. Because
 * the class is Serializable, the whole object, propMap included, can travel as an Intent extra.
 */
package beldevel.com.base;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BeldevelProperties implements Serializable {

    /**
     * Appended directly to the directory string from BeldevelEnv.getAppDir, with no separator
     * added, to form the settings file path.
     */
    private static final String name = "properties.prop";

    /**
     * setDefaults and loadFromFile replace this map rather than clearing it, so anyone holding an
     * earlier reference keeps the old instance.
     */
    public Map<String, String> propMap = new HashMap<String, String>();

    public BeldevelProperties() {
        propMap = new HashMap<String, String>();
        this.setDefaults();
    }

    /**
     * Does not call setDefaults, so a missing or unreadable file leaves the map empty and each
     * getter returns its own fallback (0, 0.0 or an empty string).
     */
    public BeldevelProperties(Context context) {
        propMap = new HashMap<String, String>();
        this.loadFromFile( BeldevelEnv.getAppDir(context,null) + name);
    }

    /**
     * Drops every earlier entry, not just the keys listed here; on/off settings are stored as 1 or
     * 0.
     */
    public void setDefaults() {
        propMap = new HashMap<String, String>();

        // Parameter for program
        this.putLong("serviceJobSleepTimeMs", 1000);
        this.putLong("gpsMinDistMeter", 1);
        this.putLong("gpsMinTimeMs", 1000);
        this.putLong("minDistanceLocationIsChangedMeter", 25);
        this.putLong("useWakeLock", 1);

        this.putLong("debugMode", 0);
        this.putLong("textSize", 40);
        this.putLong("textSizeDebug", 20);

        // DataLog Parameter
        this.putLong("logGpsData", 0);
        this.putLong("sendGpsData", 0);
        this.putString("mailAddress","");

        this.putString("version", "8_2.4");
        this.putLong("autoRestart", 0);
        this.putLong("logOnlyRealDistanceChanges", 0);
    }

    /**
     * Neither the result of delete nor any exception reaches the caller.
     */
    public static void deletePropertiesFile(Context context) {
        String fileName = BeldevelEnv.getAppDir(context,null) + name;
        File file = new File(fileName);
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ignore) {

        }
    }

    public void load(Context context) {
        this.loadFromFile( BeldevelEnv.getAppDir(context,null) + name);
    }

    public void loadFromFile(String fname) {
        BufferedReader reader = null;
        try {
            // The map is replaced before reading, so earlier entries or defaults never survive a
            // load.
            propMap = new HashMap<String, String>();
            reader = new BufferedReader(new FileReader(fname));
            for (String line; (line = reader.readLine()) != null; ) {
                // Limit -1 keeps an empty trailing field, so "mailAddress=" gives the value "". A
                // line "a=b=c" gives "b", because only parts[1] is kept.
                String[] parts = line.split("=", -1);
                String key = parts[0].trim();
                // A line with no '=', including a blank line, has no parts[1], and the exception
                // goes to the catch below.
                String value = parts[1].trim();
                propMap.put(key, value);
            }
        } catch (Exception ex) {
            // Any failure discards everything read so far and leaves the map empty rather than
            // partly filled.
            propMap = new HashMap<String, String>();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (Exception exc) {
                }
        }
    }

    public void store(Context context) {
        this.storeToFile( BeldevelEnv.getAppDir(context,null) + name);
    }

    /**
     * Overwrites the file with one key=value line per non-null entry, in HashMap iteration order.
     * Returns false if opening or writing throws.
     */
    public boolean storeToFile(String fname) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(fname, false));
            for (String key : propMap.keySet()) {
                String val = propMap.get(key);
                if (val != null) {
                    writer.write(key + "=" + val + "\n");
                    writer.flush();
                }
            }
        } catch (Exception ex) {
            // The finally block still closes the writer before false is returned.
            return false;
        } finally {
            if (writer != null)
                try {
                    writer.flush();
                    writer.close();
                } catch (Exception exc) {
                }
        }
        return true;
    }

    /**
     * Writes over existing entries; autoRestart and logOnlyRealDistanceChanges are left at
     * whatever the map already held.
     */
    public void fromBeldevelParameter_1_1_0(BeldevelParameter parameter) {
        this.putLong("serviceJobSleepTimeMs", parameter.serviceJobSleepTimeMs);
        this.putLong("gpsMinDistMeter", parameter.gpsMinDistMeter);
        this.putLong("gpsMinTimeMs", parameter.gpsMinTimeMs);
        this.putLong("minDistanceLocationIsChangedMeter", parameter.minDistanceLocationIsChangedMeter);
        this.putLong("useWakeLock", parameter.useWakeLock);

        this.putLong("debugMode", parameter.debugMode);
        this.putLong("textSize", parameter.textSize);
        this.putLong("textSizeDebug", parameter.textSizeDebug);

        // DataLog
        this.putLong("logGpsData", parameter.logGpsData);
        this.putLong("sendGpsData", parameter.sendGpsData);
        this.putString("mailAddress", parameter.mailAddress);

        this.putString("version", parameter.version);
    }

    public void putString(String key, String val) {
        propMap.put(key, val);
    }

    public void putInt(String key, int val) {
        propMap.put(key, String.valueOf(val));
    }

    public void putLong(String key, long val) {
        propMap.put(key, String.valueOf(val));
    }

    public void putDouble(String key, double val) {
        propMap.put(key, String.valueOf(val));
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultVal) {
        String val = propMap.get(key);
        return val == null ? defaultVal : val;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Integer.valueOf throws NumberFormatException, uncaught here, for text that is not a whole
     * int, e.g. "1.0" written by putDouble.
     */
    public int getInt(String key, int defaultVal) {
        int returnval = defaultVal;
        String val = propMap.get(key);
        if (val != null) {
            returnval = Integer.valueOf(val);
        }
        return returnval;
    }

    public long getLong(String key) {return getLong(key, 0); }

    public long getLong(String key, long defaultVal) {
        long returnval = defaultVal;
        String val = propMap.get(key);
        if (val != null) {
            returnval = Long.valueOf(val);
        }
        return returnval;
    }

    public double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    /**
     * Double.valueOf also accepts integer text, so a value stored by putLong("x", 25) reads back
     * as 25.0.
     */
    public double getDouble(String key, double defaultVal) {
        double returnval = defaultVal;
        String val = propMap.get(key);
        if (val != null) {
            returnval = Double.valueOf(val);
        }
        return returnval;
    }

}
