package beldevel.com.rundistance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import beldevel.com.base.GPSData;
import beldevel.com.base.GPSLogReader;

/**
 * Replays a GPS log on the map, adding one marker per worker tick. Clicking two markers shows the
 * distance, time and mean speed between them.
 */
public class MapsActivity extends AppCompatActivity
implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener {

    private GoogleMap mMap = null;
    /**
     * Set only inside the synchronized onSchedule, so a call that re-enters while doJob runs
     * returns without drawing.
     */
    private boolean isLocked = false; // to not let one thread enter doJob
    private boolean isPaused = false;
    private GPSLogReader gpsLogReader = null;
    private ThreadWorker worker = null;

    private int maxLocationsToDisplay = 1000;
    private int startStopRealCount = 40; // nr of locations to display on each end
    private int skipLocations = 0; // 0 => read all, 1 => skip one pos, 2 => skip 2 positions ...
    private int skipCount = 0;
    private int mapType = GoogleMap.MAP_TYPE_SATELLITE;
    private float initialZoom = 20f;

    private BroadcastReceiver messageInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSchedule();
        }
    };

    private Bitmap markerBitmap = null;

    /**
     * A value of -1 means no first marker of a measuring pair has been picked yet.
     */
    private double distance0 = -1f;
    private double time0 = -1f;
    private double distance1 = -1f;
    private double time1 = -1f;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_maps );

        setupCustomMarker();

        String fileName = parseIntent();

        if( !"".equals( fileName ) ) {
            // got a filename read up the gps positions
            gpsLogReader = new GPSLogReader( fileName );
        } else {
            // reading the log
            gpsLogReader = new GPSLogReader( );
        }

        // to much GPS locations if we have more than 1000 gps locations
        int nrOfGPSLoc = gpsLogReader.size(); // nr of locations in the files
        // Finds the smallest skip for which count/(skip+1) stays within maxLocationsToDisplay. For
        // example, 2500 locations give skip 2, so 2500/3 = 833 markers.
        while( ( nrOfGPSLoc / ( skipLocations+1 ) ) > maxLocationsToDisplay ) {
            skipLocations++;
        }

        if( skipLocations > 0 ) {
            String msg = "To much Locations (" + nrOfGPSLoc
                       + ") reducing to "
                       + nrOfGPSLoc / ( skipLocations+1 );
            Toast.makeText( this, msg, Toast.LENGTH_LONG ).show();
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
        .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The worker sends ACTION_VIEW broadcasts, and each one runs onSchedule on the main thread
        // through this receiver.
        registerReceiver( messageInfoReceiver
                        , new IntentFilter( Intent.ACTION_VIEW ) );

        // construct the timer that will rule the app
        worker = new ThreadWorker( this );
        // The worker may start before the map is ready; doJob returns early while mMap is null.
        worker.start();

        Toast.makeText( this, "Generating track map ...", Toast.LENGTH_LONG ).show();

        return;
    }

    private void setupCustomMarker() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics( metrics );
        // The smaller of the x and y dpi, divided by 2.54, gives pixels per cm. For example, 400
        // dpi is about 157.5 px/cm, so a 0.3 cm marker is 47 px.
        double logicalDensity = Math.min( metrics.xdpi, metrics.ydpi );
        logicalDensity = logicalDensity / 2.54; // number of pixels per cm

        Bitmap bigMarker = BitmapFactory.decodeResource( getResources(), R.drawable.markercircle );
        double toSmallConstant = 0.3;
        int smallSize = (int)( toSmallConstant * logicalDensity );
        Bitmap smallMarker = Bitmap.createScaledBitmap( bigMarker
                                                      , smallSize
                                                      , smallSize
                                                      , true );

        int backgroundColor = Color.BLACK;
        // makeTransparent builds a new bitmap, so both source bitmaps can be recycled afterwards.
        markerBitmap = makeTransparent( smallMarker, backgroundColor);

        smallMarker.recycle();
        bigMarker.recycle();

        return;
    }

    /**
     * Returns an ARGB_8888 copy of src in which every pixel exactly equal to value becomes 0,
     * which is fully transparent. Pixels that are only close to value are kept.
     */
    public Bitmap makeTransparent( Bitmap src, int value ) {
        int width =  src.getWidth();
        int height = src.getHeight();

        Bitmap bmTransparent = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        int[] pixelsValues = new int[ bmTransparent.getHeight() * bmTransparent.getWidth() ];
        src.getPixels( pixelsValues
                     , 0
                     , bmTransparent.getWidth()
                     , 0
                     , 0
                     , bmTransparent.getWidth()
                     , bmTransparent.getHeight() );

        bmTransparent.setPixels( pixelsValues, 0, width, 0, 0, width, height );

        int nrOfPixels = bmTransparent.getHeight() * bmTransparent.getWidth();
        for( int i = 0; i < nrOfPixels; i++ ) { // change colour
            if( pixelsValues[ i ] == value ) {
                // Color.alpha(0) is 0, so the pixel becomes transparent black.
                pixelsValues[ i ] = Color.alpha( 0 );
            }
        }

        // Writes the modified array back; the copy made earlier still held the original colour.
        bmTransparent.setPixels( pixelsValues
                               , 0
                               , bmTransparent.getWidth()
                               , 0
                               , 0
                               , bmTransparent.getWidth()
                               , bmTransparent.getHeight() );

        return bmTransparent;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.mapsmenu, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch( id ) {
            case R.id.mapaction_swapsatellite:
                swapMapType();
                return true;
            default:
        }

        return super.onOptionsItemSelected( menuItem );
    }

    private void swapMapType() {
        if( null != mMap ) {
            // Toggles between satellite and terrain. Any other current type switches to satellite.
            if( GoogleMap.MAP_TYPE_SATELLITE == mMap.getMapType() ) {
               mMap.setMapType( GoogleMap.MAP_TYPE_TERRAIN );
            } else {
               mMap.setMapType( GoogleMap.MAP_TYPE_SATELLITE );
            }
        }

        return;
    }

    /**
     * Returns "" when there are no extras or no "keyfilename" extra, and onCreate then opens the
     * reader's default log.
     */
    private String parseIntent() {
        Bundle extras = getIntent().getExtras();

        String retFileName = "";
        if( extras != null ) {
            String fileName = extras.getString( "keyfilename" );
            if( fileName != null ) {
                retFileName = fileName;
            }
        }

        return retFileName;
    }

    @Override
    protected void onDestroy() {
        // The worker stops first, so it sends no more broadcasts to the receiver that is about to
        // be unregistered.
        if( null != worker ) {
            // stop the worker thread
            worker.stopAndWaitUntilDied();
        }

        unregisterReceiver( messageInfoReceiver );

        super.onDestroy();
        return;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady( GoogleMap googleMap ) {
        mMap = googleMap;

        // set the type of map to be displayed
        mMap.setMapType( mapType );

        mMap.getUiSettings().setZoomControlsEnabled( true );

        // to not be able to jump to google maps with the app
        mMap.getUiSettings().setMapToolbarEnabled( false );

        // initial camera position, zoomed in
        LatLng latLng = new LatLng( 51.4825766
                                  , -0.0076589 );
        // This camera position is replaced once the first point is drawn, because index 0 always
        // moves the camera.
        mMap.moveCamera( CameraUpdateFactory.newLatLngZoom( latLng, initialZoom ) );

        mMap.setOnMarkerClickListener( this );

        return;
    }

    @Override
    public void onMapClick( LatLng point ) {
        return;
    }

    public class ThreadWorker extends Thread {
        /**
         * Both flags are volatile because the UI thread writes them and the worker reads them.
         */
        private volatile boolean isActive = false;
        private volatile boolean shouldDie = false;
        private MapsActivity activity = null;
        private long timebase = 1; // we intend to send tasks quickly

        public ThreadWorker( MapsActivity activity ) {
            // Set already here so that stopAndWaitUntilDied, called before run begins, still waits
            // for run to end.
            isActive = true; // we plan to start soon
            this.activity = activity;
        }

        @Override
        public void run() {
            // let everyone know we've started
            isActive = true;

            // loop until the thread is stalled
            while( !shouldDie ) {
                try {
                    // let the ui run a bit hand over thread
                    sleep( timebase );

                    Intent mIntent = new Intent( Intent.ACTION_VIEW );
                    activity.sendBroadcast( mIntent );
                } catch( java.lang.InterruptedException ie ) {
                    // interrupted, stop the worker
                    shouldDie = true;
                }
            }

            // let everybody know we've stopped
            isActive = false;
        }

        /**
         * Will return the state of the worker
         */
        public boolean isActive() {
            return isActive;
        }

        /**
         * Will put a stop the thread as soon as possible
         */
        public void shouldDie() {
            shouldDie = true;
        }

        /**
         * A functionality to allow someone to wait until the worker has stopped
         */
        public void stopAndWaitUntilDied() {
            shouldDie(); // do the right thing
            // Polls every 10 ms until run has left its loop; interruptions are ignored and polling
            // goes on.
            while( isActive() ) {
                try {
                    sleep( 10 );
                } catch( java.lang.InterruptedException ie ) { }
            }

            return;
        }
    }

    /**
     * Called for every worker broadcast. Concurrent calls are serialized, and a re-entrant call is
     * dropped.
     */
    public synchronized void onSchedule() {
        if( isPaused ) { return; }

        if( isLocked ) { return; }
        isLocked = true;

        doJob();

        isLocked = false;
        return;
    }

    private void doJob() {
        if( mMap == null ) {
            return;
        }

        if( gpsLogReader == null ) {
            return;
        }

        // After the last point the worker is stopped. A later stop in onDestroy returns at once
        // because isActive is already false.
        if( gpsLogReader.isAtLast() ) {
            // try to stop the thread
            worker.stopAndWaitUntilDied();
            return;
        }

        // get the next data point
        GPSData gpsData = gpsLogReader.getNextOrLastOrNull();
        if( gpsData == null ) {
            return;
        }

        int index = gpsLogReader.getCurrentIndex();
        // The camera follows the track only on the first point, every 100th point and the last
        // point, so it does not jump on every marker.
        boolean shouldShowPoint = ( index == 0 ) // the first position
                                  ||
                                  ( index % 100 == 0 ) // every hundred position
                                  ||
                                  ( index == gpsLogReader.size() - 1 ); // to last position

        if( skipLocations == 0 ) {
            // draw all points
            setNewMarker( gpsData, index, shouldShowPoint );
        } else {
            // skip multiple positions
            if( ( index < startStopRealCount ) // closer than 40 from start
                ||
                ( index >= gpsLogReader.size() - startStopRealCount ) ) {
                // we are either to close to start or
                // we are to close to end, either way
                // we want to read every reading

                // reset the count
                skipCount = 0;
            }

            if( skipCount == 0 ) {
                setNewMarker( gpsData, index, shouldShowPoint );
            }

            skipCount++;
            if( skipCount > skipLocations ) {
                skipCount = 0;
            }
        }

        return;
    }

    private void setNewMarker( GPSData gpsData, int index, boolean shouldShowPoint ) {
        double longitude = gpsData.longitude;
        double latitude = gpsData.latitude;

        LatLng position = new LatLng( latitude, longitude );

        // The title shows the distance truncated to whole metres.
        Marker newMarker = mMap.addMarker( new MarkerOptions()
                                           .position( position )
                                           .title( String.valueOf( (int)gpsData.realDistance ) + "m" ) );

        if( markerBitmap != null ) {
            newMarker.setIcon( BitmapDescriptorFactory.fromBitmap( markerBitmap ) );
            newMarker.setAlpha( 1f  ); // otherwise it will be transparent
            newMarker.setAnchor( .5f, .5f );
        }
        // The tag holds the log index so a marker click can look up its GPSData again.
        newMarker.setTag( index );
        // realDuration is treated as milliseconds and shown as whole seconds.
        newMarker.setSnippet( String.valueOf( (int)(gpsData.realDuration/1000d ) + "s" ) );

        if( shouldShowPoint ) {
            mMap.moveCamera( CameraUpdateFactory.newLatLng( position ) );
        }

        // The map shows one info window at a time, so each new marker takes the label over from
        // the previous one.
        newMarker.showInfoWindow();
    }

    /**
     * The interface that receives onMarkerClick messages.
     */
    public boolean onMarkerClick( Marker marker ) {
        int markerId = -1000;

        // Markers without a tag are ignored. Returning false keeps the map's default click
        // behaviour.
        Integer markerIdInt = (Integer)marker.getTag();
        if( markerIdInt != null ) {
            markerId = markerIdInt;
            handleOnMarkerClick( markerId );
        }

        return false;
    }

    /**
     * The first click stores a reference point; the second shows the difference and clears it.
     * Because abs is used, the click order does not matter.
     */
    private void handleOnMarkerClick( int markerId ) {
        double c2c = 0;
        double dt = 0;

        GPSData gpsData = gpsLogReader.get( markerId );
        if( gpsData == null ) {
            return; // something is wrong NO data
        }

        if( distance0 == -1 ) {
            distance0 = gpsData.realDistance;
            time0 = gpsData.realDuration / 1000d;
            return; // we need two points to do a calculation
        }

        double distance = gpsData.realDistance;
        double time = gpsData.realDuration / 1000d;

        c2c = Math.abs( distance - distance0 );
        dt = Math.abs( time - time0 );
        // For example, 500 m over 120 s is 500 / 120 * 3.6 = 15 km/h. A dt of 0 yields Infinity or
        // NaN.
        double v = calcMeanVelocityKmh( c2c, dt );

        String strDistance = (long)c2c + "m";
        String strDuration = (long)dt + "s";
        // velocity truncated to two decimals
        String strVelocity = String.valueOf( (long)(v*100) / 100d ) + " km/h";

        // Cleared so the next click starts a new pair.
        distance0 = -1;
        time0 = -1;

        Toast.makeText( this , "D: " + strDistance + " T: " + strDuration + " v^: " + strVelocity, Toast.LENGTH_LONG ).show();

        return;
    }

    private double calcMeanVelocityKmh( double c2c, double dt ) {
        return c2c / dt * 3.6;
    }

    @Override
    public void onMapLongClick( LatLng point ) {
        return;
    }
}
