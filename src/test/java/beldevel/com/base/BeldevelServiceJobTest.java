/*
 * Calls doJob three times with gaps of about 20 and 60 ms. It checks the call count, the shortest
 * and longest gap, and the ratio of real to asked-for delay. It also checks that the reset clears
 * the count and sets the minimum gap back to Long.MAX_VALUE.
 */
package beldevel.com.base;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BeldevelServiceJobTest {

    @Test
    public void jobCallStatistics() throws Exception {
        // The 10 is the asked-for delay in ms that getJobCallRatio compares the real gaps against.
        BeldevelServiceJob job = new BeldevelServiceJob(10);
        assertEquals(1, job.getJobCallRatio()); // no calls yet
        job.doJob("test");
        Thread.sleep(20);
        job.doJob("test");
        Thread.sleep(60);
        job.doJob("test");

        assertEquals(3, job.getJobCalls());
        assertTrue(job.getMinJobCallDelay() >= 20 && job.getMinJobCallDelay() < 60);
        assertTrue(job.getMaxJobCallDelay() >= 60);
        assertTrue(job.getJobCallRatio() >= 2); // about 27 ms a call with 10 ms asked for

        job.resetStartTimeAndJobCalls();
        assertEquals(0, job.getJobCalls());
        assertEquals(Long.MAX_VALUE, job.getMinJobCallDelay());
    }
}
