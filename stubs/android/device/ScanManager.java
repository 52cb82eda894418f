// Stand-in for the terminal maker's barcode scanner API (a device; no registry serves it). The
// terminal has one scanner, so its settings are kept for the whole device: every ScanManager reads
// back what any other one set.
package android.device;

import android.device.scanner.configuration.Triggering;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    private static final String TAG = "ScanManager";
    private static final Map<Integer, Integer> intParameters = new HashMap<>();
    private static final Map<Integer, String> stringParameters = new HashMap<>();
    private static Triggering triggerMode = Triggering.HOST;
    private static int outputMode;
    private static boolean decoding;

    public void setTriggerMode(Triggering mode) {
        triggerMode = mode;
        Log.i(TAG, "trigger mode " + mode);
    }

    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        Log.i(TAG, "output mode " + mode);
        return true;
    }

    public boolean startDecode() {
        decoding = true;
        Log.i(TAG, "decoding on, trigger " + triggerMode + ", output " + outputMode);
        return true;
    }

    public boolean stopDecode() {
        decoding = false;
        Log.i(TAG, "decoding off");
        return true;
    }

    /** Sets each id to the value at the same index; 0, or -1 when the arrays do not pair up. */
    public int setParameterInts(int[] ids, int[] values) {
        if (ids.length != values.length) {
            return -1;
        }
        synchronized (intParameters) {
            for (int i = 0; i < ids.length; i++) {
                intParameters.put(ids[i], values[i]);
            }
        }
        return 0;
    }

    public int[] getParameterInts(int[] ids) {
        int[] values = new int[ids.length];
        synchronized (intParameters) {
            for (int i = 0; i < ids.length; i++) {
                values[i] = intParameters.getOrDefault(ids[i], 0);
            }
        }
        return values;
    }

    public boolean setParameterString(int[] ids, String[] values) {
        if (ids.length != values.length) {
            return false;
        }
        synchronized (stringParameters) {
            for (int i = 0; i < ids.length; i++) {
                stringParameters.put(ids[i], values[i]);
            }
        }
        return true;
    }

    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        synchronized (stringParameters) {
            for (int i = 0; i < ids.length; i++) {
                values[i] = stringParameters.getOrDefault(ids[i], "");
            }
        }
        return values;
    }
}
