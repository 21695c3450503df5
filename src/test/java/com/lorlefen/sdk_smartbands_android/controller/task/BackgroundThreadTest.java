/*
 * Checks that a BackgroundThread worker started on an empty queue stops once it is interrupted.
 */
package com.lorlefen.sdk_smartbands_android.controller.task;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundThreadTest {

    @Test
    public void anInterruptedWorkerEnds() throws Exception {
        BackgroundThread worker = new BackgroundThread("worker", new Queue<ITask>());
        worker.start();
        Thread.sleep(100);
        worker.interrupt();
        // The two-second bound makes a worker that ignores interruption fail the assertion instead
        // of hanging the test.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }
}
