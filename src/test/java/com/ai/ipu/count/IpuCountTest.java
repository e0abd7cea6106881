package com.ai.ipu.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ai.ipu.count.info.IpuCountReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class IpuCountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CountServers.clear();
        IpuCount.init(app);
    }

    /** Asserts that the report with marker reached one default and the define collector, as type, key, time, then fields; gives the default port. */
    static int assertSent(String marker, int type, String fields) throws Exception {
        Pattern expected = Pattern.compile(Pattern.quote(type + "###" + IpuCountReport.getLogKey() + "###") + "\\d{12}###" + Pattern.quote(fields));
        CountServers.Report first = CountServers.await(marker);
        CountServers.Report second = CountServers.await(marker);
        for (CountServers.Report report : new CountServers.Report[]{first, second}) {
            assertTrue(report.text, expected.matcher(report.text).matches());
        }
        int defaultPort = first.port == CountServers.DEFINE ? second.port : first.port;
        assertTrue(defaultPort == CountServers.DEFAULT_A || defaultPort == CountServers.DEFAULT_B);
        assertEquals(CountServers.DEFINE, first.port + second.port - defaultPort);
        return defaultPort;
    }

    @Test
    public void reportsReachTheDefaultAndTheDefineServerPollingTheDefaultOnes() throws Exception {
        long start = System.currentTimeMillis() - 5000;
        String at = IpuCount.formatTime(start);
        IllegalStateException crash = new IllegalStateException("boom");
        List<Integer> defaultPorts = new ArrayList<Integer>();

        IpuCount.sendOper("click", "login-oper", 1, null);
        defaultPorts.add(assertSent("login-oper", 0, "click###login-oper###1###null###null###null###\u65e0###\u65e0###"));
        IpuCount.sendPlugin(start, 5, "camera-plugin", 1, null);
        defaultPorts.add(assertSent("camera-plugin", 1, at + "###5###camera-plugin###\u65e0###1###null###null###null###"));
        IpuCount.sendPage(start, 5, "home-page", "{\"id\":1}", 1, null);
        defaultPorts.add(assertSent("home-page", 2, at + "###5###home-page###{\"id\":1}###\u65e0###1###null###null###null###"));
        IpuCount.sendData(start, 5, "query-data", "p=1", 0, crash);
        defaultPorts.add(assertSent("query-data", 3, at + "###5###query-data###p=1###\u65e0###0###class java.lang.IllegalStateException###"
                + getClass().getName() + "###reportsReachTheDefaultAndTheDefineServerPollingTheDefaultOnes###"));
        IpuCount.sendCrash(crash, "crash.log");
        assertSent("crash.log", 4, com.ai.ipu.count.info.DeviceInfo.getInstance().getCrashData() + "###class java.lang.IllegalStateException###"
                + getClass().getName() + "###reportsReachTheDefaultAndTheDefineServerPollingTheDefaultOnes###boom###crash.log");

        for (int i = 1; i < defaultPorts.size(); i++) {
            assertNotEquals(defaultPorts.get(i - 1), defaultPorts.get(i));
        }
    }

    @Test
    public void aCustomReportReachesTheDefineServerOnly() throws Exception {
        IpuCount.sendDefine("custom-content");
        CountServers.Report report = CountServers.await("custom-content");
        assertEquals(CountServers.DEFINE, report.port);
        assertTrue(report.text, report.text.matches(Pattern.quote("6###" + IpuCountReport.getLogKey() + "###") + "\\d{12}###custom-content"));

        // a report sent after it reaches both servers: by then a copy at a default server would have come
        IpuCount.sendOper("click", "after-define", 1, null);
        CountServers.await("after-define");
        CountServers.await("after-define");
        assertTrue(CountServers.left("custom-content").isEmpty());
    }
}
