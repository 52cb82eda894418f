// Stand-in for the terminal maker's built-in thermal printer (a device; no registry serves it).
// It prints a page bitmap by writing it as a numbered PNG file into target/printer/, so that a run
// can be looked at. Its status is 0 unless a test sets another.
package android.device;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrinterManager {
    private static final String TAG = "PrinterManager";
    private static final File OUTPUT_FOLDER = new File("target/printer");
    private static volatile int status;
    private boolean opened;
    private int grayLevel;

    /** Puts the printer in another state, e.g. 240 out of paper; for tests. */
    public static void setStatus(int printerStatus) {
        status = printerStatus;
    }

    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public int getStatus() {
        return status;
    }

    public void setGrayLevel(int level) {
        grayLevel = level;
        Log.i(TAG, "gray level " + grayLevel);
    }

    /** Prints the page: 0, the status that stops it, or -1 when the printer is closed or the page is lost. */
    public int printPage(Bitmap page) {
        if (!opened) {
            return -1;
        }
        if (status != 0) {
            return status;
        }
        OUTPUT_FOLDER.mkdirs();
        String[] printed = OUTPUT_FOLDER.list();
        File file = new File(OUTPUT_FOLDER, "page-" + (printed == null ? 1 : printed.length + 1) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "printPage " + e.getMessage());
            return -1;
        }
        Log.i(TAG, "printed " + page.getWidth() + "x" + page.getHeight() + " dots, gray level " + grayLevel
                + ": " + file.getPath());
        return 0;
    }
}
