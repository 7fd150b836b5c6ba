/*
 * Stores the markers, map type, camera target and marker listener that MapsActivity passes to its
 * map in plain fields, so tests can read them back; the fragment reuses one map for every
 * getMapAsync call.
 */
package host;

// Stand-in for the map that Google Play services renders: under Robolectric there is no
// Play services app, so SupportMapFragment never calls onMapReady. These Robolectric
// shadows (registered in robolectric.properties) hand MapsActivity a GoogleMap that keeps
// what it is given (markers, map type, camera target, marker click listener) and renders nothing.

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

public class MapStandIn {

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        private GoogleMap map = null;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) map = Shadow.newInstanceOf(GoogleMap.class);
            callback.onMapReady(map);
        }

        public GoogleMap getMap() {
            return map;
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        private final List<Marker> markers = new ArrayList<>();
        private final UiSettings uiSettings = Shadow.newInstanceOf(UiSettings.class);
        private int mapType = GoogleMap.MAP_TYPE_NORMAL;
        private LatLng cameraTarget = null;
        private GoogleMap.OnMarkerClickListener markerClickListener = null;

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = Shadow.newInstanceOf(Marker.class);
            marker.setPosition(options.getPosition());
            marker.setTitle(options.getTitle());
            marker.setSnippet(options.getSnippet());
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected void setMapType(int type) {
            mapType = type;
        }

        @Implementation
        protected int getMapType() {
            return mapType;
        }

        @Implementation
        protected UiSettings getUiSettings() {
            return uiSettings;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            cameraTarget = (LatLng) ObjectWrapper.unwrap(update.zzb());
        }

        @Implementation
        protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }

        public List<Marker> getMarkers() {
            return markers;
        }

        public LatLng getCameraTarget() {
            return cameraTarget;
        }

        // what a user's tap on a marker does
        public boolean clickMarker(Marker marker) {
            return markerClickListener != null && markerClickListener.onMarkerClick(marker);
        }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        private LatLng position = null;
        private String title = null;
        private String snippet = null;
        private Object tag = null;

        @Implementation
        protected void setPosition(LatLng position) {
            this.position = position;
        }

        @Implementation
        protected LatLng getPosition() {
            return position;
        }

        @Implementation
        protected void setTitle(String title) {
            this.title = title;
        }

        @Implementation
        protected String getTitle() {
            return title;
        }

        @Implementation
        protected void setSnippet(String snippet) {
            this.snippet = snippet;
        }

        @Implementation
        protected String getSnippet() {
            return snippet;
        }

        @Implementation
        protected void setTag(Object tag) {
            this.tag = tag;
        }

        @Implementation
        protected Object getTag() {
            return tag;
        }

        /**
         * Icon, alpha and anchor are dropped here, unlike the real Marker, which changes how it is
         * drawn; showInfoWindow likewise opens nothing.
         */
        @Implementation
        protected void setIcon(BitmapDescriptor icon) {
        }

        @Implementation
        protected void setAlpha(float alpha) {
        }

        @Implementation
        protected void setAnchor(float u, float v) {
        }

        @Implementation
        protected void showInfoWindow() {
        }
    }

    @Implements(UiSettings.class)
    public static class ShadowUiSettings {
        /**
         * Both switches are dropped, unlike the real UiSettings, which keeps them for its
         * is...Enabled getters.
         */
        @Implementation
        protected void setZoomControlsEnabled(boolean enabled) {
        }

        @Implementation
        protected void setMapToolbarEnabled(boolean enabled) {
        }
    }

    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newLatLng(LatLng latLng) {
            return ReflectionHelpers.callConstructor(CameraUpdate.class,
                    ClassParameter.from(com.google.android.gms.dynamic.IObjectWrapper.class, ObjectWrapper.wrap(latLng)));
        }

        /**
         * The zoom is ignored, unlike the real factory, whose update also sets the zoom level;
         * only the target reaches moveCamera.
         */
        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
            return newLatLng(latLng);
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap bitmap) {
            return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
        }
    }
}
