/*
 * Runs a job over and over on its own thread, calling doJob and then sleeping sleeptime
 * milliseconds, until shouldDie is set. stopAndWaitUntilDied sets that flag and polls isActive
 * every 10 ms until the loop has ended.
 */
package beldevel.com.base;

import android.content.Context;

public class ThreadWorkerBase extends Thread {
	protected IBeldevelServiceJob job = null;
	/**
	 * Volatile so that writes from the controlling thread are seen by the worker thread and the
	 * reverse.
	 */
	protected volatile boolean isActive = false;
	protected volatile boolean shouldDie = false;
	protected Context context = null;
	protected long sleeptime = 1000;
	
	public ThreadWorkerBase(Context ctx, IBeldevelServiceJob job, long sleeptimevalue)
	{
	    this.job = job;
	    sleeptime = sleeptimevalue;
	    isActive = true;
	    context = ctx;
	}
	
	public void run()
	{
	    isActive = true;
	    doWorkLoop();
	    isActive = false;
	}
	
	protected void doWorkLoop()
	{
	    while(!this.shouldDie)
	    {
	        try {
	            try {
	                job.doJob("FGService");
	            } catch( Exception e1) {
	                // a failing job must not end the loop
	            }
	            // An interrupt only cuts this sleep short; the loop keeps running until shouldDie
	            // is set.
	            Thread.sleep(sleeptime);
	        } catch( InterruptedException e) {
	        }    
	    }
	    isActive = false;
	}
	public boolean isActive()
	{
	    return this.isActive;
	}
	
	public void shouldDie()
	{
	    this.shouldDie = true;
	}
	
	/**
	 * Can block for up to one job run plus one sleep interval.
	 */
	public void stopAndWaitUntilDied()
	{
	    this.shouldDie();
	    while(this.isActive()) {
	        try {
	            Thread.sleep(10);
	        } catch( InterruptedException e ) {
	            
	        }
	    }
	}
}
