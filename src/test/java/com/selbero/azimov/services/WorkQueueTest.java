/*
 * Checks that a WorkQueue with one worker runs a task added to the front before those added to the
 * end, and keeps running after a task throws. A blocking task holds the worker while three
 * Recording tasks are queued. A latch then releases it, and the log shows the order the tasks ran
 * in.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkQueueTest {

    /**
     * Records its uid in the shared log and counts down before it may throw, so a failing task
     * still releases the test's wait.
     */
    private static class Recording extends Task {
        final String id;
        final List<String> log;
        final CountDownLatch done;
        final boolean fail;

        Recording(String id, List<String> log, CountDownLatch done, boolean fail) {
            this.id = id;
            this.log = log;
            this.done = done;
            this.fail = fail;
        }

        @Override
        public String uid() {
            return id;
        }

        @Override
        protected void onFinish(boolean success) {
        }

        @Override
        public void run() {
            log.add(id);
            done.countDown();
            if (fail) {
                throw new IllegalStateException("task fails");
            }
        }
    }

    @Test
    public void oneWorkerRunsFrontTaskFirstAndSurvivesAFailingTask() throws Exception {
        // The log is written from the worker thread and read here, so a concurrent list is used.
        List<String> log = new CopyOnWriteArrayList<String>();
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch busy = new CountDownLatch(1);
        WorkQueue queue = new WorkQueue(1);
        // keep the worker busy so the next tasks wait in the queue
        queue.addTaskToLast(new Task() {
            public String uid() { return "blocker"; }
            protected void onFinish(boolean success) { }
            public void run() {
                busy.countDown();
                try { gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            }
        });
        // Waiting until the blocker runs ensures the next three tasks sit in the queue rather than
        // being taken one by one.
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        CountDownLatch done = new CountDownLatch(3);
        queue.addTaskToLast(new Recording("last", log, done, true));
        queue.addTaskToFront(new Recording("front", log, done, false));
        queue.addTaskToLast(new Recording("after-failure", log, done, false));
        assertTrue(queue.isTaskScheduled("front"));
        gate.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // front runs first though it was added second, and after-failure still runs after last
        // throws.
        assertEquals(List.of("front", "last", "after-failure"), log);
    }
}
