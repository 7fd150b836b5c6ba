/*
 * Feeds GPSTracker fixes directly through onLocationChanged along a line to the north and checks
 * how it counts distance. The first three fixes only synchronize. Moves below the change threshold
 * add to the total but not to the real distance. Pause and stop keep new distance out of the real
 * distance. autoRestart resets once after twice the threshold, and logging writes either every
 * update or only real moves.
 */
package beldevel.com.base;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

    /**
     * Keys and values alternate in the arguments and are stored as strings, so numbers such as
     * "10" are passed as text.
     */
    private GPSTracker tracker(String... keyValues) {
        BeldevelProperties props = new BeldevelProperties();
        for (int i = 0; i < keyValues.length; i += 2) props.putString(keyValues[i], keyValues[i + 1]);
        return new GPSTracker(props);
    }

    // fixes along a line to the north, in metres from the start
    private void move(GPSTracker tracker, double... metres) {
        for (double m : metres) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(51.48 + m / 111195.0);
            location.setLongitude(-0.0077);
            tracker.onLocationChanged(location);
        }
    }

    @Test
    public void firstThreeFixesOnlySyncAndJitterStaysOutOfTheRealDistance() {
        GPSTracker tracker = tracker();
        // Fixes 500 m apart still add nothing while the tracker synchronizes.
        move(tracker, 0, 500, 1000);
        assertEquals(3, tracker.getGpsSyncEvents());
        assertEquals(0, tracker.getGpsUpdates());
        assertEquals(0, tracker.getTotalDistance(), 0);

        // The fix at 0 is the first update and becomes the start point. The steps to 10 and 20 m
        // add 20 m to the total, but 20 m stays under the default 25 m threshold, so the diffed
        // distance stays 0.
        move(tracker, 0, 10, 20);
        assertEquals(20, tracker.getTotalDistance(), 0.5);
        assertEquals(0, tracker.getTotalDistanceDiffed(), 0);
        // 50 m from the start passes the threshold, and the whole 50 m counts.
        move(tracker, 50);
        assertEquals(50, tracker.getRealRunningDistance(), 0.5);
    }

    @Test
    public void distanceWhilePausedOrStoppedStaysOut() {
        GPSTracker tracker = tracker();
        // Four fixes at 0 synchronize and set the start, and the move to 50 adds 50 m of real
        // distance.
        move(tracker, 0, 0, 0, 0, 50);
        tracker.setGpsTrackingPaused(true);
        // The step from 50 to 100 while paused is left out. After resuming, 100 to 150 adds 50,
        // giving 100.
        move(tracker, 100);
        assertEquals(50, tracker.getRealRunningDistance(), 0.5);
        tracker.setGpsTrackingPaused(false);
        move(tracker, 150);
        assertEquals(100, tracker.getRealRunningDistance(), 0.5);
        tracker.setGpsTrackingStopped(true);
        move(tracker, 200);
        assertEquals(100, tracker.getRealRunningDistance(), 0.5);
        // After stopping, the real distance stays at 100 while totalDistanceDiffed still takes the
        // move, reaching 200.
        assertEquals(200, tracker.getTotalDistanceDiffed(), 0.5);
    }

    @Test
    public void autoRestartResetsOnceAfterTheDoubledThreshold() {
        // With the threshold lowered to 10 m, autoRestart waits for 20 m.
        GPSTracker tracker = tracker("autoRestart", "1", "minDistanceLocationIsChangedMeter", "10");
        move(tracker, 0, 0, 0, 0, 15);
        assertFalse(tracker.isGpsTrackingExplicitStarted()); // 15 m is below twice 10 m
        // 30 m passes 20 m, so tracking counts as explicitly started and the real distance is
        // reset to 0.
        move(tracker, 30);
        assertTrue(tracker.isGpsTrackingExplicitStarted());
        assertEquals(0, tracker.getRealRunningDistance(), 0);
        move(tracker, 45, 60, 75);
        assertEquals(30, tracker.getRealRunningDistance(), 0.5);
    }

    @Test
    public void logsRealMovesOnlyWhenAskedAndNothingWhileStopped() {
        String dir = BeldevelEnv.getAppDir(RuntimeEnvironment.getApplication(), "gpslogs");
        GPSTracker all = tracker();
        all.startGPSLogging(dir + "all.csv");
        GPSTracker real = tracker("logOnlyRealDistanceChanges", "1");
        real.startGPSLogging(dir + "real.csv");
        for (GPSTracker tracker : new GPSTracker[] {all, real}) {
            // After the three synchronizing fixes, the updates at 0, 10 and 50 are all logged by
            // the first tracker. With logOnlyRealDistanceChanges, only the 50 m move that passes
            // the threshold is logged. Neither logs the fix at 100 after stopping.
            move(tracker, 0, 0, 0, 0, 10, 50);
            tracker.setGpsTrackingStopped(true);
            move(tracker, 100);
        }
        assertEquals(3, all.getGpsLoggedDatasetCount());
        assertEquals(1, real.getGpsLoggedDatasetCount());
        GPSLogReader reader = new GPSLogReader(dir + "real.csv");
        assertEquals(1, reader.size());
        assertEquals(50, reader.get(0).realDistance, 0.5);
    }
}
