package beldevel.com.rundistance;

import beldevel.com.base.GPSTracker;
import beldevel.com.base.BeldevelProperties;
import beldevel.com.base.BeldevelServiceJob;

/**
 * Service job that owns a GPSTracker: the tracker is built in each constructor and its GPS updates
 * are stopped in releaseResources.
 */
public class GPSServiceJob extends BeldevelServiceJob {
    GPSTracker gpsTracker = null;

    public GPSServiceJob( long sleepTimeMS
                        , long distanceThresholdM
                        , long timeThresholdMs ) {
        super( sleepTimeMS );

        // CONSTRUCT THE GPS TRACKER OBJECT
        gpsTracker = new GPSTracker( distanceThresholdM
                                   , timeThresholdMs );
    }

    public GPSServiceJob( BeldevelProperties properties ) {
        super( properties.getLong("serviceJobSleepTimeMs" ) );

        // the tracker reads its own settings from the properties
        gpsTracker = new GPSTracker( properties );
    }

    public GPSServiceJob( long sleepTimeMS ) {
        // Default thresholds are 1 m of distance and 1000 ms of time.
        this( sleepTimeMS
            , 1L
            , 1000L ); // default thresholds
    }

    public void releaseResources() {
        // stop the gps updates of the tracker
        gpsTracker.stopUsingGPS();

        // and let the Base class do the rest
        super.releaseResources();
    }

    // returns the underlaying tracker instance
    public Object getUnderlayingObject() {
        return gpsTracker;
    }
}
