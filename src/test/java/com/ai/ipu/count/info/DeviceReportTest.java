/*
 * Exercises IpuCount.sendDevice, pumping the main looper until the device report arrives. It then
 * checks that the type-5 report holds the app, device and network fields in order, followed by the
 * twelve location fields and the given text. It also checks that the log key is a UUID-shaped
 * identifier joined to the app name and package with $$$.
 */
package com.ai.ipu.count.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ai.ipu.count.CountServers;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.util.LocateInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {

    @Test
    public void sendDeviceReportsAppDeviceNetworkAndLocationFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CountServers.clear();
        IpuCount.init(app);
        // Before any location result the string is twelve empty fields: 33 # signs, or eleven ###
        // separators.
        assertEquals("#################################", LocateInfoUtil.getInstance().getLocationInfo());

        IpuCount.sendDevice("hello");
        // the location SDK calls back on the main looper and times itself by the looper's clock: keep both going while the 24 s pass
        long end = System.currentTimeMillis() + 40000;
        while (CountServers.left("hello###").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        String location = LocateInfoUtil.getInstance().getLocationInfo();
        // the SDK's own error (no location here) in the country field, then eleven empty fields
        assertTrue(location, location.matches("[^#].*#{33}"));

        String appName = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
        PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Two calls give one value, so the identifier made on the first call is read back
        // afterwards.
        assertEquals(DeviceInfo.getInstance().getUUID(), DeviceInfo.getInstance().getUUID());
        // The first 36 characters are hex digits and hyphens, the shape of a random UUID string,
        // followed by $$$ app name $$$ package.
        assertTrue(IpuCountReport.getLogKey().matches("[-0-9a-f]{36}" + Pattern.quote("$$$" + appName + "$$$" + app.getPackageName())));
        // The fields follow AppInfo.getAppInfo, then DeviceInfo.getDeviceInfo, then
        // SimAndNetInfo.getSimAndNetInfo, then the location and the text.
        CountServers.assertSent("hello###", 5, Pattern.quote(appName + "###" + app.getPackageName() + "###" + packageInfo.versionName
                + "###" + packageInfo.getLongVersionCode()
                + "###" + Build.MANUFACTURER + "###" + Build.MODEL + "###" + Build.VERSION.RELEASE + "###" + metrics.widthPixels + "*" + metrics.heightPixels
                + "###" + app.getSystemService(TelephonyManager.class).getNetworkOperatorName()
                + "###" + app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo().getTypeName()
                + "###" + location + "###hello###"));
    }
}
