/*
 * Exposes an IC card reader to uni-app JavaScript through one IccManager held in mIccManager.
 * initialize must be called first: it creates the manager once and sets isInitialize. While the
 * field is null, each other method checks it first and then returns -1, returns an empty string,
 * sends a retCode "-1" callback, or does nothing. Every method is marked uiThread = false, and
 * each forwards its arguments to the matching IccManager call. release closes the manager, clears
 * the field and resets the flag, so a later initialize builds a fresh instance.
 */
package com.selderix.platformSDK;

import android.device.IccManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selderix.platformSDK.utils.Funs;
import com.selderix.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class PlatformSDKIccManagerModule extends UniModule {
  private static final String TAG = PlatformSDKIccManagerModule.class.getSimpleName();
  /**
   * Stops a repeated initialize from replacing a manager that is already open; release sets it
   * back to false.
   */
  private boolean isInitialize = false;
  private IccManager mIccManager ;

  @UniJSMethod(uiThread = false)
  public void initialize() {
    LogHelper.i(TAG, "Icc initialize "+isInitialize);
    // A second call while the flag is set keeps the existing manager, so any reader state set up
    // through open survives.
    if (!isInitialize) {
      mIccManager = new IccManager();
      isInitialize = true;
    }
  }

  @UniJSMethod(uiThread = false)
  public int open(byte voltage,byte clk,byte selMaxVoltage) {
    LogHelper.i(TAG, "Icc open");
    // Before initialize or after release, this returns -1 without touching the hardware.
    if (mIccManager == null) return -1;
    int ret = mIccManager.open(voltage,clk,selMaxVoltage);
    LogHelper.e(TAG, "IccManager open:"+ret);
    return ret;
  }

  @UniJSMethod(uiThread = false)
  public int detect() {
    LogHelper.i(TAG, "Icc check");
    if (mIccManager == null) return -1;
    return mIccManager.detect();
  }

  @UniJSMethod(uiThread = false)
  public String activate() {
    LogHelper.i(TAG, "Icc check");
    if (mIccManager == null) return "";
    // The 128-byte buffer receives the ATR, and a non-negative ret is taken as the number of bytes
    // written into it.
    byte[] atr = new byte[128];
    int ret = mIccManager.activate(atr);

    String activate = "";
    // A negative ret leaves the result empty, the same value returned when not initialized. For
    // example, ret == 5 converts atr[0..4] with Funs.bytesToHexString.
    if (ret >= 0) {
      // no ATR bytes returned: report "0000" as success
      if (ret == 0) {
        activate = "0000";
      } else {
        activate = Funs.bytesToHexString(atr, 0, ret);
      }
    }
    LogHelper.i(TAG, "Icc activate()  ret == "+ret+"   activate:"+activate);
    return activate;
  }

  /**
   * Reports only through the callback, as JSON with retCode and retMsg; on success retMsg holds
   * the converted response bytes rather than a message. The checks run in order: manager present,
   * apdu not empty, Funs.isHexAnd16Byte. Each failure sends the string "-1", while the transmit
   * path sends a number.
   */
  @UniJSMethod(uiThread = false)
  public void apduTransmit(String apdu, UniJSCallback uniJSCallback) {
    LogHelper.e(TAG, "apduTransmit start:"+apdu);
    if (null == mIccManager) {
      LogHelper.e(TAG, "apduTransmit not initialized");
      if (uniJSCallback != null){
        JSONObject re = new JSONObject();
        re.put("retCode", "-1");
        re.put("retMsg", "not initialized");
        uniJSCallback.invoke(re);
      }

      return;
    }
    if (TextUtils.isEmpty(apdu)) {
      if (uniJSCallback != null){
        JSONObject re = new JSONObject();
        re.put("retCode", "-1");
        re.put("retMsg", "Apdu value is empty");
        uniJSCallback.invoke(re);
      }
      return;
    }
    if (!Funs.isHexAnd16Byte(apdu)) {
      if (uniJSCallback != null){
        JSONObject re = new JSONObject();
        re.put("retCode", "-1");
        re.put("retMsg", "Apdu value is error");
        uniJSCallback.invoke(re);
      }
      return;
    }
    byte[] send = Funs.hexStringToByteArray(apdu);
    byte[] recv = new byte[1024];
    // status is passed to apduTransmit but never put into the callback result.
    byte[] status = new byte[2];
    int re = mIccManager.apduTransmit(send, send.length, recv, status);
    if (re < 0) {
      JSONObject result = new JSONObject();
      result.put("retCode", re);
      result.put("retMsg", "Apdu cmd is fail");
      if (uniJSCallback != null) uniJSCallback.invoke(result);
    } else {
      // re is used as the count of response bytes in recv, so re == 0 yields the string converted
      // from zero bytes.
      String result = Funs.bytesToHexString(recv, 0, re);
      JSONObject resultobj = new JSONObject();
      resultobj.put("retCode", 0);
      resultobj.put("retMsg", result);
      if (uniJSCallback != null) uniJSCallback.invoke(resultobj);
    }
  }

  @UniJSMethod(uiThread = false)
  public void deactivate() {
    LogHelper.e(TAG, "deactivate()  ");
    // Exceptions are printed and swallowed, so JavaScript gets no sign that deactivation failed.
    try {
      if (null != mIccManager) {
        mIccManager.deactivate();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @UniJSMethod(uiThread = false)
  public void release() {
    LogHelper.e(TAG, "release() start");
    try {
      // The flag is cleared before close, so even if close throws, the next initialize assigns a
      // new manager.
      isInitialize = false;
      if (null != mIccManager) {
        mIccManager.close();
        mIccManager = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @UniJSMethod(uiThread = false)
  public int request_Type(byte[] type) {
    LogHelper.e(TAG, "release() start");
    // Stays -1 when not initialized or when the call throws; otherwise it is the manager's own
    // return value.
    int re = -1;
    try {
      if (null != mIccManager) {
        re = mIccManager.request_Type(type);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return re;
  }
}
