/*
 * Shows a running distance measurement from a GPSTracker that lives in a background service, and
 * lets the user start, pause and stop it and browse the CSV logs it writes. onCreate loads the
 * settings, asks for location permission and then starts and binds the service. While the activity
 * is visible, a main-thread timer repaints a SurfaceView with the tracker's figures and three
 * buttons, and touch events on those buttons go to the tracker. The options menu opens settings, a
 * track list that leads to MapsActivity, and a list for editing per-log descriptions kept in a
 * properties file beside the logs.
 */
package beldevel.com.rundistance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import beldevel.com.base.BeldevelEnv;
import beldevel.com.base.BeldevelParameter;
import beldevel.com.base.BeldevelProperties;
import beldevel.com.base.BeldevelServiceProvider;
import beldevel.com.base.BeldevelSettingsActivity;
import beldevel.com.base.GPSTracker;
import beldevel.com.base.IBeldevelServiceJob;
import beldevel.com.base.MailSender;
import beldevel.com.base.MySurfaceView;
import beldevel.com.base.TouchButton;
import beldevel.com.supact.CustomListViewActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Handed to MailSender.sendMail, together with the log path, when the GPS log is mailed after
     * Stop.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "beldevel.com.rundistance.fileprovider";

    /**
     * Request codes that tell apart the callbacks in onRequestPermissionsResult and
     * onActivityResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private static final int REQUEST_SETTINGS = 2;
    private static final int REQUEST_SHOWTRACK = 3;
    private static final int REQUEST_LOGDESCRIPTIONS = 4;

    /**
     * Lives in the GPS log directory and maps each CSV file name (without directory) to the
     * description the user typed for it.
     */
    private static final String DESCRIPTIONS_FILENAME = "descriptions.prop";

    /**
     * Settings read through getLong/getString everywhere below; they are replaced by the copy the
     * settings screen returns, and they are sent to the service as an extra when it is first
     * started.
     */
    private BeldevelProperties props = null;
    private MySurfaceView surfaceView = null;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, so readers reach it
     * through getGpsTracker's null check.
     */
    private BeldevelServiceProvider serviceProvider = null;
    private boolean isBound = false;
    private boolean shouldStartService = true; // false when the activity is recreated while the service runs
    /**
     * Full path of the current CSV log, or "" when GPS logging was off at start; it is kept in the
     * saved state so that a recreated activity still mails the right file.
     */
    private String gpsLogFileName = "";

    private TouchButton startButton = null;
    private TouchButton pauseButton = null;
    private TouchButton stopButton = null;

    /**
     * Bound to the main looper, so redraw touches the surface and the views on the UI thread.
     */
    private Handler handler = new Handler( Looper.getMainLooper() );

    private Runnable redraw = new Runnable() {
        @Override
        public void run() {
            drawMainScreen();
            // Reschedules itself, so the screen repaints every serviceJobSleepTimeMs until onPause
            // or onDestroy removes the callback; the interval is read again on each frame.
            handler.postDelayed( this, props.getLong( "serviceJobSleepTimeMs" ) );
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName name, IBinder binder ) {
            // The cast only holds if the service returns its own binder type from onBind.
            serviceProvider = ( (BeldevelServiceProvider.BeldevelServiceProviderBinder) binder ).getService();
        }

        @Override
        public void onServiceDisconnected( ComponentName name ) {
            serviceProvider = null;
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        surfaceView = (MySurfaceView) findViewById( R.id.surfaceView );
        surfaceView.setActivity( this );

        loadProperties();

        // A saved state means the activity is being recreated over a service that was already
        // started, so the old log name is restored and startAndBindService will only bind.
        if( savedInstanceState != null ) {
            shouldStartService = false;
            gpsLogFileName = savedInstanceState.getString( "gpsloggerfilename", "" );
        }

        // Without the location permission, binding waits for the answer in
        // onRequestPermissionsResult.
        if( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION )
            != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions( this
                                             , new String[] { Manifest.permission.ACCESS_FINE_LOCATION }
                                             , REQUEST_LOCATION_PERMISSION );
        } else {
            startAndBindService();
        }

        return;
    }

    private void loadProperties() {
        // An empty map means nothing was stored yet; defaults are set first and then overwritten
        // by any parameter file in the older format, and the result is stored so later starts skip
        // this branch.
        props = new BeldevelProperties( this );
        if( props.propMap.isEmpty() ) {
            // first start: defaults, or the settings of an old version
            props.setDefaults();
            BeldevelParameter parameter = BeldevelEnv.beldevelEnvParameterFromFile(
                                              BeldevelEnv.getBeldevelEnvParameterFullName( this ) );
            if( parameter != null ) {
                props.fromBeldevelParameter_1_1_0( parameter );
            }
            props.store( this );
        }

        return;
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Runs on any answer to the location request, granted or denied, since grantResults is not
        // read.
        if( requestCode == REQUEST_LOCATION_PERMISSION ) {
            startAndBindService();
        }

        return;
    }

    private void startAndBindService() {
        Intent intent = new Intent( this, BeldevelServiceProvider.class );
        // Only the first call starts the service with the settings and the log name; every call
        // binds, and BIND_AUTO_CREATE creates the service if it is not running.
        if( shouldStartService ) {
            shouldStartService = false;
            // A logGpsData value other than 1 leaves the name empty.
            gpsLogFileName = ( props.getLong( "logGpsData" ) == 1 ) ? newGpsLogFileName() : "";
            intent.putExtra( "props", props );
            intent.putExtra( "gpsloggerfilename", gpsLogFileName );
            startService( intent );
        }
        // isBound records whether binding succeeded, so onDestroy unbinds only a connection that
        // exists.
        isBound = bindService( intent, serviceConnection, Context.BIND_AUTO_CREATE );

        return;
    }

    private String newGpsLogFileName() {
        // Builds the path by appending the timestamp and ".csv" straight to the directory string,
        // so that string has to end with a separator.
        return getGpsLogDir() + BeldevelEnv.getFormattedDateTimeString( System.currentTimeMillis() ) + ".csv";
    }

    private String getGpsLogDir() {
        return BeldevelEnv.getAppDir( this, "gpslogs" );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        outState.putString( "gpsloggerfilename", gpsLogFileName );
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post( redraw );
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks( redraw );
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each destroy unbinds, but the service is stopped only when the activity is finishing; a
        // rotation therefore keeps the measurement running.
        handler.removeCallbacks( redraw );
        if( isBound ) {
            unbindService( serviceConnection );
            isBound = false;
        }
        if( isFinishing() ) {
            // leaving the app ends the measurement
            stopService( new Intent( this, BeldevelServiceProvider.class ) );
        }

        super.onDestroy();
        return;
    }

    public GPSTracker getGpsTracker() {
        // Returns null until the service is connected and its job exists; the job's underlying
        // object is expected to be the GPSTracker.
        if( serviceProvider == null || serviceProvider.getServiceJob() == null ) {
            return null;
        }

        return (GPSTracker) serviceProvider.getServiceJob().getUnderlayingObject();
    }

    /**
     * The figures of the main screen: time, distance, mean speed and GPS state,
     * followed by the debug figures when debugMode is 1.
     */
    public List<String> getMainScreenLines() {
        // The first four lines (time, distance, speed, GPS) appear whenever the tracker exists,
        // and drawMainScreen relies on that order when it switches text size at index 4.
        List<String> lines = new ArrayList<>();
        GPSTracker gpsTracker = getGpsTracker();
        if( gpsTracker == null ) {
            lines.add( "Waiting for the GPS service" );
            return lines;
        }

        // Example: 3725000 ms gives 3725 s, which prints as "Time: 1:02:05" (3725/3600 = 1,
        // 3725/60 % 60 = 2, 3725 % 60 = 5).
        long seconds = gpsTracker.getRealRunningTime() / 1000;
        lines.add( String.format( Locale.US, "Time: %d:%02d:%02d", seconds / 3600, ( seconds / 60 ) % 60, seconds % 60 ) );
        lines.add( String.format( Locale.US, "Distance: %d m", Math.round( gpsTracker.getRealRunningDistance() ) ) );
        lines.add( String.format( Locale.US, "Speed: %.2f km/h", gpsTracker.getMeanVelocity() ) );

        // The checks are ordered by priority: a disabled provider wins, then syncing, then stopped
        // over paused; otherwise the state is running.
        String state = "running";
        if( !gpsTracker.isGPSProviderEnabled() ) {
            state = "disabled";
        } else if( gpsTracker.getGpsSyncEvents() <= gpsTracker.getGpsRequiredSyncEvents() ) {
            state = "syncing " + gpsTracker.getGpsSyncEvents() + " of " + gpsTracker.getGpsRequiredSyncEvents();
        } else if( gpsTracker.isGpsTrackingStopped() ) {
            state = "stopped";
        } else if( gpsTracker.isGpsTrackingPaused() ) {
            state = "paused";
        }
        lines.add( "GPS: " + state );

        if( props.getLong( "debugMode" ) == 1 ) {
            // serviceProvider is non-null here, because the tracker just came from its job.
            IBeldevelServiceJob job = serviceProvider.getServiceJob();
            lines.add( "Job calls: " + job.getJobCalls() );
            // Counts whole seconds from the job's start time, not from the user's Start press.
            lines.add( "Job time: " + ( System.currentTimeMillis() - job.getStartTime() ) / 1000 + " s" );
            lines.add( "Job call ratio: " + job.getJobCallRatio() );
            lines.add( "Job delay min/max: " + job.getMinJobCallDelay() + " / " + job.getMaxJobCallDelay() + " ms" );
            lines.add( "GPS updates: " + gpsTracker.getGpsUpdates() );
            lines.add( String.format( Locale.US, "Unfiltered distance: %d m", Math.round( gpsTracker.getTotalDistance() ) ) );
            lines.add( "Logged datasets: " + gpsTracker.getGpsLoggedDatasetCount() );
        }

        return lines;
    }

    private void drawMainScreen() {
        SurfaceHolder holder = surfaceView.getHolder();
        // lockCanvas yields null while the surface does not exist yet; returning then posts
        // nothing, and the next timer tick tries again.
        Canvas canvas = holder.lockCanvas();
        if( canvas == null ) {
            return; // no surface yet
        }

        canvas.drawColor( Color.BLACK );
        Paint paintText = new Paint();
        paintText.setColor( Color.WHITE );
        paintText.setAntiAlias( true );

        float textSize = props.getLong( "textSize" );
        float y = 0;
        List<String> lines = getMainScreenLines();
        // y grows by 1.3 times the text size before each line is drawn, so with textSize 40 the
        // baselines fall at 52, 104, 156 and 208, and the debug lines follow at textSizeDebug.
        for( int i = 0; i < lines.size(); i++ ) {
            if( i == 4 ) {
                textSize = props.getLong( "textSizeDebug" ); // debug figures follow
            }
            paintText.setTextSize( textSize );
            y += textSize * 1.3f;
            canvas.drawText( lines.get( i ), 10, y, paintText );
        }

        // Buttons are laid out once per activity instance from the first canvas's size.
        createButtons( canvas.getWidth(), canvas.getHeight() );
        GPSTracker gpsTracker = getGpsTracker();
        startButton.doDraw( canvas );
        // The flags come from the tracker, so the pause and stop buttons show its real state after
        // every touch and every timer tick.
        pauseButton.doDraw( canvas, gpsTracker != null && gpsTracker.isGpsTrackingPaused() );
        stopButton.doDraw( canvas, gpsTracker != null && gpsTracker.isGpsTrackingStopped() );

        holder.unlockCanvasAndPost( canvas );
        return;
    }

    private void createButtons( int width, int height ) {
        // Later frames keep the first layout.
        if( startButton != null ) {
            return; // already laid out
        }

        // The bottom strip is split into three equal buttons; for a 1080-pixel-wide canvas each is
        // 360 wide, and the strip is 216 high (0.6 of the width).
        float buttonWidth = width / 3f;
        float top = height - buttonWidth * 0.6f;

        Paint bg = new Paint();
        bg.setColor( Color.LTGRAY );
        Paint bgOn = new Paint();
        bgOn.setColor( Color.YELLOW );
        Paint text = new Paint();
        text.setColor( Color.BLACK );
        text.setAntiAlias( true );

        startButton = new TouchButton( 0, top, buttonWidth, height, "Start", bg, text, bgOn );
        pauseButton = new TouchButton( buttonWidth, top, 2 * buttonWidth, height, "Pause", bg, text, bgOn );
        stopButton = new TouchButton( 2 * buttonWidth, top, width, height, "Stop", bg, text, bgOn );

        return;
    }

    public void onMyTouchEvent( MotionEvent event ) {
        GPSTracker gpsTracker = getGpsTracker();
        // Only the initial touch-down counts; touches are ignored until the tracker is connected
        // and the buttons exist, that is, before the first frame is drawn.
        if( event.getAction() != MotionEvent.ACTION_DOWN || gpsTracker == null || startButton == null ) {
            return;
        }

        float x = event.getX();
        float y = event.getY();
        if( startButton.isInRegion( x, y ) ) {
            // Start resets the tracker's start time and, if logging is on, opens a fresh
            // timestamped log; that path becomes the one the mail dialog sends.
            gpsTracker.resetGPSStartTime();
            gpsTracker.setGpsTrackingExplicitStarted( true );
            if( gpsTracker.isLoggingGpsData() ) {
                gpsLogFileName = newGpsLogFileName();
                gpsTracker.startGPSLogging( gpsLogFileName );
            }
        } else if( pauseButton.isInRegion( x, y ) ) {
            // Pause toggles, so a second press resumes.
            gpsTracker.setGpsTrackingPaused( !gpsTracker.isGpsTrackingPaused() );
        } else if( stopButton.isInRegion( x, y ) ) {
            gpsTracker.setGpsTrackingStopped( true );
            // The mail question is only offered when sending is enabled in the settings and the
            // tracker is writing a log.
            if( props.getLong( "sendGpsData" ) == 1 && gpsTracker.isLoggingGpsData() ) {
                askSendMail();
            }
        }

        // Repaints at once so the button highlight changes without waiting for the next timer
        // tick.
        drawMainScreen();
        return;
    }

    private void askSendMail() {
        // Declared final so the click listener can use it; gpsLogFileName, by contrast, is read as
        // a field when Yes is pressed.
        final String mailAddress = props.getString( "mailAddress" );
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( "Send the GPS log to " + mailAddress + "?" );
        builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                boolean sent = MailSender.sendMail( MainActivity.this
                                                  , FILE_PROVIDER_AUTHORITY
                                                  , "GPSLogger " + BeldevelEnv.getFormattedDateTimeString( System.currentTimeMillis() )
                                                  , mailAddress
                                                  , gpsLogFileName );
                // sendMail reports failure through its result, which becomes a toast here.
                if( !sent ) {
                    Toast.makeText( MainActivity.this, "The GPS log could not be sent", Toast.LENGTH_LONG ).show();
                }
            }
        } );
        // A null listener just closes the dialog.
        builder.setNegativeButton( "No", null );
        builder.show();

        return;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.mainmenu, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem ) {
        switch( menuItem.getItemId() ) {
            case R.id.action_settings:
                // The settings screen edits a copy passed as an extra; onActivityResult stores
                // what comes back.
                Intent intent = new Intent( this, BeldevelSettingsActivity.class );
                intent.putExtra( "props", props );
                startActivityForResult( intent, REQUEST_SETTINGS );
                return true;
            case R.id.action_showtrack:
                // Both list entries use the same list activity and differ only in title, request
                // code and whether the descriptions are shown for editing.
                startLogList( REQUEST_SHOWTRACK, "Select a track", false );
                return true;
            case R.id.action_logdescriptions:
                startLogList( REQUEST_LOGDESCRIPTIONS, "Log descriptions", true );
                return true;
            default:
        }

        return super.onOptionsItemSelected( menuItem );
    }

    private BeldevelProperties loadDescriptions() {
        // A fresh property set read from the descriptions file, so callers always see what is on
        // disk.
        BeldevelProperties descriptions = new BeldevelProperties();
        descriptions.loadFromFile( getGpsLogDir() + DESCRIPTIONS_FILENAME );
        return descriptions;
    }

    private void startLogList( int requestCode, String title, boolean showMetaInfo ) {
        String gpsLogDir = getGpsLogDir();
        List<String> names = new ArrayList<>();
        String[] files = new File( gpsLogDir ).list();
        // File.list returns null when the directory is missing or cannot be read, and that case is
        // treated as an empty directory.
        for( String name : ( files == null ) ? new String[ 0 ] : files ) {
            if( name.endsWith( ".csv" ) ) {
                names.add( name );
            }
        }
        // Reverse string order puts "b.csv" before "a.csv", which matches the newest-first comment
        // as long as the timestamp format sorts by string.
        Collections.sort( names, Collections.<String>reverseOrder() ); // newest first

        BeldevelProperties descriptions = loadDescriptions();
        String[] fullFileNames = new String[ names.size() ];
        String[] metas = new String[ names.size() ];
        // The three arrays are filled in parallel, so index i of each describes the same log.
        for( int i = 0; i < names.size(); i++ ) {
            fullFileNames[ i ] = gpsLogDir + names.get( i );
            metas[ i ] = descriptions.getString( names.get( i ) );
        }

        Intent intent = new Intent( this, CustomListViewActivity.class );
        intent.putExtra( "keycontent", names.toArray( new String[ 0 ] ) );
        intent.putExtra( "keyfullfilenames", fullFileNames );
        intent.putExtra( "keycontentmeta", metas );
        intent.putExtra( "keytitle", title );
        intent.putExtra( "keyshowmetainfo", showMetaInfo );
        startActivityForResult( intent, requestCode );

        return;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // A null result intent ends the handling for every request code.
        if( data == null ) {
            return;
        }

        if( requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK ) {
            // The returned settings replace props and are stored for the next start.
            props = (BeldevelProperties) data.getSerializableExtra( "props" );
            props.store( this );
        } else if( requestCode == REQUEST_SHOWTRACK && resultCode == RESULT_OK ) {
            String[] selected = data.getStringArrayExtra( "keycontent" );
            if( selected != null && selected.length > 0 ) {
                Intent intent = new Intent( this, MapsActivity.class );
                // Only the first selected name is opened, as a full path in the log directory.
                intent.putExtra( "keyfilename", getGpsLogDir() + selected[ 0 ] );
                startActivity( intent );
            }
        } else if( requestCode == REQUEST_LOGDESCRIPTIONS ) {
            String[] names = data.getStringArrayExtra( "keycontent" );
            String[] metas = data.getStringArrayExtra( "keycontentmeta" );
            if( names != null && metas != null ) {
                // The file is reloaded before the new values are applied, so entries for logs
                // absent from the returned names survive; pairs run only up to the shorter array.
                BeldevelProperties descriptions = loadDescriptions();
                for( int i = 0; i < names.length && i < metas.length; i++ ) {
                    descriptions.putString( names[ i ], metas[ i ] );
                }
                descriptions.storeToFile( getGpsLogDir() + DESCRIPTIONS_FILENAME );
            }
        }

        return;
    }
}
