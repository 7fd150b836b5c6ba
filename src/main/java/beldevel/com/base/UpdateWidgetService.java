/*
 * Foreground service that hosts a single ThreadWorkerBase running a caller-supplied job at a fixed
 * poll interval. The static startup stores the job and interval and starts the service once,
 * guarded by the started flag. onStartCommand creates the worker if none exists and promotes the
 * service to the foreground with a low-priority notification. teardown stops the service, and
 * onDestroy stops the worker, waits for it to exit, then clears worker, job and started so a later
 * startup can supply a new job. All of this state is static and shared.
 */
package beldevel.com.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class UpdateWidgetService extends Service {
	
    private static long sleepTime = 1000;
    private static IBeldevelServiceJob job = null;
    private static ThreadWorkerBase worker = null;
    /**
     * Keeps repeated startup calls from issuing further start requests; teardownService and
     * onDestroy reset it.
     */
    private static boolean started = false;
	
	public static void startup(Context ctx, IBeldevelServiceJob job, long millisecConfigValueForPollTime)
	{
		// While a job is stored, later calls keep the first job and interval; new ones are taken
		// only after onDestroy clears it.
		if (UpdateWidgetService.job == null ) {
		    UpdateWidgetService.job = job;
		    UpdateWidgetService.sleepTime = millisecConfigValueForPollTime;
		}
		UpdateWidgetService.startupService(ctx);
	}
	
	public static void teardown(Context ctx)
	{
	    UpdateWidgetService.teardownService(ctx);
	}
	
	private static void startupService( Context ctx )
    {
        log("Service", "startupService() start");
        if (!started) {
            started = true;
            Log.w("Service","startupService() starting Service");
            Context app = ctx.getApplicationContext();
            // On Android 8.0 and later this is a foreground start, which requires the service to
            // call startForeground soon after; onStartCommand does so.
            ContextCompat.startForegroundService( app, new Intent( app, UpdateWidgetService.class ));
        }
        log("Service", "startupService() end");
    }

    private static void teardownService( Context ctx )
    {
        Log.w("Service", "teardownService() start");
        if( started ) {
            started = false;
            Log.w("Service", "teardownService() stopping Service");
            Context app = ctx.getApplicationContext();
            Intent intent = new Intent( app, UpdateWidgetService.class );
            app.stopService( intent );
        }
        log("Service", "teardownService() end");
    }
    
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding is not supported; the service is only started and stopped.
		return null;
	} 
	
	@Override
	public void onCreate() 
	{
	    log("Service", "onCreate");
	    
	    super.onCreate();
	}

	@Override
	public void onDestroy() 
	{
	    log("Service", "onDestroy start");
	    if ( worker != null ) {
            // Blocks the main thread until the worker loop ends, up to one job run plus one sleep
            // interval.
            worker.stopAndWaitUntilDied();
            worker = null;
        }
        super.onDestroy();
        started = false;
        job = null;
        log("Service", "onDestroy end");
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("Service", "onStartCommand start");
		super.onStartCommand(intent, flags, startId);
		if (null == worker) {
            Log.w("Service", "onStartCommand starting Worker");
		    // The worker takes whatever job and interval are in the static fields at this moment.
		    worker = new ThreadWorkerBase(getApplicationContext(), job, sleepTime);
		    worker.start();        
        }
		// Called on every start command, not only the first; the fixed id 1003 means one
		// notification is reused.
		startForeground(1003,getNotification());
		log("Service", "onStartCommand end");
		// START_STICKY lets the system recreate the service after killing it. That restart calls
		// onStartCommand with a null intent, which this method does not read.
		return START_STICKY;
	}
	
	private Notification getNotification()
	{
	    String notificationChannelId="";
        // Notification channels exist only from API 26; below that the channel id passed to the
        // builder is not used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationChannelId = createChannel();
        }
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
	    
	    builder.setSmallIcon(android.R.drawable.ic_menu_info_details)
	        .setContentTitle("RunDistance Service")
	        .setPriority(Notification.PRIORITY_MIN)
	        .setCategory(NotificationCompat.CATEGORY_SERVICE)
	        .setWhen(System.currentTimeMillis())
	        .setContentText("RunDistance GPS");
	    return builder.build();
	}
	
	@RequiresApi(Build.VERSION_CODES.O)
    synchronized private String createChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        String name = "RunDistance Service";
        int importance = NotificationManager.IMPORTANCE_LOW;

        // The channel id returned below must equal this id so the notification is posted on this
        // channel. Creating a channel that already exists does not change its importance.
        NotificationChannel mChannel = new NotificationChannel("RunDistance Service", name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            // Without a notification manager the service cannot post its notification, so it stops
            // itself.
            stopSelf();
        }
        return "RunDistance Service";
    }	
	
	/**
	 * The body is empty, so calls to log produce no output, while the Log.w calls above do.
	 */
	private static void log(String tag, String msg)
	{
	}
}
