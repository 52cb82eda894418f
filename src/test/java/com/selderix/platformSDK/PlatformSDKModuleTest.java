/*
 * Robolectric tests that call PlatformSDKModule's device-control methods and check the results in
 * three ways: by return values, by what RecordingCallback received, or by messages logged under
 * the DeviceManager and ScanManager tags. JUnit builds a new test instance for each method, so
 * every test starts with a fresh module and callback. The order of assertions in each test follows
 * the order of the calls, because list contents, logs and callback replies are all compared by
 * position.
 */
package com.selderix.platformSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.selderix.RecordingCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlatformSDKModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final PlatformSDKModule module = RecordingCallback.hosted(new PlatformSDKModule());
    private final RecordingCallback callback = new RecordingCallback();

    /**
     * Keeps only the message text of one tag's entries, in the order they were logged. Robolectric
     * clears ShadowLog between tests, so the list holds only the current test's lines, and the
     * exact-list comparisons below depend on that.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void deviceIdentityComesFromTheDevice() {
        // Only the Build serial and the IMEI of slot 1 are seeded, so the module's getters are
        // expected to pass these values through unchanged.
        ShadowBuild.setSerial("SN-0042");
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setImei(1, "861234567890123");
        assertEquals("SN-0042", module.getDeviceId());
        assertEquals("861234567890123", module.getImei(1));
    }

    @Test
    public void aliveWhiteListAddsAndRemovesPerFlag() {
        // Trace: a and c go into flag 1, b into flag 2, and then a is taken out of flag 1. Flag 1
        // is left holding only c, and b's list under flag 2 does not affect it.
        assertEquals(0, module.setAliveWhiteList("com.alive.a", 1, 1));
        module.setAliveWhiteList("com.alive.b", 2, 1);
        module.setAliveWhiteList("com.alive.c", 1, 1);
        module.setAliveWhiteList("com.alive.a", 1, 0);
        assertEquals(Collections.singletonList("com.alive.c"), module.getAliveWhiteList(1));
    }

    @Test
    public void allowInstallListAddsAndRemovesPerFlag() {
        // Trace: a and b are added under flag 0 and b is then removed, which leaves the single
        // entry a.
        assertEquals(0, module.setAllowInstallApps("com.allow.a", 0, 1));
        module.setAllowInstallApps("com.allow.b", 0, 1);
        module.setAllowInstallApps("com.allow.b", 0, 0);
        assertEquals(Collections.singletonList("com.allow.a"), module.getAllowInstallApps(0));
    }

    @Test
    public void setCurrentTimeSetsTheClock() {
        // The target is one hour (3,600,000 ms) past the current uptime. The equality check
        // depends on Robolectric's clock not moving by itself between setting it and reading it
        // back.
        long millis = SystemClock.uptimeMillis() + 3_600_000;
        assertTrue(module.setCurrentTime(millis));
        assertEquals(millis, SystemClock.uptimeMillis());
    }

    @Test
    public void installThenUninstallReportThroughTheCallbacks() throws Exception {
        // The file is named so that the package name taken from it, the name without .apk, is
        // com.demo.shop, which the uninstalls below then use.
        File apk = folder.newFile("com.demo.shop.apk");
        assertTrue(module.installApplication(apk.getPath(), callback));
        // A path with no file behind it returns false and sends no reply. That is why four calls
        // produce only three callback entries.
        assertFalse(module.installApplication(new File(folder.getRoot(), "missing.apk").getPath(), callback));
        assertTrue(module.uninstallApplication("com.demo.shop", callback));
        // The second uninstall finds the package already gone. It is still sent to the callback,
        // but with code -1, which the third entry checks.
        module.uninstallApplication("com.demo.shop", callback);
        assertEquals(3, callback.received.size());
        JSONObject installed = (JSONObject) callback.received.get(0);
        assertEquals("com.demo.shop", installed.getString("pkgName"));
        assertEquals(1, installed.getIntValue("code"));
        assertEquals(1, ((JSONObject) callback.received.get(1)).getIntValue("code"));
        assertEquals(-1, ((JSONObject) callback.received.get(2)).getIntValue("code"));
    }

    @Test
    public void setAutoRunningAppNeedsAClassName() {
        // The log line carries the full component string, package/class, followed by the enabled
        // value. A null class name returns -1.
        assertEquals(0, module.setAutoRunningApp("com.demo.shop", "com.demo.shop.Main", 1));
        assertTrue(logs("DeviceManager").contains("autoRunningApp com.demo.shop/com.demo.shop.Main = 1"));
        assertEquals(-1, module.setAutoRunningApp("com.demo.shop", null, 1));
    }

    @Test
    public void switchesReachTheDevice() {
        // Each switch call adds one log line of the form name = value, in call order.
        // controlMobileDate logs under the name mobileData.
        module.enableHomeKey(false);
        module.enableStatusBar(false);
        module.setLeftKeyEnabled(true);
        module.setRightKeyEnabled(false);
        module.controlWifi(true);
        module.controlBT(false);
        module.controlUSB(true);
        module.controlAdb(false);
        module.controlGPS(true);
        module.controlMobileDate(false);
        assertEquals(Arrays.asList("homeKey = false", "statusBar = false", "leftKey = true", "rightKey = false",
                "wifi = true", "bluetooth = false", "usb = true", "adb = false", "gps = true", "mobileData = false"),
                logs("DeviceManager"));
    }

    @Test
    public void scanModeAndDecoding() {
        // Trace: the mode pair (0, 1) gives trigger HOST and output 1, and the pair (-1, 0) gives
        // CONTINUOUS and output 0. startScan logs whichever trigger and output are set at that
        // moment.
        module.setScanMode(0, 1);
        module.startScan();
        module.setScanMode(-1, 0);
        module.stopScan();
        assertEquals(Arrays.asList("trigger mode HOST", "output mode 1", "decoding on, trigger HOST, output 1",
                "trigger mode CONTINUOUS", "output mode 0", "decoding off"), logs("ScanManager"));
    }

    @Test
    public void scannerParametersSetThenGet() {
        // Replies arrive in call order. Setting ids 7 and 8 replies 0; reading 7, 8 and 9 gives
        // [1, 4, 0], since the unset id 9 reads as 0; the string set replies 0; reading 17 and 18
        // gives ["PRE-", ""]; and two ids paired with one value reply -1.
        module.setScanParameterInts(new int[]{7, 8}, new int[]{1, 4}, callback);
        module.getScanParameterInts(new int[]{7, 8, 9}, callback);
        module.setScanParameterString(new int[]{17}, new String[]{"PRE-"}, callback);
        module.getScanParameterString(new int[]{17, 18}, callback);
        module.setScanParameterString(new int[]{17, 18}, new String[]{"X"}, callback);
        assertEquals(0, callback.received.get(0));
        assertTrue(Arrays.equals(new int[]{1, 4, 0}, (int[]) callback.received.get(1)));
        assertEquals(0, callback.received.get(2));
        assertTrue(Arrays.equals(new String[]{"PRE-", ""}, (String[]) callback.received.get(3)));
        assertEquals(-1, callback.received.get(4));
    }
}
