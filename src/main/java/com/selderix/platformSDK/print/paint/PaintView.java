package com.selderix.platformSDK.print.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.selderix.platformSDK.print.PrinterProviderImpl;

/**
 * Lays out and draws text parts on the page width, wrapping what does not fit.
 */
public class PaintView {
    private static PaintView instance;

    public static synchronized PaintView getInstance(Context context) {
        if (instance == null) {
            instance = new PaintView();
        }
        return instance;
    }

    /** The height the bean's text takes at its size level and weight, wrapped at the page width. */
    public int getTextHeight(PrintContentBean bean) {
        return layout(bean).getHeight();
    }

    /** Draws the bean's text at the canvas origin, aligned on the page width; returns its height. */
    public int drawText(Canvas canvas, PrintContentBean bean) {
        StaticLayout layout = layout(bean);
        layout.draw(canvas);
        return layout.getHeight();
    }

    private StaticLayout layout(PrintContentBean bean) {
        TextPaint paint = textPaint(PrinterProviderImpl.TEXT_SIZE * Math.max(1, bean.getFontSize()),
                Typeface.DEFAULT, bean.isBold());
        return layout(bean.getContent(), paint, alignment(bean.getAlign()));
    }

    public static TextPaint textPaint(float size, Typeface typeface, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        paint.setTypeface(Typeface.create(typeface, bold ? Typeface.BOLD : Typeface.NORMAL));
        return paint;
    }

    public static StaticLayout layout(String text, TextPaint paint, Layout.Alignment alignment) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, PrinterProviderImpl.PAGE_WIDTH)
                .setAlignment(alignment)
                .build();
    }

    /** 1 and 4 centre, 2 right, any other left. */
    public static Layout.Alignment alignment(int align) {
        switch (align) {
            case 1:
            case 4:
                return Layout.Alignment.ALIGN_CENTER;
            case 2:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }
}
