/*
 * Checks the uncaught-exception path from end to end. The crash must leave a crash- file in the
 * files directory starting with the stack trace, and a type-4 report naming that file's absolute
 * path. The same exception must also be handed, once, to the handler that was the default before
 * IpuCount.init.
 */
package com.ai.ipu.count.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ai.ipu.count.CountServers;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.info.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class IpuCrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsReportedWithItsStackTraceFileThenHandedOn() throws Exception {
        CountServers.clear();
        // A copy-on-write list, because the worker thread adds to it while the test thread later
        // reads it.
        List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
        // Installed before IpuCount.init so that it is the earlier handler which the crash handler
        // finds and passes exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        Application app = RuntimeEnvironment.getApplication();
        IpuCount.init(app);

        IllegalStateException boom = new IllegalStateException("boom");
        Thread worker = new Thread(() -> {
            throw boom;
        });
        worker.start();
        // The uncaught handler runs in the dying worker thread, so join returns only after the
        // save, the send and the two-second wait are done.
        worker.join();

        // the stack trace is kept outside IpuCount/, whose files are all resent as report logs
        File[] crashFiles = app.getFilesDir().listFiles((folder, name) -> name.startsWith("crash-"));
        // Exactly one crash- file must exist; the files directory is checked directly, because the
        // file sits outside IpuCount/.
        assertEquals(1, crashFiles.length);
        assertTrue(new String(Files.readAllBytes(crashFiles[0].toPath())).startsWith("java.lang.IllegalStateException: boom"));
        CountServers.assertSent("boom", 4, Pattern.quote(DeviceInfo.getInstance().getCrashData() + "###class java.lang.IllegalStateException###"
                + getClass().getName() + "###anUncaughtExceptionIsReportedWithItsStackTraceFileThenHandedOn###boom###" + crashFiles[0].getAbsolutePath()));
        assertEquals(1, handedOn.size());
        assertSame(boom, handedOn.get(0));
    }
}
