/*
 * Calls each IpuCount send method and checks, through CountServers, which collector port each
 * datagram reaches and what text it carries. A typed report must reach one default collector and
 * the define collector, and consecutive default ports must differ. A custom report must reach the
 * define collector only.
 */
package com.ai.ipu.count;

import static com.ai.ipu.count.CountServers.assertSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ai.ipu.count.info.DeviceInfo;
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
        // Clearing first stops copies left over from earlier tests from matching a marker. Init
        // runs before each test because Robolectric gives every test its own application.
        CountServers.clear();
        IpuCount.init(app);
    }

    @Test
    public void reportsReachTheDefaultAndTheDefineServerPollingTheDefaultOnes() throws Exception {
        // Five seconds back, so the report's start time is a known past value; the expected text
        // holds the same formatTime output.
        long start = System.currentTimeMillis() - 5000;
        String at = IpuCount.formatTime(start);
        IllegalStateException crash = new IllegalStateException("boom");
        List<Integer> defaultPorts = new ArrayList<Integer>();

        IpuCount.sendOper("click", "login-oper", 1, null);
        // Operation reports are type 0, and the null exception shows up as three literal null
        // fields. query-data's report below carries the exception details in those same places.
        defaultPorts.add(assertSent("login-oper", 0, Pattern.quote("click###login-oper###1###null###null###null###\u65e0###\u65e0###")));
        IpuCount.sendPlugin(start, 5, "camera-plugin", 1, null);
        defaultPorts.add(assertSent("camera-plugin", 1, Pattern.quote(at + "###5###camera-plugin###\u65e0###1###null###null###null###")));
        IpuCount.sendPage(start, 5, "home-page", "{\"id\":1}", 1, null);
        defaultPorts.add(assertSent("home-page", 2, Pattern.quote(at + "###5###home-page###{\"id\":1}###\u65e0###1###null###null###null###")));
        IpuCount.sendData(start, 5, "query-data", "p=1", 0, crash);
        // With an exception, those three fields become its Class printed by toString, then the
        // class and method named in its stack trace, which are this test.
        defaultPorts.add(assertSent("query-data", 3, Pattern.quote(at + "###5###query-data###p=1###\u65e0###0###class java.lang.IllegalStateException###"
                + getClass().getName() + "###reportsReachTheDefaultAndTheDefineServerPollingTheDefaultOnes###")));
        IpuCount.sendCrash(crash, "crash.log");
        // A crash report, type 4, starts with manufacturer, model and release, and ends with the
        // message and the file name passed in. Its default port is not collected for the
        // alternation check.
        assertSent("crash.log", 4, Pattern.quote(DeviceInfo.getInstance().getCrashData() + "###class java.lang.IllegalStateException###"
                + getClass().getName() + "###reportsReachTheDefaultAndTheDefineServerPollingTheDefaultOnes###boom###crash.log"));

        // With two default collectors, different consecutive ports mean the four typed sends
        // alternate between them.
        for (int i = 1; i < defaultPorts.size(); i++) {
            assertNotEquals(defaultPorts.get(i - 1), defaultPorts.get(i));
        }
    }

    @Test
    public void aCustomReportReachesTheDefineServerOnly() throws Exception {
        IpuCount.sendDefine("custom-content");
        CountServers.Report report = CountServers.await("custom-content");
        assertEquals(CountServers.DEFINE, report.port);
        // Type 6 carries only the log key, the twelve-digit time and the content itself.
        assertTrue(report.text, report.text.matches(Pattern.quote("6###" + IpuCountReport.getLogKey() + "###") + "\\d{12}###custom-content"));

        // a report sent after it reaches both servers: by then a copy at a default server would have come
        IpuCount.sendOper("click", "after-define", 1, null);
        CountServers.await("after-define");
        CountServers.await("after-define");
        assertTrue(CountServers.left("custom-content").isEmpty());
    }
}
