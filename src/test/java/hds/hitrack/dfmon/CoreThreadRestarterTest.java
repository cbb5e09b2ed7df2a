package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** A thread the monitor registered is started again when it has died. */
public class CoreThreadRestarterTest {

    /** A task that has ended and counts its restarts. */
    static final class DeadTask implements PollTask {
        int starts;
        public boolean isFinished() { return true; }
        public boolean isReady() { return false; }
        public long getElapsedMillis() { return 0; }
        public boolean isStopped() { ++starts; return true; }
        public void run() { }
    }

    @Test
    public void registeredDeadThreadIsRestartedOnce() throws Exception {
        final DeadTask task = new DeadTask();
        Thread t = new Thread("CoreRestartTest") {
            @Override
            public void run() {
                HitDFmon.INSTANCE.registerThread(task);
            }
        };
        t.start();
        t.join(5000);
        ThreadRestarter restarter = HitDFmon.INSTANCE.getThread("CoreRestartTest");
        assertNotNull(restarter);
        restarter.check();
        assertEquals(1, task.starts);
        // a second death within five minutes waits
        restarter.check();
        assertEquals(1, task.starts);
        assertEquals(1, restarter.getRestartCount());
    }
}
