/*
 * Static helpers for app storage paths, Java object serialization of a BeldevelParameter to and
 * from a file, appending text to a file, compact timestamp strings, and file checks.
 * getBeldevelEnvParameterFullName joins the directory from getAppDir with the fixed file name. The
 * append and serialization methods catch every exception and report failure as false or null
 * instead of throwing.
 */
package beldevel.com.base;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BeldevelEnv {
    public static String getBeldevelEnvParameterFilename() {
        return "BeldevelParameter.ser";
    }

    public static String getBeldevelEnvParameterFullName(Context context) {
        return BeldevelEnv.getAppDir(context, "settings") + BeldevelEnv.getBeldevelEnvParameterFilename();
    }


    public static String getExternalStorageDirectory(Context context) {  // a.k.a. mounted sd

        // The context is only checked for null here; the path itself comes from Environment, and a
        // trailing separator is added so callers can concatenate file names directly.
        if(context == null) return null;

        String result = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(!result.endsWith("/") && !result.endsWith("\\"))  result = result + "/";
        return result;

    }



    public static String getAppDir(Context context, String subDir) {
        if(context == null) return null;
        if(subDir == null) subDir = "settings";

        // getDir creates the private directory if it does not exist yet, so the returned path can
        // be used for writing straight away.
        String result = context.getApplicationContext().getDir(subDir, Context.MODE_PRIVATE).getAbsolutePath();
        if(!result.endsWith("/") && !result.endsWith("\\"))  result = result + "/";
        return result;
    }












    public static boolean appendToFile(String fn, String data) {
        boolean rv = true;
        BufferedWriter bw = null;
        try {
            // The true flag opens the file in append mode and creates it if it is missing.
            bw = new BufferedWriter(new FileWriter(fn, true));
            bw.write(data);

            bw.flush();
            bw.close();

        } catch(Exception e) {
            // Any failure in opening, writing or flushing gives false, although part of the data
            // may already be in the file.
            rv = false;
            if(bw != null) {
                try {
                    bw.close();
                } catch(Exception e1) {
                }
            }
        }

        return rv;
    }




    // save param to file
    public static boolean beldevelEnvParameterToFile(String fn, BeldevelParameter param) {
        boolean rv = true;
        // A new FileOutputStream replaces any earlier file content, and try-with-resources closes
        // both streams even when writeObject throws.
        try(FileOutputStream fileOut = new FileOutputStream(fn);
            ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(param);


        } catch(Exception e) {
            rv = false;
        }



        return rv;
    }


    public static BeldevelParameter beldevelEnvParameterFromFile(String fn) {
        BeldevelParameter param = null;
        try(FileInputStream fileIn = new FileInputStream(fn);
            ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // A missing file, unreadable content or an object of another type (ClassCastException)
            // all end in the catch below, so callers only ever see null on failure.
            param = (BeldevelParameter) in.readObject();
        } catch(Exception e) {
            param = null;
        }
        return param;
    }

    public static String getFormattedDateTimeString(Long timeInMs) {
        long tn = 0;
        // A null argument means the current time.
        if(timeInMs != null) tn = timeInMs.longValue();
        else tn = System.currentTimeMillis();

        // A default GregorianCalendar uses the device time zone, so the same millisecond value can
        // format differently on other devices.
        Calendar currentDate = new GregorianCalendar();
        currentDate.setTimeInMillis(tn);

        int year = currentDate.get(Calendar.YEAR);
        int  month = currentDate.get(Calendar.MONTH) + 1; // Note: zero based!
        int  day = currentDate.get(Calendar.DAY_OF_MONTH);
        int  hour = currentDate.get(Calendar.HOUR_OF_DAY);
        int  minute = currentDate.get(Calendar.MINUTE);
        int  second= currentDate.get(Calendar.SECOND);

        // Builds yyyyMMdd_HHmmss with each part after the year padded to two digits; for example
        // month 3 becomes "03" and hour 7 becomes "07".
        return String.valueOf(year) + ((month >= 10) ? String.valueOf(month) : "0"+String.valueOf(month)) + ((day >= 10) ? String.valueOf(day) : "0"+String.valueOf(day)) + "_"
                + ((hour >= 10) ? String.valueOf(hour) : "0"+String.valueOf(hour)) + ((minute >= 10) ? String.valueOf(minute) : "0"+String.valueOf(minute)) + ((second >= 10) ? String.valueOf(second) : "0"+String.valueOf(second));


    }



    public static boolean fileExists(String fn) {
        File f = new File(fn);
        return f.exists();
    }

    public static boolean deleteFile(String fn) {
        File f = new File(fn);
        // A file that is already absent counts as a successful delete.
        if(!f.exists()) return true;

        return f.delete();
    }

}
