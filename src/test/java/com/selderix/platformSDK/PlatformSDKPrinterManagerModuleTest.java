/*
 * Robolectric tests for PlatformSDKPrinterManagerModule. In each job, PrinterManager writes every
 * printed page as a numbered PNG into target/printer, and the tests count and decode those files
 * to measure page width and height. Heights from separate jobs are compared with one another to
 * learn how much each kind of entry adds. Nothing clears the folder, so tests compare page counts
 * against a value taken before the call. Printer status is static and shared, so tests that set it
 * to 240 rely on the @After hook to put it back to 0.
 */
package com.selderix.platformSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selderix.RecordingCallback;
import com.selderix.platformSDK.print.paint.PaintView;
import com.selderix.platformSDK.print.paint.PrintContentBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlatformSDKPrinterManagerModuleTest {
    /**
     * Must name the same folder, relative to the working directory, that PrinterManager writes
     * into; otherwise pageCount and lastPage read nothing.
     */
    private static final File PRINTED = new File("target/printer");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final PlatformSDKPrinterManagerModule module = RecordingCallback.hosted(new PlatformSDKPrinterManagerModule());
    private final RecordingCallback callback = new RecordingCallback();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The status is static, so one test left at 240 would make every later print in the run fail.
     */
    @After
    public void paperBack() {
        PrinterManager.setStatus(0);
    }

    /**
     * list() gives null until the first page has created the folder, and that case counts as 0
     * pages.
     */
    private static int pageCount() {
        String[] pages = PRINTED.list();
        return pages == null ? 0 : pages.length;
    }

    /**
     * Pages are numbered from 1 in the order they print, so with N files the newest is page-N.png.
     * This holds only while nothing else is put into the folder or deleted from it.
     */
    private static Bitmap lastPage() {
        try {
            byte[] png = Files.readAllBytes(new File(PRINTED, "page-" + pageCount() + ".png").toPath());
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes a comma-separated run of JSON objects and wraps it as the printData array of one job.
     */
    private static JSONObject option(String printData) {
        return JSON.parseObject("{\"printData\": [" + printData + "]}");
    }

    private JSONObject reply() {
        return (JSONObject) callback.last();
    }

    /**
     * A pixel counts as ink when its red channel is below 128. The method scans rows fromY up to
     * but not including toY, across the full width, and returns at the first dark pixel.
     */
    private static boolean inked(Bitmap page, int fromY, int toY) {
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each call prints a fresh page and measures it, so two heights taken from separate jobs can
     * be compared directly.
     */
    private int printedHeight(String printData) {
        module.startPrint(app, option(printData), callback);
        return lastPage().getHeight();
    }

    @Test
    public void startPrintPrintsEveryEntryOnOnePage() throws Exception {
        // The same 20 by 10 PNG is used twice: inline as Base64 for imageType 0, and as a file
        // path for imageType 1.
        Bitmap square = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        File image = folder.newFile("logo.png");
        Files.write(image.toPath(), png.toByteArray());
        int before = pageCount();
        // One job covers every entry type from 0 to 4, and the text entries cover alignments 0 to
        // 4, including the two- and three-column rows.
        module.startPrint(app, option("{\"type\":0,\"align\":0,\"fontSize\":2,\"fontBold\":true,\"text\":\"Title\"},"
                + "{\"type\":0,\"align\":1,\"fontTextSize\":30,\"text\":\"centre\"},"
                + "{\"type\":0,\"align\":2,\"fontName\":\"monospace\",\"text\":\"right\"},"
                + "{\"type\":0,\"align\":3,\"leftText\":\"Tea\",\"rightText\":\"1.50\"},"
                + "{\"type\":0,\"align\":4,\"leftText\":\"Cake\",\"centerText\":\"x2\",\"rightText\":\"6.00\"},"
                + "{\"type\":1,\"align\":1,\"barcode\":\"A1024\"},"
                + "{\"type\":2,\"offset\":20,\"height\":120,\"barcode\":\"https://selderix.com\"},"
                + "{\"type\":3,\"imageType\":0,\"height\":40,\"imageData\":\""
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"},"
                + "{\"type\":3,\"imageType\":1,\"height\":40,\"imageData\":\"" + image.getPath() + "\"},"
                + "{\"type\":4,\"feedLineCount\":2}"), callback);
        assertEquals("00", reply().getString("code"));
        assertEquals("打印成功", reply().getString("retMsg"));
        assertEquals(before + 1, pageCount());
        Bitmap page = lastPage();
        // The page is 384 dots wide whatever the entries contain.
        assertEquals(384, page.getWidth());
        // text, barcode 100, QR code 120, two images 40 each and two blank lines
        assertTrue(page.getHeight() > 300 + 5 * 24 + 2 * 24);
    }

    @Test
    public void entriesGrowThePageByTheirOwnHeights() {
        // The height of one plain line is the unit for every comparison below. lineHeight adds
        // exactly its value, font size 2 doubles the height within 2 dots, long text wraps past
        // 1.5 lines, a two-column row stays one line, and barcode and QR heights add exactly 200
        // and 150.
        int line = printedHeight("{\"type\":0,\"text\":\"one\"}");
        assertEquals(line + 10, printedHeight("{\"type\":0,\"text\":\"one\",\"lineHeight\":10}"));
        assertEquals(2 * line, printedHeight("{\"type\":0,\"fontSize\":2,\"text\":\"one\"}"), 2);
        assertTrue(printedHeight("{\"type\":0,\"text\":\"one two three four five six seven eight\"}") > 3 * line / 2);
        assertEquals(line, printedHeight("{\"type\":0,\"align\":3,\"leftText\":\"left\",\"rightText\":\"right\"}"));
        assertEquals(line + 200, printedHeight("{\"type\":0,\"text\":\"one\"},{\"type\":1,\"barcode\":\"A1\",\"height\":200}"));
        assertEquals(line + 150, printedHeight("{\"type\":0,\"text\":\"one\"},{\"type\":2,\"barcode\":\"A1\",\"height\":150}"));
        // The size of one feed line is found by subtraction. For example, a 30-dot line on a
        // 62-dot page gives a feed of 32, and two feeds must then make a 94-dot page.
        int oneFeed = printedHeight("{\"type\":0,\"text\":\"one\"},{\"type\":4,\"feedLineCount\":1}") - line;
        assertTrue(oneFeed > 20);
        assertEquals(line + 2 * oneFeed, printedHeight("{\"type\":0,\"text\":\"one\"},{\"type\":4,\"feedLineCount\":2}"));
    }

    @Test
    public void anImageThatDoesNotDecodeIsDropped() {
        // Neither the inline data nor the path given here is expected to yield a bitmap. The page
        // must match the text-only height, and the job still replies code 00.
        int textOnly = printedHeight("{\"type\":0,\"text\":\"one\"}");
        assertEquals(textOnly, printedHeight("{\"type\":0,\"text\":\"one\"},"
                + "{\"type\":3,\"imageType\":0,\"imageData\":\"bm90IGFuIGltYWdl\"},"
                + "{\"type\":3,\"imageType\":1,\"imageData\":\"/no/such/file.png\"}"));
        assertEquals("00", reply().getString("code"));
    }

    @Test
    public void noPrintDataPrintsNothing() {
        // A job with no printData key must reply with the empty-data message and leave the page
        // count unchanged.
        int before = pageCount();
        module.startPrint(app, JSON.parseObject("{\"copies\":1}"), callback);
        assertEquals("打印数据为空", reply().getString("retMsg"));
        assertEquals(before, pageCount());
    }

    @Test
    public void outOfPaperStopsEveryJob() {
        // PrinterManager's own comment gives 240 as out of paper. Both startPrint and
        // startPrintPaintViewTest must stop with retCode 240 and print no page.
        PrinterManager.setStatus(240);
        int before = pageCount();
        module.startPrint(app, option("{\"type\":0,\"text\":\"one\"}"), callback);
        assertEquals("240", reply().getString("retCode"));
        assertEquals("打印机缺纸", reply().getString("retMsg"));
        module.startPrintPaintViewTest(app, callback);
        assertEquals("240", reply().getString("retCode"));
        assertEquals(before, pageCount());
    }

    @Test
    public void paperRunningOutWhilePrintingIsReported() {
        // The override sets the status to 240 the first time the module reads an int from this
        // entry. PrinterManager.printPage then returns that status, and the expected reply is code
        // -1 with the out-of-paper message. The entry goes into a plain List so that this subclass
        // object, not a parsed copy, reaches the module.
        JSONObject entry = new JSONObject() {
            @Override
            public int getIntValue(String key) {
                PrinterManager.setStatus(240); // after the status check, while the job is queued
                return super.getIntValue(key);
            }
        };
        entry.put("text", "one");
        JSONObject option = new JSONObject();
        option.put("printData", Collections.singletonList(entry));
        module.startPrint(app, option, callback);
        assertEquals("-1", reply().getString("code"));
        assertEquals("打印机缺纸", reply().getString("retMsg"));
    }

    @Test
    public void startPrintPaintViewPrintsTheTextAsOneBitmap() {
        int before = pageCount();
        // This path replies with retCode 0, unlike startPrint's code 00. The barcode entry follows
        // the text entry, but only the text's rows are checked.
        module.startPrintPaintView(app, option("{\"type\":0,\"align\":3,\"leftText\":\"Tea\",\"rightText\":\"1.50\"},"
                + "{\"type\":1,\"barcode\":\"ignored\"}"), callback);
        assertEquals("0", reply().getString("retCode"));
        assertEquals(before + 1, pageCount());
        Bitmap page = lastPage();
        // the two parts share the first row, so the lower half, reserved for a second row, stays blank
        int half = page.getHeight() / 2;
        assertTrue(inked(page, 0, half));
        assertFalse(inked(page, half, page.getHeight()));
    }

    @Test
    public void paintViewTextHeightFollowsSizeLevelAndWrapping() {
        // Trace: font size 0 measures the same as size 1, size 2 is twice as tall within 2 dots,
        // and text long enough to wrap takes at least two lines.
        PaintView paintView = PaintView.getInstance(app);
        PrintContentBean bean = new PrintContentBean();
        bean.setContent("short");
        bean.setFontSize(1);
        int normal = paintView.getTextHeight(bean);
        bean.setFontSize(0);
        assertEquals(normal, paintView.getTextHeight(bean));
        bean.setFontSize(2);
        assertEquals(2 * normal, paintView.getTextHeight(bean), 2);
        bean.setFontSize(1);
        bean.setContent("a line long enough to wrap at the width of the page, twice over at least");
        assertTrue(paintView.getTextHeight(bean) >= 2 * normal);
    }

    @Test
    public void startPrintTestPrintsTheSample() throws Exception {
        File fonts = new File(Environment.getExternalStorageDirectory(), "fonts");
        fonts.mkdirs();
        // startPrintTest is given a consolas.ttf under the external storage's fonts folder, copied
        // from example/fonts relative to the working directory.
        Files.copy(Paths.get("example/fonts/consolas.ttf"), new File(fonts, "consolas.ttf").toPath());
        int before = pageCount();
        module.startPrintTest(app, callback);
        assertEquals("0", reply().getString("retCode"));
        assertEquals(before + 1, pageCount());
        // three lines, a barcode of 100 dots, a QR code of 300 dots and three blank lines
        assertTrue(lastPage().getHeight() > 400 + 6 * 24);
    }

    @Test
    public void startPrintPaintViewTestPrintsTheSample() {
        // Only the reply and the single new page are checked, not what the page contains.
        int before = pageCount();
        module.startPrintPaintViewTest(app, callback);
        assertEquals("0", reply().getString("retCode"));
        assertEquals(before + 1, pageCount());
    }

    @Test
    public void setPrinterGrayReachesThePrinter() {
        // get(0) relies on ShadowLog starting empty for this test and on the gray-level line being
        // the first PrinterManager message it logs.
        module.setPrinterGray(app, 5);
        assertEquals("gray level 5", ShadowLog.getLogsForTag("PrinterManager").get(0).msg);
    }
}
