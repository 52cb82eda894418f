package com.selderix.platformSDK.print.paint;

/**
 * One text part for PaintView: fontSize is a size level (0 and 1 normal, 2 double); align 0 left,
 * 1 centre, 2 right, 3 a left part and 4 a centre part that share their row with the next part.
 */
public class PrintContentBean {
    private String content;
    private int fontSize;
    private int align;
    private boolean bold;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
