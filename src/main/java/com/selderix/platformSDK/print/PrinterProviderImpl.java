package com.selderix.platformSDK.print;

import android.content.Context;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selderix.platformSDK.print.paint.PaintView;
import com.selderix.platformSDK.print.paint.PrintContentBean;

import java.io.File;
import java.util.List;

/**
 * Composes one page bitmap, top to bottom, and hands it to the built-in printer on startPrint.
 */
public class PrinterProviderImpl {
    /** Dots across a 58 mm head. */
    public static final int PAGE_WIDTH = 384;
    /** Text size in dots of size level 1. */
    public static final int TEXT_SIZE = 24;

    private static PrinterProviderImpl instance;
    private final PrinterManager printerManager = new PrinterManager();
    private Bitmap page;
    private int pageHeight;

    public static synchronized PrinterProviderImpl getInstance(Context context) {
        if (instance == null) {
            instance = new PrinterProviderImpl();
        }
        return instance;
    }

    public void initPrint() {
        printerManager.open();
        newPage();
    }

    public int getStatus() {
        return printerManager.getStatus();
    }

    /** Prints the page: 0, or the status that stopped it. A new page starts either way. */
    public int startPrint() {
        int status = pageHeight > 0
                ? printerManager.printPage(Bitmap.createBitmap(page, 0, 0, PAGE_WIDTH, pageHeight))
                : printerManager.getStatus();
        newPage();
        return status;
    }

    public void close() {
        printerManager.close();
    }

    public void setGray(int level) {
        printerManager.setGrayLevel(level);
    }

    /**
     * "align" 0 left, 1 centre, 2 right; "fontSize" in dots, else "font" a size level; "fontBold";
     * "fontName" a font file or a family name; "lineHeight" extra dots under the line.
     */
    public void addText(Bundle bundle, String text) {
        addLine(bundle, new String[]{text}, PaintView.alignment(bundle.getInt("align")));
    }

    public void addTextLeft_Right(Bundle bundle, String left, String right) {
        addLine(bundle, new String[]{left, right}, Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_OPPOSITE);
    }

    public void addTextLeft_Center_Right(Bundle bundle, String left, String center, String right) {
        addLine(bundle, new String[]{left, center, right},
                Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE);
    }

    /** Draws the parts over each other, each with its own alignment, as one line. */
    private void addLine(Bundle bundle, String[] parts, Layout.Alignment... alignments) {
        String fontName = bundle.getString("fontName");
        Typeface typeface = fontName == null ? Typeface.DEFAULT
                : new File(fontName).isFile() ? Typeface.createFromFile(fontName)
                : Typeface.create(fontName, Typeface.NORMAL);
        float size = bundle.containsKey("fontSize") ? bundle.getInt("fontSize")
                : TEXT_SIZE * Math.max(1, bundle.getInt("font", 1));
        TextPaint paint = PaintView.textPaint(size, typeface, bundle.getBoolean("fontBold"));
        StaticLayout[] layouts = new StaticLayout[parts.length];
        int height = 0;
        for (int i = 0; i < parts.length; i++) {
            layouts[i] = PaintView.layout(parts[i], paint, alignments[i]);
            height = Math.max(height, layouts[i].getHeight());
        }
        Canvas canvas = reserve(height + bundle.getInt("lineHeight"));
        for (StaticLayout layout : layouts) {
            layout.draw(canvas);
        }
    }

    /** A CODE 128 barcode "width" by "height" dots, placed by "align". */
    public void addBarCode(Bundle bundle, String data) throws WriterException {
        Bitmap barcode = toBitmap(new MultiFormatWriter().encode(data, BarcodeFormat.CODE_128,
                bundle.getInt("width"), bundle.getInt("height")));
        int align = bundle.getInt("align");
        int space = PAGE_WIDTH - barcode.getWidth();
        addBitmap(barcode, align == 1 ? space / 2 : align == 2 ? space : 0);
    }

    /** A QR code "expectedHeight" dots square, "offset" dots from the left. */
    public void addQrCode(Bundle bundle, String data) throws WriterException {
        int size = bundle.getInt("expectedHeight");
        addBitmap(toBitmap(new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, size, size)),
                bundle.getInt("offset"));
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The image scaled to "height" dots high, "offset" dots from the left. */
    public void addImage(Bundle bundle, byte[] bytes) {
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (image == null) {
            throw new IllegalArgumentException("image does not decode");
        }
        int height = bundle.getInt("height");
        int width = Math.max(1, image.getWidth() * height / image.getHeight());
        addBitmap(Bitmap.createScaledBitmap(image, width, height, true), bundle.getInt("offset"));
    }

    public void addBitmap(Bitmap bitmap, int offset) {
        reserve(bitmap.getHeight()).drawBitmap(bitmap, offset, 0, null);
    }

    /** n blank lines of normal text. */
    public void feedLine(int lines) {
        reserve(lines * PaintView.textPaint(TEXT_SIZE, Typeface.DEFAULT, false).getFontMetricsInt(null));
    }

    /**
     * A page-wide bitmap of the given height with the beans drawn through PaintView, one row after
     * another; align 3 and 4 share their row with the part that follows.
     */
    public Bitmap drawPrintBitmap(List<PrintContentBean> beans, PaintView paintView, int height) {
        Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH, Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        int rowHeight = 0;
        for (PrintContentBean bean : beans) {
            rowHeight = Math.max(rowHeight, paintView.drawText(canvas, bean));
            if (bean.getAlign() != 3 && bean.getAlign() != 4) {
                canvas.translate(0, rowHeight);
                rowHeight = 0;
            }
        }
        return bitmap;
    }

    private void newPage() {
        page = null;
        pageHeight = 0;
    }

    /** Adds height dots to the page and returns a canvas whose origin is the top of the new space. */
    private Canvas reserve(int height) {
        if (page == null || pageHeight + height > page.getHeight()) {
            Bitmap larger = Bitmap.createBitmap(PAGE_WIDTH, 2 * (pageHeight + height) + 1, Bitmap.Config.ARGB_8888);
            larger.eraseColor(Color.WHITE);
            if (page != null) {
                new Canvas(larger).drawBitmap(page, 0, 0, null);
            }
            page = larger;
        }
        Canvas canvas = new Canvas(page);
        canvas.translate(0, pageHeight);
        pageHeight += height;
        return canvas;
    }
}
