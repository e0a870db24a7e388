/*
 * Tests MessageThread's ordering through a Recorder whose message 0 blocks until released, which
 * keeps later posts waiting in the queue. A post with its last argument true drops the pending
 * ones, shutdown lets the rest run and ends the thread, and such a clearing post keeps the message
 * shutdown queued. The last test starts and stops MorphEditEngine's render thread and watches
 * every thread for uncaught exceptions.
 */
package com.zalbenor.morphing.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MessageThreadTest {

    static class Recorder extends MessageThread {
        final List<Integer> handled = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch firstTaken = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        public void handle(int msgType, Payload message) throws InterruptedException {
            handled.add(msgType);
            // Message 0 signals that the worker has taken it, then holds the worker until the test
            // counts down release.
            if (msgType == 0) {
                firstTaken.countDown();
                release.await();
            }
        }
    }

    @Test
    public void messagesRunInOrderClearDropsPendingOnesAndShutdownFinishesTheRest() throws Exception {
        Recorder thread = new Recorder();
        thread.post(0, null, false);
        thread.firstTaken.await();
        thread.post(1, null, false);
        thread.post(2, null, false);
        // Posted while 0 still runs, this clearing post drops 1 and 2, so 0, 3 and 4 are handled.
        thread.post(3, null, true);
        thread.post(4, null, false);
        thread.release.countDown();
        thread.shutdown();
        assertEquals(Arrays.asList(0, 3, 4), thread.handled);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aClearingPostWhileShutdownWaitsKeepsItsQuitMessage() throws Exception {
        Recorder thread = new Recorder();
        thread.post(0, null, false);
        thread.firstTaken.await();
        Thread stopper = new Thread(() -> {
            try {
                thread.shutdown();
            } catch (InterruptedException ignored) {
            }
        });
        stopper.start();
        // Nothing else posts here, so the queue becomes non-empty only once shutdown, on the other
        // thread, has queued its message; the clearing post below is then sure to come after it.
        while (thread.queue.isEmpty()) {
            Thread.sleep(1);
        }
        thread.post(5, null, true);
        thread.release.countDown();
        stopper.join(5000);
        assertFalse(thread.isAlive());
        // Only 0 is handled: 5 sits behind the kept quit message, and the thread ends before
        // reaching it.
        assertEquals(Arrays.asList(0), thread.handled);
    }

    @Test
    public void stoppingTheEditEngineEndsItsRenderThreadWithoutACrash() throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception on any thread is collected instead of going to the previous
        // handler, which the finally block restores.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            MorphEditEngine engine = new MorphEditEngine(null);
            engine.startRenderThread();
            MessageThread thread = engine.renderThread;
            engine.stopRenderThread();
            thread.join(5000);
            assertFalse(thread.isAlive());
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
