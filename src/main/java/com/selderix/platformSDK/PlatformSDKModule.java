/*
 * Bridges device-management and barcode-scanner calls from uni-app JavaScript to DeviceManager and
 * ScanManager, one JS method per platform call. The constructor creates the DeviceManager. The
 * ScanManager is created lazily by initScanManager at the start of every scanner method and is
 * then kept for the life of the module. Most DeviceManager wrappers catch Throwable, log it and
 * return a fallback instead of throwing: -1 for int setters, false, an empty list, an empty
 * string, or nothing for void toggles. getDeviceId and the scanner wrappers have no try block, so
 * their exceptions reach the bridge. Install and uninstall return the immediate boolean, and the
 * final package result arrives later through the callback.
 */
package com.selderix.platformSDK;

import android.content.ComponentName;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.device.DeviceManager;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.selderix.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class PlatformSDKModule extends UniModule {
    private final String TAG = PlatformSDKModule.class.getSimpleName();


    /**
     * Built once in the constructor and shared by all DeviceManager wrappers for the life of this
     * module instance.
     */
    DeviceManager mDeviceManager;

    public PlatformSDKModule() {
        mDeviceManager = new DeviceManager();
    }

    @UniJSMethod(uiThread = false)
    public String getDeviceId(){
        // There is no try block here, unlike the other wrappers, so a failure in getDeviceId
        // propagates to the caller.
        String deviceId = mDeviceManager.getDeviceId();
        LogHelper.i(TAG, "getDeviceId()  sn:"+deviceId);
        return deviceId;
    }

    @UniJSMethod(uiThread = false)
    public int setAliveWhiteList(String pkgName, int flag, int enable) {
        // 0 means only that no Throwable was thrown; nothing the manager reports is inspected.
        int ret = 0;
        try {
            mDeviceManager.setAliveWhiteList(pkgName,flag,enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            ret = -1;
            LogHelper.e(TAG, "setAliveWhiteList()  Throwable:"+throwable.getMessage());
        }
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public List<String> getAliveWhiteList(int flag) {
        // The empty list is returned only when the call throws; whatever the manager returns,
        // including null, is passed on unchanged.
        List<String> list = new ArrayList<>();
        try {
            list = mDeviceManager.getAliveWhiteList(flag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "getAliveWhiteList()  Throwable:"+throwable.getMessage());
        }
        return list;
    }

    @UniJSMethod(uiThread = false)
    public boolean setCurrentTime(long millis) {
        // A throw yields false, which JavaScript cannot tell apart from the manager returning
        // false.
        boolean ret = false;
        try {
            ret = mDeviceManager.setCurrentTime(millis);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return ret;
    }

    /**
     * @param apkFilePath
     * @param uniJSCallback
     * packageInstalled 函数回调
     */
    @UniJSMethod(uiThread = false)
    public boolean installApplication(String apkFilePath, UniJSCallback uniJSCallback) {
        // The return value reports only whether the install request was accepted. The installed
        // package name and result code come through the observer.
        boolean ret = false;
        try {
            // The false argument is forwarded unchanged. packageInstalled runs when the system
            // calls the stub, which may be after this method has returned; apkFilePath is captured
            // only for the log line.
            ret =  mDeviceManager.installApplication(apkFilePath, false, new IPackageInstallObserver.Stub() {
                @Override
                public void packageInstalled(String pkgName, int returnCode) throws RemoteException {
                    LogHelper.e(TAG, "installApplication()    packageInstalled()    apkFilePath:"+apkFilePath+"      pkgName:"+pkgName+"      returnCode == "+returnCode);
                    // With no callback, the install outcome is only written to the log.
                    if (uniJSCallback != null){
                        JSONObject re = new JSONObject();
                        re.put("pkgName", pkgName);
                        re.put("code", returnCode);
                        uniJSCallback.invoke(re);
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return ret;
    }

    /**
     * @param packageName
     * @param uniJSCallback
     * packageDeleted 函数回调
     */
    @UniJSMethod(uiThread = false)
    public boolean uninstallApplication(String packageName, UniJSCallback uniJSCallback) {
        // Uses the same two-stage reporting as installApplication: the immediate boolean first,
        // then pkgName and code through the packageDeleted callback.
        boolean ret = false;
        try {
            ret =  mDeviceManager.uninstallApplication(packageName, false, new IPackageDeleteObserver.Stub() {

                @Override
                public void packageDeleted(String pkgName, int returnCode) throws RemoteException {
                    LogHelper.i(TAG, "installApplication()    packageDeleted()   packageName:"+packageName+"      pkgName:"+pkgName+"      returnCode == "+returnCode);
                    // The deletion result is delivered only if a callback was given; otherwise
                    // only the log records it.
                    if (uniJSCallback != null){
                        JSONObject re = new JSONObject();
                        re.put("pkgName", pkgName);
                        re.put("code", returnCode);
                        uniJSCallback.invoke(re);
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return ret;
    }

    @UniJSMethod(uiThread = false)
    public int setAllowInstallApps(String pkgName, int flag, int enable) {
        // As with setAliveWhiteList, 0 only means the call did not throw.
        int ret = 0;
        try {
            mDeviceManager.setAllowInstallApps(pkgName,flag,enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "setAllowInstallApps()  Throwable:"+throwable.getMessage());
            ret = -1;
        }
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public List<String> getAllowInstallApps(int flag) {
        // The empty list is returned only on a throw; the manager's return value is otherwise
        // passed through as is.
        List<String> list = new ArrayList<>();
        try {
            list = mDeviceManager.getAllowInstallApps(flag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "getAllowInstallApps()  Throwable:"+throwable.getMessage());
        }
        return list;
    }

    @UniJSMethod(uiThread = false)
    public int setAutoRunningApp(String pkgName, String clsName, int enabled) {
        LogHelper.i(TAG, "setAutoRunningApp()  pkg:"+pkgName+"   cls:"+clsName+"    mode == "+enabled);
        int ret = 0;
        try {
            // Building the ComponentName inside the try means an exception while constructing it
            // is also mapped to -1.
            ComponentName cn = new ComponentName(pkgName, clsName);
            mDeviceManager.setAutoRunningApp(cn, enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "setAutoRunningApp()  Throwable:"+throwable.getMessage());
            ret = -1;
        }
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public String getImei(int slotId) {
        LogHelper.i(TAG, "getImei()  slotId:"+slotId);
        // An empty string is the fallback when getImei throws, so an empty result can mean either
        // failure or an empty value from the manager.
        String imei = "";
        try {
            imei = mDeviceManager.getImei(slotId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "getImei()  Throwable:"+throwable.getMessage());
        }
        return imei;
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void enableHomeKey(boolean enabled) {
        LogHelper.i(TAG, "enableHomeKey()  enable:"+enabled);
        // This and the other boolean toggle wrappers return nothing, so a failure is only printed
        // and logged and the JavaScript caller cannot detect it.
        try {
            mDeviceManager.enableHomeKey(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "enableHomeKey()  Throwable:"+throwable.getMessage());
        }
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void enableStatusBar(boolean enabled) {
        LogHelper.i(TAG, "enableStatusBar()  enable:"+enabled);
        try {
            mDeviceManager.enableStatusBar(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "enableStatusBar()  Throwable:"+throwable.getMessage());
        }
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void setLeftKeyEnabled(boolean enabled) {
        LogHelper.i(TAG, "setLeftKeyEnabled()  enable:"+enabled);
        try {
            mDeviceManager.setLeftKeyEnabled(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "setLeftKeyEnabled()  Throwable:"+throwable.getMessage());
        }
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void setRightKeyEnabled(boolean enabled) {
        LogHelper.i(TAG, "setRightKeyEnabled()  enable:"+enabled);
        try {
            mDeviceManager.setRightKeyEnabled(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "setRightKeyEnabled()  Throwable:"+throwable.getMessage());
        }
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void controlWifi(boolean enabled) {
        LogHelper.i(TAG, "controlWifi()  enable:"+enabled);
        try {
            // Same pattern as the other toggles: the flag is forwarded directly and any Throwable
            // is logged and dropped.
            mDeviceManager.controlWifi(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlWifi()  Throwable:"+throwable.getMessage());
        }
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void controlBT(boolean enabled) {
        LogHelper.i(TAG, "controlBT()  enable:"+enabled);
        try {
            mDeviceManager.controlBT(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlBT()  Throwable:"+throwable.getMessage());
        }
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void controlUSB(boolean enabled) {
        LogHelper.i(TAG, "controlUSB()  enable:"+enabled);
        try {
            mDeviceManager.controlUSB(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlUSB()  Throwable:"+throwable.getMessage());
        }
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void controlAdb(boolean enabled) {
        LogHelper.i(TAG, "controlAdb()  enable:"+enabled);
        try {
            mDeviceManager.controlAdb(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlAdb()  Throwable:"+throwable.getMessage());
        }
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void controlGPS(boolean enabled) {
        LogHelper.i(TAG, "controlGPS()  enable:"+enabled);
        try {
            mDeviceManager.controlGPS(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlGPS()  Throwable:"+throwable.getMessage());
        }
    }

    /**
     * @param enabled true / false
     */
    @UniJSMethod(uiThread = false)
    public void controlMobileDate(boolean enabled) {
        LogHelper.i(TAG, "controlMobileDate()  enable:"+enabled);
        try {
            // The platform method name is forwarded exactly as DeviceManager spells it.
            mDeviceManager.controlMobileDate(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlMobileDate()  Throwable:"+throwable.getMessage());
        }
    }



     //  扫码仪

     ScanManager scanManager;

    /**
     * @param mode 触发模式            0 手动                其他 自动
     * @param outputMode 输出模式
     */
    @UniJSMethod(uiThread = false)
    public void setScanMode(int mode,int outputMode) {
        // mode 0 selects Triggering.HOST and any other value selects CONTINUOUS, so mode 2 or -1
        // also gives continuous scanning. outputMode is forwarded unchanged, and exceptions are
        // not caught here.
        LogHelper.e(TAG, "setScanMode outputMode:"+outputMode);
        initScanManager();
        if (mode == 0){
            scanManager.setTriggerMode(Triggering.HOST);
        }else {
            scanManager.setTriggerMode(Triggering.CONTINUOUS);
        }
        scanManager.switchOutputMode(outputMode);
    }

    @UniJSMethod(uiThread = false)
    public void startScan(){
        LogHelper.e(TAG, "setScanMode startScan() ");
        // initScanManager runs before each scanner call, so startScan works even if setScanMode
        // was never called.
        initScanManager();
        if (scanManager != null){
            scanManager.startDecode();
        }
    }

    @UniJSMethod(uiThread = false)
    public void stopScan(){
        LogHelper.e(TAG, "setScanMode stopScan() ");
        initScanManager();
        if (scanManager != null){
            scanManager.stopDecode();
        }
    }

    @UniJSMethod(uiThread = false)
    public void setScanParameterString(int[] parm, String[] value, UniJSCallback uniJSCallback){
        LogHelper.e(TAG, "setScanParameterString()  ");
        initScanManager();
        // The callback receives 0 when setParameterString returns true and -1 otherwise; parm and
        // value are passed through without validation.
        int ret = -1;
        if (scanManager != null){
            if (scanManager.setParameterString(parm, value)) {
                ret = 0;
            }
        }
        if (uniJSCallback != null)uniJSCallback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void setScanParameterInts(int[] parm,int[] value,UniJSCallback uniJSCallback){
        LogHelper.e(TAG, "setScanParameterInts()  ");
        initScanManager();
        // Unlike the string setter, the raw int from setParameterInts is forwarded without mapping
        // to 0 or -1, and the missing null check relies on initScanManager having just run.
        int ret = scanManager.setParameterInts(parm, value);
        if (uniJSCallback != null)uniJSCallback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void getScanParameterInts(int[] parm,UniJSCallback uniJSCallback){
        LogHelper.e(TAG, "setScanParameterInts()  ");
        initScanManager();
        int[] re = null;
        if (scanManager != null) {
            // The array from getParameterInts is handed to the callback as is; the callback is
            // invoked only inside this branch.
            re = scanManager.getParameterInts(parm);
            if (uniJSCallback != null)uniJSCallback.invoke(re);
        }
    }

    @UniJSMethod(uiThread = false)
    public void getScanParameterString(int[] parm,UniJSCallback uniJSCallback){
        LogHelper.e(TAG, "setScanParameterInts()  ");
        initScanManager();
        String[] re = null;
        if (scanManager != null) {
            // The string array from getParameterString goes to the callback unchanged.
            re = scanManager.getParameterString(parm);
            if (uniJSCallback != null)uniJSCallback.invoke(re);
        }
    }




    // 初始化scanManager
    private void initScanManager() {
        // Lazily creates the ScanManager on the first scanner call and reuses it afterwards;
        // nothing here ever releases it.
        if (scanManager == null) {
            scanManager = new ScanManager();
        }
    }
}
