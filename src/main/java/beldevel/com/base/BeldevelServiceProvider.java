/*
 * Runs an Android started service that builds a GPSServiceJob from the BeldevelProperties in the
 * start intent. It optionally starts GPS logging, starts a Worker thread, holds a partial wake
 * lock when useWakeLock is nonzero, and hands the job to UpdateWidgetService. onDestroy undoes
 * these steps in turn: widget teardown, wake-lock release, stopping the worker, then releasing the
 * job's resources. Bound clients get a Binder that returns this service instance. doJob forwards
 * to the job under a static lock and skips the call when one is already in progress.
 */
package beldevel.com.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import beldevel.com.rundistance.GPSServiceJob;

public class BeldevelServiceProvider extends Service {

    /**
     * Set on every start command, even the sticky restart with a null intent, and passed to
     * UpdateWidgetService in both startup and teardown.
     */
    public static Context BeldevelServiceProviderContext;

    /**
     * Static, so every instance of this class shares the lock, while the locked flag is per
     * instance.
     */
    private static Object lockObj = new Object();

    private Worker worker = null;
    private IBeldevelServiceJob serviceJob = null;
    private long sleeptime = 1000;

    private final IBinder mBinder = new BeldevelServiceProviderBinder();

    private AlarmManager alarmManager = null;
    private PendingIntent pendingAlarmIntent = null;

    private long bindCalls = 0;
    private long unBindCalls = 0;

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Each pass of its loop sleeps for sleeptime and then rechecks shouldDie, so a stop request
     * takes effect after at most one period (about 1000 ms by default).
     */
    class Worker extends Thread {
        protected volatile boolean isActive = false;//running

        protected volatile boolean isStarted = false;

        protected volatile boolean shouldDie = false;//it means that the thread has been called for termination

        protected BeldevelServiceProvider serviceProvider = null;//owning service

        protected long sleeptime = 1000;//sleep period of the work loop

        public Worker(BeldevelServiceProvider serviceProvider, long sleeptime) {
            super();

            this.serviceProvider = serviceProvider;
            this.sleeptime = sleeptime;

            isActive = true;
        }

        @Override
        public void run() {
            isActive = true; //thread is started

            doWorkLoop(); //method with main loop of thread

            isActive = false; //thread has been finished
        }

        protected void doWorkLoop() {
            isStarted = true;
            while (!shouldDie) //until flag for termination will set up on "true value"
            {
                try {
                    sleep(sleeptime);
                } catch (InterruptedException e) {
                    shouldDie = true; //flag for termination setting up, if InterruptedException has been thrown
                    break;
                }
            }

            isActive = false; //loop has been left
        }

        public boolean isActive() {
            return isActive;
        }

        public void shouldDie() {
            shouldDie = true;
        }

        /**
         * Polls isActive every 10 ms and swallows interrupts, so it returns only after the
         * worker's loop has ended.
         */
        public void stopAndWaitUntilDied() {
            this.shouldDie();
            while (this.isActive()) {
                try {
                    sleep(10);
                } catch (InterruptedException ie) {
                }
            }
        }

    }

    public IBinder onBind(Intent intent) {
        bindCalls++;
        return mBinder;
    }

    public boolean onUnbind(Intent intent){
        unBindCalls++;
        // Returning false means the system does not call onRebind when clients bind again.
        return false;
    }

    public long getBindCalls() { return bindCalls; }
    public long getUnBindCalls() { return unBindCalls; }

    protected void doJob(String herkunft) {

        // Checked before taking the lock, so a call made while another is inside the block returns
        // at once and is dropped, not queued.
        if (locked) return;

        synchronized (lockObj) {
            locked = true;
            if (this.serviceJob != null) {
                serviceJob.doJob(herkunft);
            }
            locked = false;
        }

    }

    public class BeldevelServiceProviderBinder extends Binder {
        public BeldevelServiceProvider getService() {
            return BeldevelServiceProvider.this;
        }
    }

    @Override
    public void onCreate() {
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        BeldevelServiceProviderContext = this.getBaseContext();
        // A sticky restart delivers a null intent, so no job, worker or wake lock is created.
        if (intent == null) return START_STICKY; // sticky restart: no settings to measure with

        // The job, the worker period and the wake-lock choice all come from this "props" extra.
        props = (BeldevelProperties) intent.getSerializableExtra("props");
        serviceJob = createServiceJob(props);

        GPSTracker gpsTracker = (GPSTracker) serviceJob.getUnderlayingObject();

        String gpsLogFileName = intent.getStringExtra("gpsloggerfilename");
        // Logging starts only when a non-empty "gpsloggerfilename" extra is present.
        if (gpsLogFileName != null && !"".equals(gpsLogFileName)) gpsTracker.startGPSLogging(gpsLogFileName);

        this.worker = new Worker(this, props.getLong("serviceJobSleepTimeMs"));
        this.worker.start();

        if (props.getLong("useWakeLock") != 0) this.startWakeLock();

        UpdateWidgetService.startup(BeldevelServiceProviderContext,serviceJob,props.getLong("serviceJobSleepTimeMs"));

        // Let it continue running until it is stopped.
        return START_STICKY;
    }

    private BeldevelProperties props = null;

    protected IBeldevelServiceJob createServiceJob() {
        return new GPSServiceJob(sleeptime);
    }

    protected IBeldevelServiceJob createServiceJob(long serviceJobSleepTimeMs, long gpsMinDistMeter, long gpsMinTimeMs) {
        return new GPSServiceJob(serviceJobSleepTimeMs, gpsMinDistMeter, gpsMinTimeMs);
    }

    protected IBeldevelServiceJob createServiceJob(BeldevelProperties props) {
        return new GPSServiceJob(props);
    }

    @Override
    public void onDestroy() {
        UpdateWidgetService.teardown(BeldevelServiceProviderContext);

        this.stopWakeLock();
        if (worker != null) {
            this.worker.shouldDie();
            // The constructor already set isActive to true, so waiting on a worker whose loop
            // never began would never end; isStarted guards that case.
            if (worker.isStarted) this.worker.stopAndWaitUntilDied();
            this.worker = null;
        }

        if (this.serviceJob != null) {
            this.serviceJob.releaseResources();
            this.serviceJob = null;
        }
    }

    private boolean locked = false;

    public IBeldevelServiceJob getServiceJob() {
        return this.serviceJob;
    }

    private void startWakeLock(){
        // Releasing any lock already held keeps a repeated start from leaving an extra acquired
        // lock behind.
        this.stopWakeLock();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, and acquire without a
        // timeout holds it until stopWakeLock.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":MyWakelockTag");
        wakeLock.acquire();
    }

    private void stopWakeLock() {
        if (this.wakeLock != null) {
            wakeLock.release();
            this.wakeLock = null;
        }
    }
}
