/*
 * Shows the app settings as labelled edit fields, reading a BeldevelProperties from the starting
 * intent and returning the edited copy as the activity result. init fills rows 0 to 11 with
 * setting values, row 12 with a read-only restart note and row 13 with read-only help text. exit
 * reads rows 0 to 11 back by the same positions, converts the numbers and puts the updated props
 * into the result intent. exit runs on stop, on destroy and on back press, and does nothing once
 * onDestroy has cleared container. Row order in init and in exit must stay identical, because
 * values are matched by index, not by key.
 */
package beldevel.com.base;

import android.content.Intent;
import android.os.Bundle;

public class BeldevelSettingsActivity extends GlobalEditFieldActivity {

    /**
     * Starts as defaults and is replaced by the caller's copy when the intent has extras; exit
     * writes the edited values into it.
     */
    private BeldevelProperties props = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        props = new BeldevelProperties();
        // Any extras bundle replaces the defaults with its "props" entry, so a caller that sends
        // extras has to include props for init to read from.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            props = (BeldevelProperties) b.getSerializable("props");
        }
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // onStop can run more than once; each exit re-reads the fields and replaces the result, so
        // the latest edits win.
        exit();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        exit();
        // Cleared only after exit has read the fields, so any later exit call returns without
        // touching props or the result.
        container = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // exit comes before finish because the result passed to setResult is what finish delivers
        // to the caller.
        exit();
        this.finish();
    }

    private Worker worker;

    private void init() {

        container = new EditFieldsContainer(this, 14, 20);
        // i is the row index. Each block below advances it by one, and exit reads rows in exactly
        // this order.
        int i = 0;
        container.setLabelData(i, "GPS minimum distance in meters for updates [1]* (Click Text labels for help)");
        container.setLabelHint(i, "Minimum distance difference between two locations in meters to trigger GPS update (1m is a good choice)");
        // Numbers are shown as decimal text, and a key absent from props shows as 0.
        container.setFieldData(i, String.valueOf(props.getLong("gpsMinDistMeter")));
        i++;

        container.setLabelData(i, "GPS minimum time in milliseconds for updates [1000]*");
        container.setLabelHint(i, "Minimum time delay in milliseconds to trigger GPS update (1000ms is a good choice)");
        container.setFieldData(i, String.valueOf(props.getLong("gpsMinTimeMs")));
        i++;

        container.setLabelData(i, "GPS required location change in meters for triggering [25]*");
        container.setLabelHint(i, "Minimum GPS location difference between two locations in meters to accept as new location (25m is a good choice)");
        container.setFieldData(i, String.valueOf(props.getLong("minDistanceLocationIsChangedMeter")));
        i++;

        container.setLabelData(i, "Auto reset time and distance to 0 after first time motion detection [0]*");
        container.setLabelHint(i, "Automatically set training start time and distance to 0 after initial motion was detected");
        container.setFieldData(i, String.valueOf(props.getLong("autoRestart")));
        i++;

        container.setLabelData(i, "Use WakeLock to prevent device from sleep [1]*");
        container.setLabelHint(i, "Prevent device from falling to deep sleep mode (value 1 is recommended)");
        container.setFieldData(i, String.valueOf(props.getLong("useWakeLock")));
        i++;

        container.setLabelData(i, "Log GPS Data*");
        container.setLabelHint(i, "Log the raw GPS data to file");
        container.setFieldData(i, String.valueOf(props.getLong("logGpsData")));
        i++;

        container.setLabelData(i, "Log GPS Data only if new location is detected*");
        container.setLabelHint(i, "Only log GPS Data if a new location was detected (see GPS required location change)");
        // The explicit 0 matches the one-argument getLong, so a props map lacking this key also
        // shows 0.
        container.setFieldData(i, String.valueOf(props.getLong("logOnlyRealDistanceChanges",0)));
        i++;

        container.setLabelData(i, "Ask for sending GPS Data after Stop");
        container.setLabelHint(i, "Ask for sending eMail after training session is stopped");
        container.setFieldData(i, String.valueOf(props.getLong("sendGpsData")));
        i++;

        container.setLabelData(i, "eMail recipient");
        container.setLabelHint(i, "Set the email recipient to send logged GPS data to");
        // getString gives "" for a missing key, so the field starts empty rather than showing
        // "null".
        container.setFieldData(i, String.valueOf(props.getString("mailAddress")));
        i++;

        container.setLabelData(i, "Text size [40]");
        container.setLabelHint(i, "Text size when displaying main infos (depends on device resolution)");
        container.setFieldData(i, String.valueOf(props.getLong("textSize")));
        i++;

        container.setLabelData(i, "Text size Debug [20]");
        container.setLabelHint(i, "Text size when displaying debug infos (depends on device resolution)");
        container.setFieldData(i, String.valueOf(props.getLong("textSizeDebug")));
        i++;

        container.setLabelData(i, "Debug Infos [0]");
        container.setLabelHint(i, "Showing debug infos if set to 1");
        container.setFieldData(i, String.valueOf(props.getLong("debugMode")));
        i++;

        // Row 12 is a note, not a setting; it is made read-only and exit never reads it.
        container.setLabelData(i, "");
        container.setLabelHint(i, "");
        container.setFieldData(i, "* marked changes need complete App restart!!!");
        container.makeReadOnly(i);
        i++;

        // Row 13 holds the help text built below; like row 12 it is read-only and never read back.
        container.setLabelData(i, "");
        container.setLabelHint(i, "");

        String info = "";
        info += "\n";
        info += "Field Description:\n";

        info += "GPS minimum distance in meters for updates:\n";
        info += "Location is protocolized if it differs for more than distance in meters from last protocolized Location\n\n";

        info += "GPS minimum time in milliseconds for updates:\n";
        info += "The earliest time to protocolize the next Location is minimum time in milliseconds after the current Location protocol. Mostly this and the above parameter are directly affecting battery consumption.\n\n";

        info += "GPS required location change in meters for triggering:\n";
        info += "Two successive Locations are assumed to be different if their distance is greater or equal to required location change in meters. This parameter is necessary because the accuracy of the GPS Location detection may vary within a not null limit for one Location. (The unfiltered distance is shown as part of the debug mode)\n\n";

        info += "Auto reset time and distance to 0 after first time motion detection:\n";
        info += "If setting this parameter to 1 the elapsed time and distance is resetted to 0 after beginning of motion was detected. (The training START is synchronized with the BEGINNING of motion)\n\n";

        info += "Use WakeLock to prevent device from sleep:\n";
        info += "Enabling Wake Lock is needed on devices / Android Versions where the device goes to deep sleep mode although GPS Update Notification is set! You can check this in debug mode: Job Time in seconds must nearly match the number of job calls for a long time e.g more than one hour! Remember: Setting this parameter to 0 is not a good idea to reduce battery consumption because GPS Location Updates are strongly recommended for distance measurement! Set this parameter to 1!\n\n";

        info += "\n";
        info += "App usage:\n";
        info += "After starting the app, distance measurement is automatically started after detecting the first GPS Location. You can reset the start time and distance to 0 by explicitelly pressing the Start Button once. Pressing the Pause Button pauses or unpauses the time and distance measurement. Pressing the Stop Button stops the current measurement cycle. If GPS Logging and eMail is configured, you can then send the logged data via eMail. Remember: After starting the app you can directly set the screen off or bring the app into the background. Distance measurement continues in the background via a service. Bringing the app again to the foreground shows the actual progress. You must explicitelly finish the app / removing it from memory to stop the GPS measurement service!\n";

        container.setFieldData(i, info);
        container.makeReadOnly(i);
        i++;

        // Pushes the data set above into the visible fields; exit reverses this with fieldsToData
        // before reading.
        container.dataToFields();
    }

    /**
     * Any text Double.valueOf rejects, including an empty field or null, gives 0: "abc" gives 0
     * while "2.5" gives 2.5.
     */
    private double doubleOder0(String field) {
        double value = 0;
        try {
            value = Double.valueOf(field);
        } catch (Exception ex) {
            value = 0;
        }
        return value;
    }

    private int intOder0(String field) {
        // Parses as double, then the cast truncates toward zero and clamps to the int range:
        // "25.9" gives 25, "-1.5" gives -1, "1e12" gives 2147483647.
        return (int) doubleOder0(field);
    }

    /**
     * Synchronized on the activity, so overlapping calls cannot interleave their writes to props
     * and the result.
     */
    private synchronized void exit() {
        if (container != null) {
            // Copies the visible text into the container's data first, so getFieldData returns
            // what the user typed.
            container.fieldsToData();

            int i = 0;
            // Every numeric row goes through intOder0, so bad input is stored as 0 instead of
            // throwing, and fractions are dropped.
            props.putLong("gpsMinDistMeter", this.intOder0(container.getFieldData(i)));
            i++;
            props.putLong("gpsMinTimeMs", this.intOder0(container.getFieldData(i)));
            i++;
            props.putLong("minDistanceLocationIsChangedMeter", this.intOder0(container.getFieldData(i)));
            i++;
            props.putLong("autoRestart", this.intOder0(container.getFieldData(i)));
            i++;
            props.putLong("useWakeLock", this.intOder0(container.getFieldData(i)));
            i++;
            props.putLong("logGpsData", this.intOder0(container.getFieldData(i)));
            i++;
            props.putLong("logOnlyRealDistanceChanges", this.intOder0(container.getFieldData(i)));
            i++;
            props.putLong("sendGpsData", this.intOder0(container.getFieldData(i)));

            i++;
            // The mail address is stored exactly as typed, with no parsing or trimming.
            props.putString("mailAddress",container.getFieldData(i));

            i++;
            props.putLong("textSize", this.intOder0(container.getFieldData(i)));

            i++;
            props.putLong("textSizeDebug", this.intOder0(container.getFieldData(i)));

            i++;
            props.putLong("debugMode", this.intOder0(container.getFieldData(i)));

            // The result carries the whole props object as a Serializable extra under "props", the
            // same key onCreate reads.
            Intent myIntent = new Intent();
            myIntent.putExtra("props", props);
            setResult(RESULT_OK, myIntent);

        }
    }

    /**
     * run sleeps 5000 ms and then calls onSchedule on this worker's own thread, not the UI thread.
     * An interrupt prints the stack trace, and onSchedule is still called.
     */
    public class Worker extends Thread {
        private BeldevelSettingsActivity activity;

        public Worker(BeldevelSettingsActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void run() {

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            activity.onSchedule();
        }
    }

    /**
     * Empty here, so a Worker's run ends with no effect unless a subclass overrides this method.
     */
    public void onSchedule() {
    }

}
