/*
 * Runs BeldevelServiceProvider under Robolectric. It receives its properties and log file name
 * through the start intent, starts UpdateWidgetService and holds a wake lock. It turns GPS fixes
 * into distance and log rows and calls its job on a background thread until it is destroyed. The
 * second test checks that a start with a null intent, or without a log file name, does not throw.
 */
package beldevel.com.base;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import host.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeldevelServiceProviderTest {

    @Test
    public void measuresLogsAndCallsTheJobInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BeldevelProperties props = new BeldevelProperties();
        props.putLong("serviceJobSleepTimeMs", 10);
        props.putLong("logGpsData", 1);
        // The log file name travels in the gpsloggerfilename extra, and logGpsData 1 turns logging
        // on.
        String logFileName = BeldevelEnv.getAppDir(app, "gpslogs") + "run.csv";
        Intent intent = new Intent(app, BeldevelServiceProvider.class).putExtra("props", props).putExtra("gpsloggerfilename", logFileName);

        ServiceController<BeldevelServiceProvider> provider = Robolectric.buildService(BeldevelServiceProvider.class, intent).create().startCommand(0, 1);
        // The provider starts UpdateWidgetService itself. Robolectric does not run started
        // services by itself, so the test takes that start intent from the shadow application and
        // builds the service from it.
        ServiceController<UpdateWidgetService> foreground =
                Robolectric.buildService(UpdateWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        StartApp host = new StartApp();
        // Six fixes 50 m apart to the north go through the location manager as from a real GPS.
        // The first three only synchronize, and the other three count as updates. The two 50 m
        // steps between those three give 100 m.
        for (int i = 0; i < 6; i++) host.feedFix(51.48 + i * 50 / 111195.0, -0.0077);
        IBeldevelServiceJob job = provider.get().getServiceJob();
        GPSTracker tracker = (GPSTracker) job.getUnderlayingObject();
        assertEquals(3, tracker.getGpsUpdates());
        assertEquals(100, tracker.getRealRunningDistance(), 1);
        // With logGpsData on, each of the three updates is written as a row of the log file.
        assertEquals(3, new GPSLogReader(logFileName).size());
        // The job runs on its own thread with a 10 ms sleep, so the test polls up to 100 times
        // every 20 ms for a third call instead of sleeping a fixed time.
        for (int i = 0; i < 100 && job.getJobCalls() < 3; i++) Thread.sleep(20);
        assertTrue(job.getJobCalls() >= 3);

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        provider.destroy();
        foreground.destroy();
        // Destroying the provider must remove its location listener and release the wake lock.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // If the call count does not change over 50 ms, the job thread has stopped with the
        // service.
        long calls = job.getJobCalls();
        Thread.sleep(50);
        assertEquals(calls, job.getJobCalls());
    }

    @Test
    public void startWithoutIntentOrLogNameDoesNotCrash() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BeldevelServiceProvider restarted = Robolectric.buildService(BeldevelServiceProvider.class).create().get();
        // A start with a null intent, as on a restart, creates no job because there are no
        // properties to build it from.
        restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertNull(restarted.getServiceJob());

        BeldevelProperties props = new BeldevelProperties();
        props.putLong("serviceJobSleepTimeMs", 10);
        ServiceController<BeldevelServiceProvider> provider = Robolectric.buildService(BeldevelServiceProvider.class,
                new Intent(app, BeldevelServiceProvider.class).putExtra("props", props)).create().startCommand(0, 1);
        // Without a gpsloggerfilename extra, the tracker is created but does not log.
        assertFalse(((GPSTracker) provider.get().getServiceJob().getUnderlayingObject()).isLoggingGpsData());
        provider.destroy();
        Robolectric.buildService(UpdateWidgetService.class).create().destroy();
    }
}
