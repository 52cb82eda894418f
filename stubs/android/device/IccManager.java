// Stand-in for the terminal maker's smart-card reader API (a device; no registry serves it). The
// reader holds one loop-back card: each APDU comes back as the response data with status 90 00.
package android.device;

public class IccManager {
    private static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
    private boolean opened;
    private boolean activated;

    public int open(byte voltage, byte clock, byte selectMaxVoltage) {
        opened = true;
        return 0;
    }

    /** 0 with a card in an open reader, negative otherwise. */
    public int detect() {
        return opened ? 0 : -1;
    }

    /** Writes the card's ATR and returns its length; negative when the reader is not open. */
    public int activate(byte[] atr) {
        if (!opened) {
            return -1;
        }
        System.arraycopy(ATR, 0, atr, 0, ATR.length);
        activated = true;
        return ATR.length;
    }

    /** Returns the response length; negative before activate. */
    public int apduTransmit(byte[] command, int length, byte[] response, byte[] status) {
        if (!activated) {
            return -2;
        }
        System.arraycopy(command, 0, response, 0, length);
        status[0] = (byte) 0x90;
        status[1] = 0x00;
        return length;
    }

    /** Selects the card type; 0, or -1 when the reader is not open or no type is given. */
    public int request_Type(byte[] type) {
        return opened && type.length > 0 ? 0 : -1;
    }

    public void deactivate() {
        activated = false;
    }

    public void close() {
        opened = false;
        activated = false;
    }
}
