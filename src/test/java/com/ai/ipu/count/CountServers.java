package com.ai.ipu.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.count.info.IpuCountReport;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import countserver.CountServer;

/**
 * The count-server stand-ins that the tests' count-service.properties points at, started once:
 * the default look-up answers two collectors with polling, the define look-up one collector.
 */
public class CountServers {
    public static final int DEFAULT_A = 18966;
    public static final int DEFAULT_B = 18967;
    public static final int DEFINE = 18968;

    /** A datagram and the collector port it reached. */
    public static class Report {
        public final int port;
        public final String text;

        Report(int port, String text) {
            this.port = port;
            this.text = text;
        }
    }

    private static final List<Report> received = new ArrayList<Report>();

    static {
        try {
            CountServer.start(18866, 1, new int[]{DEFAULT_A, DEFAULT_B}, CountServers::receive);
            CountServer.start(18867, 1, new int[]{DEFINE}, CountServers::receive);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void receive(int port, String text) {
        received.add(new Report(port, text));
        CountServers.class.notifyAll();
    }

    /** Forgets what has arrived so far. */
    public static synchronized void clear() {
        received.clear();
    }

    /** @return the first report that contains marker, taken out of those that arrived, waiting ten seconds at most */
    public static synchronized Report await(String marker) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (Report report : received) {
                if (report.text.contains(marker)) {
                    received.remove(report);
                    return report;
                }
            }
            long left = end - System.currentTimeMillis();
            assertTrue("no report with " + marker, left > 0);
            CountServers.class.wait(left);
        }
    }

    /** @return the reports that contain marker among those that arrived and were not taken */
    public static synchronized List<Report> left(String marker) {
        List<Report> reports = new ArrayList<Report>();
        for (Report report : received) {
            if (report.text.contains(marker)) {
                reports.add(report);
            }
        }
        return reports;
    }

    /**
     * Asserts that the report with marker reached one default collector and the define collector,
     * as its type, the log key, the time, then what fieldsPattern matches; gives the default collector's port.
     */
    public static int assertSent(String marker, int type, String fieldsPattern) throws Exception {
        Pattern expected = Pattern.compile(Pattern.quote(type + "###" + IpuCountReport.getLogKey() + "###") + "\\d{12}###" + fieldsPattern);
        Report first = await(marker);
        Report second = await(marker);
        for (Report report : new Report[]{first, second}) {
            assertTrue(report.text, expected.matcher(report.text).matches());
        }
        int defaultPort = first.port == DEFINE ? second.port : first.port;
        assertTrue(defaultPort == DEFAULT_A || defaultPort == DEFAULT_B);
        assertEquals(DEFINE, first.port + second.port - defaultPort);
        return defaultPort;
    }
}
