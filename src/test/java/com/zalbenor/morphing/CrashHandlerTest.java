/*
 * Checks the uncaught exception handler that is the default after launch. It must write the
 * throwable, with its cause chain, to crashs/error-crashs.log on external storage, show that
 * directory's path in a toast, and kill the process. The second test calls it from a plain thread,
 * which must still produce the log.
 */
package com.zalbenor.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionOfTheUiThreadIsWrittenToTheCrashLog() throws Exception {
        Screens.mountStorage();
        Screens.launch();
        Throwable crash = new IllegalStateException("outer failure", new IOException("inner cause"));

        // The handler is called directly instead of throwing, so the test thread goes on and can
        // read the log.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File dir = new File(Environment.getExternalStorageDirectory(), "crashs");
        String log = new String(Files.readAllBytes(new File(dir, "error-crashs.log").toPath()));
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: outer failure"));
        assertTrue(log, log.contains("Caused by: java.io.IOException: inner cause"));
        // Besides the Caused by line, the cause must also start a line of its own.
        assertTrue(log, log.contains("\njava.io.IOException: inner cause"));
        assertEquals(dir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // ShadowProcess records the kill instead of ending the test's JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aCrashOnAThreadWithoutALooperIsWrittenToTheCrashLogToo() throws Exception {
        Screens.mountStorage();
        Screens.launch();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A plain Thread has no Looper; this checks that the handler still writes the log there.
        Thread worker = new Thread(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("worker failure")));

        worker.start();
        // join keeps the file check from running before the handler has returned.
        worker.join();

        File log = new File(Environment.getExternalStorageDirectory(), "crashs/error-crashs.log");
        assertTrue(log.isFile());
        assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("java.lang.IllegalStateException: worker failure"));
    }
}
