/*
 * Wraps the nested classes the way the app does, with the configured Delegate, a monitor built
 * reflectively with an Activity, and a generated proxy. The calls are then checked through the
 * reports that reach CountServers. Other tests check that the app's count-config.xml overrides the
 * shipped one, and that a call not in the Delegate's list runs untouched. That call is logged only
 * while logging is on.
 */
package com.ai.ipu.count.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ai.ipu.count.CountServers;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.config.IpuCountConfig;
import com.ai.ipu.count.monitor.impl.IpuPageMonitor;
import com.ai.ipu.count.monitor.impl.IpuPluginMonitor;
import com.android.dx.stock.ProxyBuilder;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.regex.Pattern;

/** The classes below are counted by the tests' assets/count-config.xml (and Plugin by their count-config.xml). */
@RunWith(RobolectricTestRunner.class)
public class ProxyMonitorTest {

    /**
     * open is reported as a page, type 2, and close is not. The first array element becomes the
     * page name and the second its parameter.
     */
    public static class Page {
        public String open(JSONArray page) {
            return "opened";
        }

        public String close(JSONArray page) {
            return "closed";
        }
    }

    /**
     * Both methods are reported as data calls, type 3. fail's exception is reported with status 0
     * and still reaches the caller.
     */
    public static class Data {
        public void query(JSONArray request) {
        }

        public void fail(JSONArray request) {
            throw new IllegalStateException("no data");
        }
    }

    /**
     * The app's configuration maps this class to IpuPluginMonitor, which reports the first
     * argument as the plugin name.
     */
    public static class Plugin {
        public String run(String plugin) {
            return plugin;
        }
    }

    /**
     * Its entry lists no methods, so the proxy only logs the call when logging is on.
     */
    public static class Quiet {
        public String hello() {
            return "hello";
        }
    }

    @Before
    public void setUp() {
        CountServers.clear();
        IpuCount.init(RuntimeEnvironment.getApplication());
    }

    /** As the app does it: the Delegate of the class, its monitor made with the Activity, the proxy. */
    private static <T> T proxyOf(Class<T> type) throws Exception {
        Delegate delegate = IpuCountConfig.getCountConfigMap().get(type.getName());
        // The monitor constructor needs an Activity, so each proxy gets a freshly created one.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Object monitor = Class.forName(delegate.getAspectName()).getConstructor(Activity.class).newInstance(activity);
        // ProxyBuilder generates a subclass, which is why the counted classes are public, static
        // and have no-argument constructors.
        return ProxyBuilder.forClass(type).handler(new IpuCountDynaProxy(monitor, delegate.getMethodNames())).build();
    }

    /** @return the configuration as IpuCountConfig reads it for an app without its own assets/count-config.xml */
    @SuppressWarnings("unchecked")
    private static Map<String, Delegate> configWithoutTheAppsFile() throws Exception {
        // Every assets/ resource is hidden from this loader. It also defines its own copy of
        // IpuCountConfig, so that copy's static configuration is built anew from what the loader
        // can still see.
        ClassLoader withoutAssets = new ClassLoader(IpuCountConfig.class.getClassLoader()) {
            @Override
            public URL getResource(String name) {
                return name.startsWith("assets/") ? null : super.getResource(name);
            }

            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Every other class, Delegate included, comes from the parent, so the returned map
                // holds the test's own Delegate type and the cast below holds.
                if (!name.equals(IpuCountConfig.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // Reads the class bytes through the parent, because loading by name would return
                // the parent's already-initialised class.
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        // Called by reflection because the fresh class is a different type from the IpuCountConfig
        // this test is compiled against.
        return (Map<String, Delegate>) withoutAssets.loadClass(IpuCountConfig.class.getName()).getMethod("getCountConfigMap").invoke(null);
    }

    /** A monitored call's report: its start time, the duration in whole seconds (0 here), then fields. */
    private static void assertReported(String marker, int type, String fields) throws Exception {
        // The twelve-digit pattern matches the start time, and 0 is the duration because these
        // methods return at once.
        CountServers.assertSent(marker, type, "\\d{12}###0###" + Pattern.quote(fields));
    }

    @Test
    public void theAppsConfigurationWinsOverTheShippedOneWhichIsReadAlsoWithoutIt() throws Exception {
        // With the app's file present, Plugin maps to IpuPluginMonitor; with only the shipped
        // file, it maps to IpuPageMonitor.
        assertEquals(IpuPluginMonitor.class.getName(), IpuCountConfig.getCountConfigMap().get(Plugin.class.getName()).getAspectName());
        assertEquals(IpuPageMonitor.class.getName(), configWithoutTheAppsFile().get(Plugin.class.getName()).getAspectName());
    }

    @Test
    public void aPageMethodIsReportedAndOneNotConfiguredRunsUntouched() throws Exception {
        Page page = proxyOf(Page.class);
        // close runs before open, so any report from close would be sent before the awaited one,
        // and the emptiness check afterwards means something.
        assertEquals("closed", page.close(new JSONArray("[\"closed-page\", \"p\"]")));
        assertEquals("opened", page.open(new JSONArray("[\"home-page\", \"id=1\"]")));
        assertReported("home-page", 2, "home-page###id=1###\u65e0###1###null###null###null###");
        assertTrue(CountServers.left("closed-page").isEmpty());
    }

    @Test
    public void dataMethodsAreReportedWithTheirStatusAndTheCallerGetsTheExceptionItself() throws Exception {
        Data data = proxyOf(Data.class);
        // The first array element names the data call and the second is its parameter.
        data.query(new JSONArray("[\"orders-query\", \"id=7\"]"));
        assertReported("orders-query", 3, "orders-query###id=7###\u65e0###1###null###null###null###");
        // The caller gets the original exception, not a wrapper, so its type and message survive.
        IllegalStateException thrown = assertThrows(IllegalStateException.class,
                () -> data.fail(new JSONArray("[\"orders-fail\", \"id=8\"]")));
        assertEquals("no data", thrown.getMessage());
        // A failed call reports status 0, the exception's Class, and then Data and fail as the
        // class and method.
        assertReported("orders-fail", 3, "orders-fail###id=8###\u65e0###0###class java.lang.IllegalStateException###" + Data.class.getName() + "###fail###");
    }

    @Test
    public void aPluginMethodIsReportedWithItsFirstArgument() throws Exception {
        assertEquals("camera-plugin", proxyOf(Plugin.class).run("camera-plugin"));
        // Unlike page and data reports, there is no parameter field after the name.
        assertReported("camera-plugin", 1, "camera-plugin###\u65e0###1###null###null###null###");
    }

    @Test
    public void aCountedClassWithoutMethodsIsLoggedOnlyWhenLoggingIsOn() throws Exception {
        Quiet quiet = proxyOf(Quiet.class);
        assertEquals("hello", quiet.hello());
        // With logging off, a call to a method not in the Delegate's list leaves nothing under the
        // proxy's tag.
        assertTrue(ShadowLog.getLogsForTag("IpuCountDynaProxy").isEmpty());
        IpuCount.setLoggingEnable(true);
        try {
            assertEquals("hello", quiet.hello());
        } finally {
            // The switch is set by a static call, so it is reset in finally to keep it from
            // staying on for later tests.
            IpuCount.setLoggingEnable(false);
        }
        // The logged message names the method and then the class.
        String logged = ShadowLog.getLogsForTag("IpuCountDynaProxy").get(0).msg;
        assertTrue(logged, logged.startsWith("Can't find the method of \"hello\" in class >> " + Quiet.class.getName()));
    }
}
