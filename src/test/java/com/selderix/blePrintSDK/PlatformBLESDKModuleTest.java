package com.selderix.blePrintSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.selderix.RecordingCallback;
import com.selderix.blePrintSDK.print.DeviceConnFactoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PlatformBLESDKModuleTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final PlatformBLESDKModule module = RecordingCallback.hosted(new PlatformBLESDKModule());
    private final RecordingCallback states = new RecordingCallback();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        module.connState(states);
    }

    /** Runs the main looper until the script has seen the given states. */
    private void awaitStates(Integer... expected) throws InterruptedException {
        for (int i = 0; i < 250 && states.received.size() < expected.length; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(expected), states.received);
    }

    private static byte[] read(InputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        for (int n = 0; n < length; ) {
            n += in.read(bytes, n, length - n);
        }
        return bytes;
    }

    private byte[] buildLabel() throws Exception {
        module.clear();
        module.setSize(40, 30);
        module.setText(100, 80, "TSS24.BF2", 1, 1, "货号");
        module.setPagePrint();
        return "SIZE 40 mm,30 mm\r\nTEXT 100,80,\"TSS24.BF2\",0,1,1,\"货号\"\r\nPRINT 1,1\r\n".getBytes("GB18030");
    }

    @Test
    public void labelCommandsAccumulateUntilClear() throws Exception {
        module.setText(100, 800, "0", 2, 2, "AB");
        module.setQR(10, 20, "L", 4, "A", "hi");
        module.setBarCode(1, 2, "128", 60, 1, 2, 3, "A1");
        assertEquals("BARCODE 1,2,\"128\",60,1,0,2,3,\"A1\"\r\n", module.getData());
        String all = "TEXT 100,800,\"0\",0,2,2,\"AB\"\r\nQRCODE 10,20,L,4,A,0,\"hi\"\r\n" + module.getData();
        assertEquals(all.length(), module.command.size());
        module.clear();
        assertEquals("", module.getData());
        assertEquals(0, module.command.size());
    }

    @Test
    public void connStateTranslatesTheBroadcastCodes() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        module.wifiConn("127.0.0.1", closed.getLocalPort());
        awaitStates(1, 3);
        for (int code : new int[]{144, 1152, 7}) {
            app.sendBroadcast(new Intent(DeviceConnFactoryManager.ACTION_CONN_STATE).putExtra("state", code));
        }
        awaitStates(1, 3, 2, 0);
        assertEquals(-1, module.startPrint());
    }

    @Test
    public void stateChangesBeforeConnStateAreDropped() throws Exception {
        PlatformBLESDKModule unwatched = RecordingCallback.hosted(new PlatformBLESDKModule());
        unwatched.wifiConn("127.0.0.1", 1);
        app.sendBroadcast(new Intent(DeviceConnFactoryManager.ACTION_CONN_STATE).putExtra("state", 288));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bluetoothLabelReachesThePrinter() throws Exception {
        module.bluetoothConn(MAC);
        awaitStates(1, 0);
        byte[] label = buildLabel();
        assertEquals(0, module.startPrint());
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        assertArrayEquals(label, read(shadowOf(socket).getOutputStreamSink(), label.length));
        module.bluetoothDisConn();
        assertFalse(DeviceConnFactoryManager.getDeviceConnFactoryManager().getConnState());
        assertEquals(-1, module.startPrint());
        module.bluetoothConn(MAC + "0");
        awaitStates(1, 0, 1, 3);
    }

    @Test
    public void wifiLabelReachesThePrinter() throws Exception {
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            module.wifiConn("127.0.0.1", printer.getLocalPort());
            awaitStates(1, 0);
            byte[] label = buildLabel();
            assertEquals(0, module.startPrint());
            try (Socket connection = printer.accept()) {
                assertArrayEquals(label, read(connection.getInputStream(), label.length));
            }
        }
        module.bluetoothDisConn();
    }
}
