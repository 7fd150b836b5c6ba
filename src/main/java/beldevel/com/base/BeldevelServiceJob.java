/*
 * Records timing statistics for a job that some caller invokes repeatedly. Each doJob call stores
 * the given herkunft, counts the call and updates the last, min and max delay between consecutive
 * calls. resetStartTimeAndJobCalls restores the initial values and restarts the clock that
 * getJobCallRatio measures from. The result, underlying-object and release methods do nothing
 * here.
 */
package beldevel.com.base;

import java.io.Serializable;

public class BeldevelServiceJob implements IBeldevelServiceJob, Serializable {

    private long actualJobCallTime = 0;
    private long lastJobCallTime = 0;
    private long lastJobCallDelay = 0;
    /**
     * These start at their extreme values, so the getters return Long.MAX_VALUE and Long.MIN_VALUE
     * until a second doJob call yields the first delay.
     */
    private long minJobCallDelay = Long.MAX_VALUE;
    private long maxJobCallDelay = Long.MIN_VALUE;
    private long jobCalls = 0;

    private String herkunft = "NNService";

    private long startTime = System.currentTimeMillis();

    private long sleeptime = 0;

    public BeldevelServiceJob(long sleeptime) {
        this.sleeptime = sleeptime;
    }

    @Override
    public void doJob(String herkunft) {
        this.herkunft = herkunft;

        this.jobCalls++;
        lastJobCallTime = this.actualJobCallTime;
        this.actualJobCallTime = System.currentTimeMillis();

        // The first call after construction or reset has no previous time, so no delay is
        // recorded. Example: calls at 1000 and 1500 give a delay of 500.
        if (this.lastJobCallTime > 0) {
            this.lastJobCallDelay = this.actualJobCallTime - this.lastJobCallTime;
            if (this.lastJobCallDelay > this.maxJobCallDelay) this.maxJobCallDelay = this.lastJobCallDelay;
            if (this.lastJobCallDelay < this.minJobCallDelay) this.minJobCallDelay = this.lastJobCallDelay;
        }

    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getHerkunft() {
        return herkunft;
    }

    @Override
    public void resetStartTimeAndJobCalls() {
        this.actualJobCallTime = 0;
        this.lastJobCallTime = 0;
        this.lastJobCallDelay = 0;
        this.minJobCallDelay = Long.MAX_VALUE;
        this.maxJobCallDelay = Long.MIN_VALUE;
        this.jobCalls = 0;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public long getMaxJobCallDelay() {
        return maxJobCallDelay;
    }

    @Override
    public long getMinJobCallDelay() {
        return minJobCallDelay;
    }


    @Override
    public long getJobCalls() {
        return jobCalls;
    }

    @Override
    public long getJobCallRatio() {
        /* Über Ratio kann festgestellt werden, dass der Job unregelmäßig ausgeführt wird.
        Wenn der Gerät "schlafen" geht, verzögert sich das Ausführen dec Jobs.
        Da der Job aber dann viele male und schneller hintereinander aufgerufen wird,
        kommen die Timings dann doch wieder hin.
        Der Ratio kann anzeigen, dass es "nicht richtig läuft"
         */
        if (jobCalls == 0) return 1;
        // Integer division: 10000 ms since start over 5 calls gives 2000, and a sleeptime of 1000
        // then gives a ratio of 2. On schedule, the ratio is 1.
        long t = (System.currentTimeMillis()-this.startTime) / this.jobCalls;
        t = t / this.sleeptime;
        return t;
    }

    @Override
    public Object getCurrentResult() {
        return null;
    }

    @Override
    public Object getUnderlayingObject() {
        return null;
    }

    @Override
    public void releaseResources() {

    }

}
