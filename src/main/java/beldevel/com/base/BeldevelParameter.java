package beldevel.com.base;

import java.io.Serializable;

// a class representing the configuration parameters or environment of the app




public class BeldevelParameter implements Serializable {


    // long values
    public long serviceJobSleepTimeMs = 1000;

    // gps settings
    public long gpsMinDistMeter = 1;               // min 1 meter abstand für gps to location change update event
    public long gpsMinTimeMs = 1*1000;            // 1 s zeitabstand für gps to location change update event
    public long minDistanceLocationIsChangedMeter = 25;  // min 25 meter abstand für gps to location IS REALLY changed update event


    public long useWakeLock = 1;

    public long debugMode = 0;
    public long textSize = 40;
    public long textSizeDebug = 20;

    public long logGpsData = 0;

    public long sendGpsData = 0;




    public long reserved4 = 0;
    public long reserved5 = 0;
    public long reserved6 = 0;
    public long reserved7 = 0;
    public long reserved8 = 0;
    public long reserved9 = 0;

    public long reserved10 = 0;
    public long reserved11 = 0;
    public long reserved12 = 0;
    public long reserved13 = 0;

    public long reserved14 = 0;
    public long reserved15 = 0;
    public long reserved16= 0;
    public long reserved17 = 0;
    public long reserved18 = 0;
    public long reserved19 = 0;


    // string values

    public String mailAddress = "";
    public String version = "";

    // not defined so far
    public String sReserved3 = "";
    public String sReserved4 = "";
    public String sReserved5 = "";
    public String sReserved6 = "";
    public String sReserved7= "";
    public String sReserved8 = "";
    public String sReserved9 = "";

    public String sReserved10 = "";
    public String sReserved11 = "";
    public String sReserved12 = "";
    public String sReserved13 = "";

    public String sReserved14 = "";
    public String sReserved15 = "";
    public String sReserved16= "";
    public String sReserved17 = "";
    public String sReserved18 = "";
    public String sReserved19 = "";
    public String sReserved20 = "";


    public BeldevelParameter() {
        setToDefault();
    }


    private void setToDefault() {
        // long values
        serviceJobSleepTimeMs = 1000;

        gpsMinDistMeter = 1;               // min 1 meter abstand für gps to location change update event
        gpsMinTimeMs = 1*1000;            // 1 s zeitabstand für gps to location change update event
        minDistanceLocationIsChangedMeter = 25;  // min 25 meter abstand für gps to location IS REALLY changed update event

        useWakeLock = 1;

        debugMode = 0;
        textSize = 40;
        textSizeDebug = 20;

        logGpsData = 0;

        sendGpsData = 0;




        reserved4 = 0;
        reserved5 = 0;
        reserved6 = 0;
        reserved7 = 0;
        reserved8 = 0;
        reserved9 = 0;

        reserved10 = 0;
        reserved11 = 0;
        reserved12 = 0;
        reserved13 = 0;

        reserved14 = 0;
        reserved15 = 0;
        reserved16= 0;
        reserved17 = 0;
        reserved18 = 0;
        reserved19 = 0;


        // string values
        mailAddress = "";

        version = "1_1.0";  // mode1_version-digits

        sReserved3 = "";
        sReserved4 = "";
        sReserved5 = "";
        sReserved6 = "";
        sReserved7= "";
        sReserved8 = "";
        sReserved9 = "";

        sReserved10 = "";
        sReserved11 = "";
        sReserved12 = "";
        sReserved13 = "";

        sReserved14 = "";
        sReserved15 = "";
        sReserved16= "";
        sReserved17 = "";
        sReserved18 = "";
        sReserved19 = "";
        sReserved20 = "";
    }
}
