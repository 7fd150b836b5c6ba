package beldevel.com.rundistance;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import beldevel.com.base.BeldevelEnv;
import beldevel.com.base.BeldevelParameter;
import beldevel.com.base.BeldevelProperties;
import beldevel.com.base.BeldevelServiceProvider;
import beldevel.com.base.BeldevelSettingsActivity;
import beldevel.com.base.GPSLogger;
import beldevel.com.base.GPSTracker;
import beldevel.com.base.UpdateWidgetService;
import beldevel.com.supact.CustomListViewActivity;
import host.DisplayStandIn;
import host.StartApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final double STEP = 50 / 111195.0; // 50 m of latitude

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartApp host = new StartApp();

    /**
     * Stored before launch, so the activity reads these settings when it starts.
     */
    private void storeProps(String... keyValues) {
        BeldevelProperties props = new BeldevelProperties();
        for (int i = 0; i < keyValues.length; i += 2) props.putString(keyValues[i], keyValues[i + 1]);
        props.store(app);
    }

    private void touch(MainActivity activity, int button) { // 0 Start, 1 Pause, 2 Stop
        View view = activity.findViewById(R.id.surfaceView);
        // The buttons split the width into thirds, and x is the centre of one. For button 1 on a
        // 600 px wide view, that is 600 × 3 / 6 = 300. The touch lands 5 px above the bottom edge.
        float x = view.getWidth() * (2 * button + 1) / 6f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, view.getHeight() - 5, 0));
    }

    @Test
    public void startAsksForLocationThenStartsServiceAndDrawsMainScreen() {
        storeProps("debugMode", "1", "textSize", "40", "textSizeDebug", "20", "serviceJobSleepTimeMs", "1000");
        // Location is not granted up front here. The activity must ask for it and start no service
        // until it gets an answer.
        MainActivity activity = host.launchAsking();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, shadowOf(app).getNextStartedService());
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        host.runServices();
        assertFalse(activity.getGpsTracker().isLoggingGpsData());
        // The activity binds to the service exactly once.
        assertEquals(1, host.provider.get().getBindCalls());
        List<String> lines = activity.getMainScreenLines();
        assertEquals("GPS: syncing 0 of 3", lines.get(3));
        // With debugMode on, the main screen shows 11 lines.
        assertEquals(11, lines.size());
        DisplayStandIn display = Shadow.extract(activity.findViewById(R.id.surfaceView));
        assertNotNull(display.getLastFrame());
        int started = shadowOf(app).getAllStartedServices().size();
        // Recreating the activity may add only one more started intent, and that intent must not
        // carry "props".
        host.main.recreate();
        Intent again = shadowOf(app).getAllStartedServices().get(started); // the new bind, not a second run
        assertFalse(again.hasExtra("props"));
        assertEquals(started + 1, shadowOf(app).getAllStartedServices().size());
        host.finish();
    }

    @Test
    public void startPauseStopButtonsDriveTheTracker() {
        MainActivity activity = host.launch();
        // Six fixes 50 m apart: three sync fixes, then 100 m of real distance.
        for (int i = 0; i < 6; i++) host.feedFix(51.48 + i * STEP, -0.0077);
        GPSTracker tracker = activity.getGpsTracker();
        assertEquals(100, tracker.getRealRunningDistance(), 1);
        assertEquals("GPS: running", activity.getMainScreenLines().get(3));

        // Start zeroes the distance and marks the run as explicitly started.
        touch(activity, 0);
        assertEquals(0, tracker.getRealRunningDistance(), 0);
        assertTrue(tracker.isGpsTrackingExplicitStarted());
        // Pause toggles, so a second touch resumes.
        touch(activity, 1);
        assertTrue(tracker.isGpsTrackingPaused());
        touch(activity, 1);
        assertFalse(tracker.isGpsTrackingPaused());
        touch(activity, 2);
        assertTrue(tracker.isGpsTrackingStopped());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog()); // no mail asked for
        host.finish();
    }

    @Test
    public void stopAsksAndMailsTheLog() {
        // With logging and sending on, Stop asks whether to mail the log.
        storeProps("logGpsData", "1", "sendGpsData", "1", "mailAddress", "runner@example.com");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "mail.Compose";
        // Without a resolvable ACTION_SEND text/plain app, no mail intent would start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp);

        MainActivity activity = host.launch();
        touch(activity, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Work posted by the click must run before the started activity can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"runner@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        // The log is shared as a content URI under the app's own FileProvider authority, not as a
        // file path.
        assertEquals(MainActivity.FILE_PROVIDER_AUTHORITY, log.getAuthority());
        host.finish();
    }

    @Test
    public void settingsResultIsStored() {
        MainActivity activity = host.launch();
        // Settings open for a result. The returned properties are stored, so a fresh
        // BeldevelProperties(app) reads 55.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        BeldevelSettingsActivity settings = Robolectric.buildActivity(BeldevelSettingsActivity.class, settingsIntent).setup().get();
        ((EditText) settings.findViewById(R.id.ed10)).setText("55"); // text size
        settings.onBackPressed();
        shadowOf(activity).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(55, new BeldevelProperties(app).getLong("textSize"));
        host.finish();
    }

    @Test
    public void showTrackOpensTheChosenLogOnTheMap() {
        // Log names are ordered so that the newest sorts first in the list.
        String dir = BeldevelEnv.getAppDir(app, "gpslogs");
        new GPSLogger(dir + "20260101_100000.csv");
        new GPSLogger(dir + "20260102_100000.csv");
        MainActivity activity = host.launch();
        shadowOf(activity).clickMenuItem(R.id.action_showtrack);
        Intent listIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(dir + "20260102_100000.csv", listIntent.getStringArrayExtra("keyfullfilenames")[0]); // newest first

        shadowOf(activity).clearNextStartedActivities();
        // An OK result with an empty selection opens nothing.
        shadowOf(activity).receiveResult(listIntent, MainActivity.RESULT_OK, new Intent().putExtra("keycontent", new String[0]));
        assertEquals(null, shadowOf(activity).getNextStartedActivity()); // nothing selected

        CustomListViewActivity list = Robolectric.buildActivity(CustomListViewActivity.class, listIntent).setup().get();
        // Item 1 is the older log, because the newest comes first.
        shadowOf((android.widget.ListView) list.findViewById(R.id.list)).performItemClick(1);
        list.findViewById(R.id.buttonOk).performClick();
        shadowOf(activity).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(dir + "20260101_100000.csv", map.getStringExtra("keyfilename"));
        host.finish();
    }

    @Test
    public void logDescriptionsAreKeptAndListed() {
        new GPSLogger(BeldevelEnv.getAppDir(app, "gpslogs") + "20260101_100000.csv");
        MainActivity activity = host.launch();
        shadowOf(activity).clickMenuItem(R.id.action_logdescriptions);
        Intent listIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // This list opens with meta info shown so that descriptions can be edited.
        assertTrue(listIntent.getBooleanExtra("keyshowmetainfo", false));
        // Descriptions are keyed by bare file name, not by full path.
        Intent answer = new Intent().putExtra("keycontent", new String[] {"20260101_100000.csv"})
                .putExtra("keycontentmeta", new String[] {"Morning run"});
        shadowOf(activity).receiveResult(listIntent, MainActivity.RESULT_OK, answer);

        shadowOf(activity).clickMenuItem(R.id.action_showtrack);
        // The saved description is passed on the next time the show-track list opens.
        assertEquals("Morning run", shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayExtra("keycontentmeta")[0]);
        host.finish();
    }

    @Test
    public void firstStartMigratesOldParameterFile() {
        // On first start, an old-format parameter file is turned into stored properties. Keys it
        // lacks take defaults, so autoRestart reads "0".
        BeldevelParameter old = new BeldevelParameter();
        old.textSize = 55;
        old.mailAddress = "old@example.com";
        BeldevelEnv.beldevelEnvParameterToFile(BeldevelEnv.getBeldevelEnvParameterFullName(app), old);
        Robolectric.buildActivity(MainActivity.class).setup();
        BeldevelProperties props = new BeldevelProperties(app);
        assertEquals(55, props.getLong("textSize"));
        assertEquals("old@example.com", props.getString("mailAddress"));
        assertEquals("0", props.getString("autoRestart"));
    }

    @Test
    public void finishingStopsServiceAndGps() {
        MainActivity activity = host.launch();
        GPSTracker tracker = activity.getGpsTracker();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // While the app runs, exactly one location listener is registered.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        host.finish();
        // Finishing stops the provider first and then the widget service, in that order.
        assertEquals(BeldevelServiceProvider.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
        // After finishing, the tracker reports its GPS provider as disabled.
        assertFalse(tracker.isGPSProviderEnabled());
    }
}
