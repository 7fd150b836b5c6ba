/*
 * Registers itself as a GPS LocationListener and turns incoming fixes into track figures: raw
 * distance, a jitter-filtered distance, running time with paused or stopped intervals removed, and
 * mean speed. Settings come either from explicit limits or from a BeldevelProperties object, and
 * both constructors end by calling startUsingGPS. onLocationChanged is where location, distance
 * and update-time fields advance. The pause and stop setters, onLocationChanged and
 * getRealRunningTime share pauseOrStopStartTime and totalPauseOrStopDuration to account for idle
 * time. Optional logging writes one GPSData record per accepted fix through GPSLogger, and a
 * one-shot auto restart can reset tracking after the first filtered movement.
 */
package beldevel.com.base;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GPSTracker implements LocationListener {


    private float minDistanceForCumulation = 25;  // distance (in meter) at minimum to another gps (update) event location
                                                  // above this meter value the gps data set/event will be registered (used to filter jitter).
                                                  // Data set/events below minDistanceForCumulation are filtered/ignored.


    // The minimum distance to change Updates in meters
    private long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meters

    // The minimum time between updates in milliseconds
    private long MIN_TIME_BW_UPDATES = 1000 * 1; // 1 second

    private Location location = null;
    private Location prevLocation = null;
    /**
     * This anchor for the filtered distance moves only when a fix lies at least
     * minDistanceForCumulation away from it, so small oscillations around one spot never add up.
     */
    private Location prevLocationDiffed = null;  // above minDistanceForCumulation gps data points
    private double totalDistance = 0;
    private double totalDistanceDiffed = 0;   // above minDistanceForCumulation
    private double latitude = 0.0;
    private double longitude = 0.0;
    private LocationManager locationManager;
    private boolean updatesEnabled = false;

    private long creationTime = 0;
    private long startTime = 0;
    private long stopTime = 0;
    private long gpsStartTime = 0;

    private long prevUpdateTime = 0;
    private long lastUpdateTime = 0;

    private long gpsUpdates = 0;


    private boolean gpsTrackingStopped = false;
    private boolean gpsTrackingPaused = false;
    private boolean gpsTrackingExplicitStarted = false;

    private double meanVelocity = 0;


    /**
     * Start of the currently open pause or stop interval, or 0 when none is open; closed intervals
     * are added into totalPauseOrStopDuration.
     */
    private long pauseOrStopStartTime = 0;
    private long totalPauseOrStopDuration = 0;

    private double totalPauseOrStopDistance = 0;

    /**
     * getRealRunningDistance subtracts this from totalDistanceDiffed.
     */
    private double totalPauseOrStopDistanceDiffed = 0;


    private boolean logGpsData = false;  // if true, log gps data
    private GPSLogger gpsLogger = null;


    /**
     * wantGPSAutoRestart comes from the "autoRestart" setting; wasGPSAutoRestart marks that the
     * restart has already fired.
     */
    private boolean wantGPSAutoRestart = false;
    private boolean wasGPSAutoRestart = false;


    private boolean gpsProviderEnabled = false;


    private boolean logOnlyRealDistanceChanges = false;   // if true, only gps events with distance above minDistanceForCumulation will be logged

    private String gpsLogFileName = null;
    private int gpsLoggedDatasets = 0;




    /**
     * Number of initial fixes that onLocationChanged discards. gpsSyncEvents counts every fix and
     * is not cleared by resetGPSStartTime, so the discard happens once per tracker object.
     */
    private int requiredGpsSyncEvents = 3;
    private int gpsSyncEvents = 0;

    public boolean isGPSProviderEnabled() {
        return gpsProviderEnabled;
    }


    public void startGPSLogging(String fullFileName) {
        // The file name is kept so autoRestartGPSOnce can create a fresh logger for the same file.
        gpsLogFileName = fullFileName;
        gpsLogger = new GPSLogger(gpsLogFileName);
        logGpsData = true;
        gpsLoggedDatasets = 0;
    }




    public void setGpsTrackingStopped(boolean gpsTrackingStopped) {
        this.gpsTrackingStopped = gpsTrackingStopped;

        // Stopping records stopTime and closes any open interval, such as a running pause, before
        // opening a new one at now, so time that is both paused and stopped is counted once.
        if(this.gpsTrackingStopped) {  // beim stoppen..
            this.stopTime = System.currentTimeMillis();
            if(pauseOrStopStartTime != 0) {
                totalPauseOrStopDuration = totalPauseOrStopDuration + (System.currentTimeMillis() - pauseOrStopStartTime);
            }
            pauseOrStopStartTime = System.currentTimeMillis();

        }
        else {
            // Resuming closes the open interval even if the paused flag is still set.
            if(pauseOrStopStartTime != 0) {
                totalPauseOrStopDuration = totalPauseOrStopDuration + (System.currentTimeMillis() - pauseOrStopStartTime);
                pauseOrStopStartTime = 0;
            }
        }
    }


    public void setGpsTrackingPaused(boolean gpsTrackingPaused) {
        this.gpsTrackingPaused = gpsTrackingPaused;

        // Uses the same interval bookkeeping as setGpsTrackingStopped: an open interval is folded
        // into the total and a new one starts now, while unpausing only closes it.
        if(this.gpsTrackingPaused) {  // beim pausieren starten..
            if(pauseOrStopStartTime != 0) totalPauseOrStopDuration = totalPauseOrStopDuration + (System.currentTimeMillis() - pauseOrStopStartTime);
            pauseOrStopStartTime = System.currentTimeMillis();
        }
        else {
            if(pauseOrStopStartTime != 0) {
                totalPauseOrStopDuration = totalPauseOrStopDuration + (System.currentTimeMillis() - pauseOrStopStartTime);
                pauseOrStopStartTime = 0;
            }
        }
    }


    private void autoRestartGPSOnce() {

        // Runs only when tracking was not explicitly started. resetGPSStartTime clears
        // wantGPSAutoRestart, and otherwise wasGPSAutoRestart stays true, so the restart fires at
        // most once. The next fix then becomes a new first update.
        if(!gpsTrackingExplicitStarted) {
            // Recreates the logger and resets its count; logGpsData is left as it is, so logging
            // carries on after the restart.
            if(gpsLogFileName != null) {
                gpsLogger = new GPSLogger(gpsLogFileName);
                gpsLoggedDatasets = 0;
            }
            resetGPSStartTime();
            setGpsTrackingExplicitStarted(true);
        }
    }



    public void setGpsTrackingExplicitStarted(boolean gpsTrackingExplicitStarted) {
        // Only true is stored; false is ignored, and only resetGPSStartTime clears the flag.
        if(gpsTrackingExplicitStarted) {
            this.gpsTrackingExplicitStarted = true;
        }
    }


    public boolean isGpsTrackingStopped() {
        return gpsTrackingStopped;
    }

    public boolean isGpsTrackingPaused() {
        return gpsTrackingPaused;
    }

    public boolean isGpsTrackingExplicitStarted() {
        return gpsTrackingExplicitStarted;
    }

    public int getGpsSyncEvents() {
        return gpsSyncEvents;
    }

    public int getGpsRequiredSyncEvents() {
        return requiredGpsSyncEvents;
    }


    /**
     * @return meanVelocity in kilometer/hour
     */
    public double getMeanVelocity() {
        // Before the first processed fix, or right after a reset, there is no speed.
        if(gpsStartTime == 0) return 0.0;
        long t = getRealRunningTime();
        double dt = t / 1000.0;   // time in seconds

        if(Math.abs(dt) < 1.0e-9) return 0.0;

        // For example, 1000 m of filtered distance over 300 s of real time gives 1000 / 300 ≈ 3.33
        // m/s, and 3.33 × 3.6 = 12 km/h.
        return (getRealRunningDistance() / dt) * 3.6;    // km/h
    }


    public long getRealRunningTime() {
        if(gpsStartTime == 0) return 0;
        long ct = System.currentTimeMillis();

        // Each call folds the open interval into the total and, while still paused or stopped,
        // restarts it at now, so repeated calls never count the same milliseconds twice. An
        // interval still open after resuming is closed here.
        if(gpsTrackingPaused || gpsTrackingStopped) {
            if(pauseOrStopStartTime != 0) {
                totalPauseOrStopDuration = totalPauseOrStopDuration + (ct - pauseOrStopStartTime);
                pauseOrStopStartTime = ct;
            }
        }
        else {
            if(pauseOrStopStartTime != 0) {
                totalPauseOrStopDuration = totalPauseOrStopDuration + (ct - pauseOrStopStartTime);
                pauseOrStopStartTime = 0;
            }


        }

        // For example, a start 600000 ms ago with 120000 ms spent paused returns 480000.
        return (ct - gpsStartTime) - totalPauseOrStopDuration;
    }


    public double getRealRunningDistance() {

        // Only the filtered distance is used, and filtered movement made while paused or stopped
        // is taken out.
        return totalDistanceDiffed - totalPauseOrStopDistanceDiffed;
    }




    public long getCreationTime() {
        return creationTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public long getGpsStartTime() {
        return gpsStartTime;
    }

    public long getPrevUpdateTime() {
        return prevUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getGpsUpdates() {
        return gpsUpdates;
    }

    public void resetGPSStartTime() {
        // Clearing location makes the next fix a new first update that sets gpsStartTime. Until
        // then, gpsStartTime 0 makes the time and speed getters return 0. The sync counter,
        // logger, settings and cached latitude/longitude keep their values.
        location = null;
        prevLocation = null;
        prevLocationDiffed = null;
        totalDistance = 0.0;
        totalDistanceDiffed = 0.0;

        gpsStartTime = 0;
        startTime = System.currentTimeMillis();
        stopTime = 0;
        prevUpdateTime = 0;
        lastUpdateTime = 0;

        gpsUpdates = 0;

        gpsTrackingStopped = false;
        gpsTrackingPaused = false;
        gpsTrackingExplicitStarted = false;

        pauseOrStopStartTime = 0;
        totalPauseOrStopDuration = 0;

        totalPauseOrStopDistance = 0;

        totalPauseOrStopDistanceDiffed = 0;

        wantGPSAutoRestart = false;
        wasGPSAutoRestart = false;
    }



    public void setMinDistanceForCumulation(long minDistance_m) {
        // The long value is stored as float meters.
        this.minDistanceForCumulation = minDistance_m;
    }


    /**
     * The fields must be set before startUsingGPS because the registration reads them. Its result
     * is dropped, so check isGPSProviderEnabled. Here minDistanceForCumulation keeps its 25 m
     * default and auto restart stays off.
     */
    public GPSTracker(long dmin, long tmin_ms) {
        this.MIN_DISTANCE_CHANGE_FOR_UPDATES = dmin;
        this.MIN_TIME_BW_UPDATES = tmin_ms;

        this.creationTime = System.currentTimeMillis();
        this.startTime = creationTime;


        startUsingGPS();
    }

    public GPSTracker(BeldevelProperties config) {
        this.MIN_DISTANCE_CHANGE_FOR_UPDATES = config.getLong("gpsMinDistMeter");
        this.MIN_TIME_BW_UPDATES = config.getLong("gpsMinTimeMs");
        this.minDistanceForCumulation = config.getLong("minDistanceLocationIsChangedMeter");
        this.wantGPSAutoRestart = config.getLong("autoRestart") != 0;
        // Only this key has an explicit default of 0 for when it is absent.
        this.logOnlyRealDistanceChanges = config.getLong("logOnlyRealDistanceChanges", 0l) != 0;

        this.creationTime = System.currentTimeMillis();
        this.startTime = creationTime;

        startUsingGPS();
    }



    public boolean startUsingGPS() {
        boolean rv = true;

        // Removing any earlier registration first prevents this listener from being registered
        // twice when the method is called again.
        stopUsingGPS();
        try {
            // Without the shared service context the method returns false; stopUsingGPS has
            // already set gpsProviderEnabled to false.
            if (BeldevelServiceProvider.BeldevelServiceProviderContext == null) return false;

            locationManager = (LocationManager) BeldevelServiceProvider.BeldevelServiceProviderContext.getSystemService(Context.LOCATION_SERVICE);


            // gps exists and is enabled
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // minTime and minDistance limit how often the system delivers fixes; the coarser
                // minDistanceForCumulation filter is applied later in onLocationChanged.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, // minTime to next update, milliseconds
                        MIN_DISTANCE_CHANGE_FOR_UPDATES,  // minDistance, meters
                        this);



                updatesEnabled = true;
            }

            // no GPS instrument included in this device
            else {
                // With the GPS provider disabled no registration is made, and the result is false.
                locationManager = null;
                rv = false;
            }
        } catch(SecurityException e) {
            stopUsingGPS();
            locationManager = null;
            rv = false;
        } catch (Exception e) {
            stopUsingGPS();
            locationManager = null;
            rv = false;
        }

        gpsProviderEnabled = rv;

        return rv;
    }


    public void stopUsingGPS(){
        if(locationManager != null && updatesEnabled){
            locationManager.removeUpdates(this);
            updatesEnabled = false;
        }
        gpsProviderEnabled = false;
    }

    public double getLatitude(){
        // The value is cached in a field, so after a reset this still returns the previous fix's
        // latitude; before any fix it is 0.0.
        if(location != null){
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    public double getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Unlike latitude and longitude, altitude is not cached: it is 0 whenever there is no current
     * fix.
     */
    public double getAltitude() {
        if(location != null) {
            return location.getAltitude();
        }
        else return 0;
    }



    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalDistanceDiffed() {
        return totalDistanceDiffed;
    }


    public boolean isUpdatesEnabled() {
        return updatesEnabled;
    }


    @Override
    public void onLocationChanged(Location newLocation) {
        // The first requiredGpsSyncEvents fixes are only counted. With 3, fixes 1 to 3 return here
        // and fix 4 is the first one processed.
        gpsSyncEvents++;
        if(gpsSyncEvents <= requiredGpsSyncEvents) {
            return;
        }

        boolean thisIsARealGpsMeasurement = false;

        gpsUpdates++;
        long currentTime = System.currentTimeMillis();

        // All three locations start as copies of the first fix, so the distances computed below
        // are 0. The copies also keep later changes to the passed object from affecting them.
        if(location == null) { // first update of GPS Tracker
            gpsStartTime = currentTime;

            prevUpdateTime = currentTime;
            lastUpdateTime = currentTime;

            prevLocation = new Location(newLocation);
            prevLocationDiffed = new Location(newLocation);
            location = new Location(newLocation);
        }
        else {   // in tracking mode
            prevUpdateTime = lastUpdateTime;
            lastUpdateTime = currentTime;

            prevLocation = new Location(location);
            location = new Location(newLocation);
        }

        // Raw distance between consecutive fixes, jitter included.
        float distance = prevLocation.distanceTo(location);

        // While paused or stopped, movement still enters the totals but is also tracked
        // separately, and the open pause interval is folded in at the time of the fix.
        if(gpsIsPausedOrStopped()) {
            totalPauseOrStopDistance = totalPauseOrStopDistance + distance;
            if(pauseOrStopStartTime != 0 )  {
                totalPauseOrStopDuration = totalPauseOrStopDuration + (currentTime - pauseOrStopStartTime);
                pauseOrStopStartTime = currentTime;
            }
        }

        totalDistance = totalDistance + distance;


        // totalDistanceDiffed is cumulated only, if "real" movemnts ( >= minDistanceForCumulation) and not just oscillations occured
        distance = prevLocationDiffed.distanceTo(location);

        if(distance >= minDistanceForCumulation) {

            thisIsARealGpsMeasurement = true;

            totalDistanceDiffed = totalDistanceDiffed + distance;
            prevLocationDiffed = new Location(location);
            if(gpsIsPausedOrStopped()) {
                totalPauseOrStopDistanceDiffed = totalPauseOrStopDistanceDiffed + distance;
            }

        }

        // Paused tracking still logs, but stopped tracking does not. With
        // logOnlyRealDistanceChanges set, only fixes that moved the anchor are logged.
        if(logGpsData && !gpsTrackingStopped) {
            if(!logOnlyRealDistanceChanges || (logOnlyRealDistanceChanges && thisIsARealGpsMeasurement)) {
                doLogGpsData(currentTime);
            }
        }





        if(wantGPSAutoRestart && !wasGPSAutoRestart) {  // auto restart GPS once; thresholds below 20 meters are doubled
            double autoRefreshThreshold = minDistanceForCumulation;
            // For example, a 10 m threshold triggers the restart once filtered distance reaches 20
            // m, while a 25 m threshold triggers it at 25 m.
            if(minDistanceForCumulation < 20.0) autoRefreshThreshold = 2.0*minDistanceForCumulation;
            if(totalDistanceDiffed >= autoRefreshThreshold) {
                wasGPSAutoRestart = true;
                autoRestartGPSOnce();
            }
        }

    }

    private boolean gpsIsPausedOrStopped() {
        return gpsTrackingPaused || gpsTrackingStopped;
    }



    private void doLogGpsData(long currentTime) {
        if(!logGpsData || gpsLogger == null) return;
        GPSData gpsData = new GPSData();
        gpsData.timestamp = currentTime;
        // totalDuration includes paused and stopped time; realDuration comes from
        // getRealRunningTime, which excludes it and also updates the pause bookkeeping.
        gpsData.totalDuration = currentTime - gpsStartTime;
        gpsData.totalDistance = totalDistance;
        gpsData.totalDistanceDiffed = totalDistanceDiffed;

        gpsData.realDuration = getRealRunningTime();
        gpsData.realDistance = getRealRunningDistance();

        gpsData.latitude = getLatitude();
        gpsData.longitude = getLongitude();
        gpsData.altitude = getAltitude();

        gpsLogger.log(gpsData);
        gpsLoggedDatasets++;
    }

    public int getGpsLoggedDatasetCount() {
        return gpsLoggedDatasets;
    }

    public boolean isLoggingGpsData() {
        return logGpsData;
    }

    /**
     * Provider changes are not tracked here, so gpsProviderEnabled reflects only the last
     * startUsingGPS or stopUsingGPS call.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


}
