package com.ai.ipu.count.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.count.CountServers;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.info.DeviceInfo;
import com.ai.ipu.count.info.IpuCountReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class IpuCrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsReportedWithItsStackTraceFileThenHandedOn() throws Exception {
        CountServers.clear();
        List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        IpuCount.init(RuntimeEnvironment.getApplication());

        IllegalStateException boom = new IllegalStateException("boom");
        Thread worker = new Thread(() -> {
            throw boom;
        });
        worker.start();
        worker.join();

        Matcher report = Pattern.compile(Pattern.quote("4###" + IpuCountReport.getLogKey() + "###") + "\\d{12}###"
                + Pattern.quote(DeviceInfo.getInstance().getCrashData() + "###class java.lang.IllegalStateException###"
                + getClass().getName() + "###anUncaughtExceptionIsReportedWithItsStackTraceFileThenHandedOn###boom###") + "(.+)")
                .matcher(CountServers.await("boom").text);
        assertTrue(report.matches());
        File crashFile = new File(report.group(1));
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), crashFile.getParentFile());
        assertTrue(new String(Files.readAllBytes(crashFile.toPath())).startsWith("java.lang.IllegalStateException: boom"));
        assertEquals(1, handedOn.size());
        assertSame(boom, handedOn.get(0));
    }
}
