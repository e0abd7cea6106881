/*
 * Switches the shadowed connectivity to no active network and checks that reports are appended to
 * per-kind files under the files directory's IpuCount folder. Each entry ends with ~~~, and
 * nothing is sent. Once the network is back, the next send or a new init resends the entries in
 * order and empties the file. The copies go to the define collector, or to a default one when
 * defineLoadBalance is null.
 */
package com.ai.ipu.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ai.ipu.count.util.CountServiceManager;
import com.ai.ipu.mobile.net.balance.LoadBalanceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private NetworkInfo online;

    @Before
    public void setUp() {
        CountServers.clear();
        IpuCount.init(app);
        // Kept so each test can switch the network back to what it was after taking it away.
        online = connectivity.getActiveNetworkInfo();
    }

    /** @return the log's content once it holds marker and has stayed the same for 100 ms */
    private String cached(String logName, String marker) throws Exception {
        // Each cache file is named after its report kind and sits in IpuCount/ under the app's
        // files directory.
        File log = new File(app.getFilesDir(), "IpuCount/" + logName);
        String content = null;
        // Polls every 100 ms for about ten seconds, and a missing file reads as empty. Returning
        // only after two equal reads waits out writes still in progress. If the marker never
        // appears, the last content is returned rather than failing.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            String now = log.exists() ? content(log) : "";
            // An empty marker matches any content, so that call only waits for the file to stop
            // changing.
            if (now.contains(marker) && now.equals(content)) {
                break;
            }
            content = now;
        }
        return content;
    }

    private static String content(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits for the resent copies, all at the define server, and gives their texts in the order they came. */
    private static List<String> resent(String marker, int copies) throws Exception {
        // Waits up to five seconds for the expected count, then 200 ms more so that a surplus copy
        // would arrive and break the comparison.
        for (int i = 0; i < 100 && CountServers.left(marker).size() < copies; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        List<String> texts = new ArrayList<String>();
        for (CountServers.Report report : CountServers.left(marker)) {
            // Every resent copy must come from the define collector, not from a default one.
            assertEquals(CountServers.DEFINE, report.port);
            texts.add(report.text);
        }
        return texts;
    }

    @Test
    public void offlineReportsAreCachedThenResentInOrderWithTheNextSend() throws Exception {
        // With a null active network, DeviceInfo.isNetworkConnected returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        IpuCount.sendOper("click", "cached-first", 1, null);
        IpuCount.sendOper("click", "cached-second", 1, null);
        String operations = cached("OPERATION_LOG", "cached-second");
        // Two type-0 entries, each ending with ~~~, and neither containing a tilde inside.
        assertTrue(operations, operations.matches("(0###[^~]+###~~~){2}"));
        // The pause lets any wrongly sent copy arrive before the test asserts that none did.
        Thread.sleep(200);
        assertTrue(CountServers.left("cached-").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The first send after the network is back starts the resend. Its own report still goes to
        // a default collector and the define collector, hence the two awaits.
        IpuCount.sendPage(0, 1, "online-page", "p", 1, null);
        CountServers.await("online-page");
        CountServers.await("online-page");
        // Expects as many copies as cached entries; splitting on ~~~ gives 2 here.
        List<String> texts = resent("cached-", operations.split("~~~").length);
        // Joining the texts with ~~~ must rebuild the file exactly, which shows that order and
        // content are kept.
        assertEquals(operations, String.join("~~~", texts) + "~~~");
        // The empty marker makes this wait for the file to settle, and the file must then be
        // empty.
        assertEquals("", cached("OPERATION_LOG", ""));
    }

    @Test
    public void withoutADefineServerCachedReportsAreResentToTheDefaultOne() throws Exception {
        // The static load balance is set to null here and restored in finally, so later tests keep
        // the define collector.
        LoadBalanceHelper define = CountServiceManager.defineLoadBalance;
        CountServiceManager.defineLoadBalance = null;
        try {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            IpuCount.sendData(0, 1, "cached-data", "d", 1, null);
            String data = cached("DATA_COUNT_LOG", "cached-data");

            shadowOf(connectivity).setActiveNetworkInfo(online);
            IpuCount.sendPage(0, 1, "default-only-page", "p", 1, null);
            // Without a define collector, the cached data report goes to a default port instead.
            CountServers.Report resent = CountServers.await("cached-data");
            assertNotEquals(CountServers.DEFINE, resent.port);
            // With one entry, the file is that report's text plus its trailing ~~~.
            assertEquals(data, resent.text + "~~~");
        } finally {
            CountServiceManager.defineLoadBalance = define;
        }
    }

    @Test
    public void initResendsACachedMultiLineReport() throws Exception {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The newline in the message makes the cached entry span two lines, so the resend must
        // keep it whole across the break.
        IpuCount.sendCrash(new IllegalStateException("first line\nsecond line"), "crash.log");
        String crashes = cached("CRASH_COUNT_LOG", "crash.log");

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A second init while online resends the crash cache without any new send.
        IpuCount.init(app);
        // Waits on the second message line, which only the resent crash report contains.
        List<String> texts = resent("second line", crashes.split("~~~").length);
        assertEquals(crashes, String.join("~~~", texts) + "~~~");
        assertTrue(texts.get(0), texts.get(0).contains("###first line\nsecond line###crash.log"));
        assertEquals("", cached("CRASH_COUNT_LOG", ""));
    }
}
