/*
 * Writes a four-row GPS log, opens MapsActivity on it and reads the map through the MapStandIn
 * shadows. It checks that there is one marker per kept row, titled with distance and duration, and
 * that the camera is on the last marker. It also checks that the map starts as satellite and the
 * menu swaps it to terrain, and that clicking two markers shows a toast with distance, time and
 * speed.
 */
package beldevel.com.rundistance;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import beldevel.com.base.BeldevelEnv;
import beldevel.com.base.GPSData;
import beldevel.com.base.GPSLogger;
import host.MapStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void showsTheLogAsMarkersAndTheStretchBetweenTwo() throws Exception {
        String fileName = BeldevelEnv.getAppDir(RuntimeEnvironment.getApplication(), "gpslogs") + "20260101_100000.csv";
        GPSLogger logger = new GPSLogger(fileName);
        double[][] rows = {{0, 0}, {20, 8000}, {25, 10000}, {50, 20000}}; // distance m, duration ms; 25 m is within 10 m of 20 m
        for (double[] row : rows) {
            GPSData data = new GPSData();
            data.totalDistanceDiffed = row[0];
            data.realDistance = row[0];
            data.realDuration = row[1];
            data.latitude = 51.48 + row[0] / 111195.0;
            logger.log(data);
        }

        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class,
                new Intent().putExtra("keyfilename", fileName)).setup();
        MapsActivity activity = controller.get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap map = ((MapStandIn.ShadowSupportMapFragment) Shadow.extract(fragment)).getMap();
        MapStandIn.ShadowGoogleMap shadowMap = Shadow.extract(map);
        List<Marker> markers = shadowMap.getMarkers();
        // Markers may appear only after queued main-looper work, so the test idles the looper in 5
        // ms steps, up to 200 times, until three are there.
        for (int i = 0; i < 200 && markers.size() < 3; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Three markers, not four, because the reader drops the 25 m row that lies within 10 m of
        // the 20 m row.
        assertEquals(3, markers.size());
        // The title is the distance in metres and the snippet the duration in seconds, so 20000 ms
        // shows as 20s.
        assertEquals("50m", markers.get(2).getTitle());
        assertEquals("20s", markers.get(2).getSnippet());
        assertEquals(markers.get(2).getPosition(), shadowMap.getCameraTarget());

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.mapaction_swapsatellite);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

        shadowMap.clickMarker(markers.get(0));
        shadowMap.clickMarker(markers.get(2));
        // Clicking the first and the third marker gives the stretch between them: 50 m in 20 s is
        // 2.5 m/s, shown as 9.0 km/h.
        assertEquals("D: 50m T: 20s v^: 9.0 km/h", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
