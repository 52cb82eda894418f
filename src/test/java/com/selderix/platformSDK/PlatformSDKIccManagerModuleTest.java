package com.selderix.platformSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.selderix.RecordingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformSDKIccManagerModuleTest {
    private final PlatformSDKIccManagerModule module = RecordingCallback.hosted(new PlatformSDKIccManagerModule());
    private final RecordingCallback callback = new RecordingCallback();

    private JSONObject transmit(String apdu) {
        module.apduTransmit(apdu, callback);
        return (JSONObject) callback.last();
    }

    @Test
    public void nothingWorksBeforeInitialize() {
        assertEquals(-1, module.open((byte) 0, (byte) 0, (byte) 0));
        assertEquals(-1, module.detect());
        assertEquals("", module.activate());
        assertEquals("not initialized", transmit("00A40400").getString("retMsg"));
    }

    @Test
    public void cardSession() {
        module.initialize();
        assertEquals(0, module.open((byte) 1, (byte) 0, (byte) 1));
        assertEquals(0, module.detect());
        assertTrue(transmit("00A40400").getIntValue("retCode") < 0);
        assertEquals("3B021450", module.activate());
        JSONObject answer = transmit("00a4040007a0000000031010");
        assertEquals(0, answer.getIntValue("retCode"));
        assertEquals("00A4040007A0000000031010", answer.getString("retMsg"));
        assertEquals(0, module.request_Type(new byte[]{1}));
        module.initialize();
        assertEquals(0, module.detect());
        module.deactivate();
        assertTrue(transmit("00A40400").getIntValue("retCode") < 0);
        module.release();
        assertEquals(-1, module.detect());
    }

    @Test
    public void malformedApdusAreRejected() {
        module.initialize();
        module.open((byte) 1, (byte) 0, (byte) 1);
        module.activate();
        JSONObject empty = transmit("");
        assertEquals("-1", empty.getString("retCode"));
        assertEquals("Apdu value is empty", empty.getString("retMsg"));
        assertEquals("Apdu value is error", transmit("00A4040").getString("retMsg"));
        JSONObject notHex = transmit("00G4");
        assertEquals("-1", notHex.getString("retCode"));
        assertEquals("Apdu value is error", notHex.getString("retMsg"));
    }
}
