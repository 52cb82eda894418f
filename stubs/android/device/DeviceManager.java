// Stand-in for the terminal maker's device-control API (a device; no registry serves it). State
// is kept in memory for the whole device, so what one call sets a later call reads back; the
// serial and IMEI come from Android's own APIs.
package android.device;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceManager {
    private static final String TAG = "DeviceManager";
    private static final Map<Integer, List<String>> aliveWhiteLists = new HashMap<>();
    private static final Map<Integer, List<String>> allowInstallLists = new HashMap<>();
    private static final Set<String> installed = new HashSet<>();
    private static final Map<String, Object> settings = new HashMap<>();

    public String getDeviceId() {
        return Build.getSerial();
    }

    public String getImei(int slotId) {
        TelephonyManager telephony = (TelephonyManager) ActivityThread.currentApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getImei(slotId);
    }

    public void setAliveWhiteList(String pkgName, int flag, int enable) {
        updateList(aliveWhiteLists, pkgName, flag, enable);
    }

    public List<String> getAliveWhiteList(int flag) {
        return readList(aliveWhiteLists, flag);
    }

    public void setAllowInstallApps(String pkgName, int flag, int enable) {
        updateList(allowInstallLists, pkgName, flag, enable);
    }

    public List<String> getAllowInstallApps(int flag) {
        return readList(allowInstallLists, flag);
    }

    /** enable 1 adds the package to the flag's list, 0 removes it. */
    private static synchronized void updateList(Map<Integer, List<String>> lists, String pkgName, int flag, int enable) {
        List<String> list = lists.computeIfAbsent(flag, k -> new ArrayList<>());
        if (enable == 1 && !list.contains(pkgName)) {
            list.add(pkgName);
        } else if (enable == 0) {
            list.remove(pkgName);
        }
    }

    private static synchronized List<String> readList(Map<Integer, List<String>> lists, int flag) {
        return new ArrayList<>(lists.getOrDefault(flag, new ArrayList<>()));
    }

    public boolean setCurrentTime(long millis) {
        return SystemClock.setCurrentTimeMillis(millis);
    }

    /** Installs the file's package (its name without .apk) and reports 1; false for a missing file. */
    public boolean installApplication(String apkFilePath, boolean replace, IPackageInstallObserver observer)
            throws RemoteException {
        File apk = new File(apkFilePath);
        if (!apk.isFile()) {
            return false;
        }
        String pkgName = apk.getName().replaceFirst("\\.apk$", "");
        synchronized (installed) {
            installed.add(pkgName);
        }
        observer.packageInstalled(pkgName, 1);
        return true;
    }

    /** Reports 1 for a package installed here, -1 for any other. */
    public boolean uninstallApplication(String packageName, boolean keepData, IPackageDeleteObserver observer)
            throws RemoteException {
        boolean removed;
        synchronized (installed) {
            removed = installed.remove(packageName);
        }
        observer.packageDeleted(packageName, removed ? 1 : -1);
        return true;
    }

    public void setAutoRunningApp(ComponentName component, int enabled) {
        record("autoRunningApp " + component.flattenToString(), enabled);
    }

    public void enableHomeKey(boolean enabled) {
        record("homeKey", enabled);
    }

    public void enableStatusBar(boolean enabled) {
        record("statusBar", enabled);
    }

    public void setLeftKeyEnabled(boolean enabled) {
        record("leftKey", enabled);
    }

    public void setRightKeyEnabled(boolean enabled) {
        record("rightKey", enabled);
    }

    public void controlWifi(boolean enabled) {
        record("wifi", enabled);
    }

    public void controlBT(boolean enabled) {
        record("bluetooth", enabled);
    }

    public void controlUSB(boolean enabled) {
        record("usb", enabled);
    }

    public void controlAdb(boolean enabled) {
        record("adb", enabled);
    }

    public void controlGPS(boolean enabled) {
        record("gps", enabled);
    }

    public void controlMobileDate(boolean enabled) {
        record("mobileData", enabled);
    }

    private static synchronized void record(String name, Object value) {
        settings.put(name, value);
        Log.i(TAG, name + " = " + value);
    }
}
