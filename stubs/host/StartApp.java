package host;

// Start command of the app in its host here (Robolectric), run by the README's start command
// and not by the plain test run. It does the host's part and no more: grants the location
// permission, launches MainActivity, runs the services it starts, hands the provider's binder
// to MainActivity's bind, feeds the GPS fixes of the route file named by -Droute (lines
// "latitude;longitude", one fix a second), then writes the main screen to
// target/main-screen.png and prints the figures that it shows.

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import beldevel.com.base.BeldevelServiceProvider;
import beldevel.com.base.UpdateWidgetService;
import beldevel.com.rundistance.MainActivity;
import beldevel.com.rundistance.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    public ServiceController<BeldevelServiceProvider> provider = null;
    public ServiceController<UpdateWidgetService> foreground = null;
    public ActivityController<MainActivity> main = null;

    @Test
    public void start() throws Exception {
        launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("route")))) {
            String[] latLon = line.split(";");
            Thread.sleep(1000);
            feedFix(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }

        for (String figure : main.get().getMainScreenLines()) System.out.println(figure);
        DisplayStandIn display = Shadow.extract(main.get().findViewById(R.id.surfaceView));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            display.getLastFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: target/main-screen.png");
        finish();
    }

    // grants the location permission, launches MainActivity and runs the services that it starts
    public MainActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launchAsking();
        runServices();
        return main.get();
    }

    // launches MainActivity, ready to hand it the provider's binder when it binds
    public MainActivity launchAsking() {
        Application app = RuntimeEnvironment.getApplication();
        provider = Robolectric.buildService(BeldevelServiceProvider.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BeldevelServiceProvider.class), provider.get().onBind(null));

        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    // runs the services that MainActivity started; a second on, the main screen is drawn
    public void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        provider.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(UpdateWidgetService.class.getName())) {
            started = shadowOf(app).getNextStartedService(); // past the binds
        }
        foreground = Robolectric.buildService(UpdateWidgetService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // a GPS fix of the phone, then one second on
    public void feedFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // the user leaves the app; the host ends the services that it stopped
    public void finish() {
        if (!main.get().isFinishing()) main.get().finish();
        main.pause().stop().destroy();
        provider.destroy();
        foreground.destroy();
    }
}
