/*
 * Contract for a repeatedly run job. doJob runs it with a herkunft label, and the other methods
 * expose call-timing statistics, a reset, a result and cleanup.
 */
package beldevel.com.base;

public interface IBeldevelServiceJob {

    String getHerkunft();

    void doJob(String herkunft);
    void resetStartTimeAndJobCalls();
    void releaseResources();

    // Statistics Methods
    public long getMaxJobCallDelay();
    public long getMinJobCallDelay();
    public long getJobCalls();
    public long getJobCallRatio();

    public long getStartTime();

    // Result access
    public Object getCurrentResult();

    // Access to underlaying Objects
    public Object getUnderlayingObject();

}
