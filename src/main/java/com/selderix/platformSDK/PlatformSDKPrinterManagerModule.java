/*
 * Exposes receipt-printer operations to uni-app JavaScript through methods marked @UniJSMethod.
 * Each print method gets the PrinterProviderImpl from getInstance(context) and calls initPrint,
 * then getStatus. A nonzero status is reported and the provider closed. Otherwise content is
 * queued and sent with startPrint, then the provider is closed and the result goes back through
 * the callback as a JSONObject. startPrint turns printData entries into direct provider calls.
 * startPrintPaintView measures text entries with PaintView, draws them into one bitmap and prints
 * that. getPrinterMsg supplies the retMsg text for every status-based reply.
 */
package com.selderix.platformSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selderix.platformSDK.print.PrinterProviderImpl;
import com.selderix.platformSDK.print.paint.PaintView;
import com.selderix.platformSDK.print.paint.PictureTool;
import com.selderix.platformSDK.print.paint.PrintContentBean;
import com.selderix.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印机管理
 */
public class PlatformSDKPrinterManagerModule extends UniModule {
    /**
     * Log tag for the two-argument LogHelper.e calls; the one-argument calls in this class log
     * without it.
     */
    private final String TAG = PlatformSDKPrinterManagerModule.class.getSimpleName();


    /**
     * Prints the entries of option.printData in list order. Each entry has a type: 0 text, 1
     * barcode, 2 QR code, 3 image, 4 paper feed; any other type is skipped. Replies use "retCode"
     * and "retMsg" when the printer status is not 0, "code" "00" after printing or when printData
     * is missing or empty, and "code" "-1" when printing fails or on any exception.
     */
    @UniJSMethod(uiThread = false)
    public void startPrint(Context context, JSONObject option, UniJSCallback callback) {
        LogHelper.e(TAG, "startPrint");
        try {
            if (option != null && option.get("printData") != null) {
                // An unchecked cast: if printData is not a list of objects, the ClassCastException
                // lands in the outer catch and the reply is code "-1".
                List<JSONObject> printData = (List<JSONObject>) option.get("printData");
                if (printData != null && printData.size() > 0) {
                    LogHelper.e(TAG, printData.size() +"?printData=="+printData.toString());
                    // The catch block cannot see this local, so it calls getInstance(context)
                    // again to close the provider.
                    PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
                    // initPrint runs before getStatus and before anything is queued; the status
                    // check below depends on the printer having been initialised.
                    printerProvider.initPrint();
                    int iRet = printerProvider.getStatus();
                    LogHelper.e(TAG, "Printer Status:" + iRet);
                    // Any nonzero status stops the job before anything is queued. For example,
                    // status 240 replies retCode "240" with the out-of-paper message. This reply
                    // uses the key "retCode", not "code", so callers must check both keys.
                    if (iRet != 0) {
                        if (callback != null) {
                            JSONObject result = new JSONObject();
                            result.put("retCode", iRet+"");
                            String msg = getPrinterMsg(iRet);
                            result.put("retMsg", msg);
                            callback.invoke(result);
                        }
                        printerProvider.close();
                        return;
                    }
                    // 未指定fontSize时沿用上一条文本的字号
                    int textSize = 1;
                    // Declared outside the loop but set back to null at the start of each image
                    // entry. An image whose decode yields nothing therefore never re-sends the
                    // previous image's bytes.
                    byte[] imageDataBytes = null;
                    for (JSONObject printItem : printData) {
                        // A fresh Bundle for each entry keeps one entry's keys, such as width or
                        // fontName, from carrying into the next.
                        Bundle param = new Bundle();

                        // fastjson's getIntValue returns 0 for a missing key, so an entry without
                        // "type" prints as text and one without "align" uses align 0.
                        int printType = printItem.getIntValue("type");
                        int align = printItem.getIntValue("align");
                        param.putInt("align", align);
                        // lineHeight is sent for every entry type and is 0 when absent.
                        param.putInt("lineHeight", printItem.getIntValue("lineHeight") );
                        LogHelper.e("printType=="+printType);
                        switch (printType) {
                            case 0://打印文本
                                Object fontTextSizeObj = printItem.get("fontTextSize");
                                LogHelper.e("fontSizeObj="+fontTextSizeObj);
                                // fontTextSize takes precedence and is sent under the key
                                // "fontSize". Only the fontSize path writes "font" and updates the
                                // carried textSize.
                                if (fontTextSizeObj == null) {
                                    Object fontSizeObj = printItem.get("fontSize");
                                    if (fontSizeObj != null) {
                                        // A direct cast to int: a value that fastjson did not
                                        // parse as an Integer, such as a quoted string, throws,
                                        // and the outer catch fails the whole job with code "-1".
                                        textSize = (int) fontSizeObj;
                                    }
                                    param.putInt("font", textSize);
                                } else {
                                    // This branch leaves textSize unchanged. With entries fontSize
                                    // 2, then fontTextSize 30, then neither key, the third entry
                                    // still prints with font 2.
                                    param.putInt("fontSize", (int) fontTextSizeObj);
                                }
                                param.putBoolean("fontBold", printItem.getBooleanValue("fontBold"));
                                String fontName = printItem.getString("fontName") ;
                                if(!TextUtils.isEmpty(fontName)) {
                                    param.putString("fontName", fontName);
                                }
                                // align 3 means a two-column line (leftText and rightText). align
                                // 4 means three columns. Any other align prints the single "text"
                                // field. Missing or empty column strings become "" so every column
                                // is still passed.
                                if (align == 3) {
                                    String leftText = printItem.getString("leftText");
                                    String rightText = printItem.getString("rightText");
                                    if (TextUtils.isEmpty(leftText)) {
                                        leftText = "";
                                    }
                                    if (TextUtils.isEmpty(rightText)) {
                                        rightText = "";
                                    }
                                    printerProvider.addTextLeft_Right(param, leftText, rightText);
                                } else if (align == 4) {
                                    String leftText = printItem.getString("leftText");
                                    String centerText = printItem.getString("centerText");
                                    String rightText = printItem.getString("rightText");
                                    if (TextUtils.isEmpty(leftText)) {
                                        leftText = "";
                                    }
                                    if (TextUtils.isEmpty(centerText)) {
                                        centerText = "";
                                    }
                                    if (TextUtils.isEmpty(rightText)) {
                                        rightText = "";
                                    }
                                    printerProvider.addTextLeft_Center_Right(param, leftText, centerText, rightText);
                                } else {
                                    param.putInt("align", align);
                                    String text = printItem.getString("text");
                                    if (TextUtils.isEmpty(text)) {
                                        text = "";
                                    }
                                    printerProvider.addText(param, text);
                                }
                                break;
                            case 1://条形码
                                String barCode = printItem.getString("barcode");
                                int width = printItem.getIntValue("width");
                                int height = printItem.getIntValue("height");
                                // Width and height fall back when missing or 0. An entry holding
                                // only a barcode string prints at 300 x 100.
                                if(width == 0) {
                                    width = 300;
                                }
                                param.putInt("width", width);
                                if(height == 0) {
                                    height = 100;
                                }
                                param.putInt("height", height);
                                if (TextUtils.isEmpty(barCode)) {
                                    barCode = "";
                                }
                                printerProvider.addBarCode(param, barCode);
                                break;
                            case 2://二维码
                                // The QR content is read from the same "barcode" key as the bar
                                // code case. Unlike that case, it is not replaced with "" when
                                // empty.
                                String qrCode = printItem.getString("barcode");

                                param.putInt("offset", printItem.getIntValue("offset"));
                                int qrHeight = printItem.getIntValue("height");
                                // A missing or 0 height becomes 100, sent as "expectedHeight"
                                // rather than "height".
                                if(qrHeight == 0) {
                                    qrHeight = 100;
                                }
                                param.putInt("expectedHeight", qrHeight);

                                printerProvider.addQrCode(param, qrCode);
                                break;
                            case 3://打印图片
                                // This inner try keeps a bad image from ending the job: the
                                // exception is logged and the loop goes on to the next entry.
                                try {
                                    String imageData = printItem.getString("imageData");
                                    int imageType = printItem.getIntValue("imageType");

                                    // Inside a switch, this break leaves the whole case, so an
                                    // entry with empty imageData queues nothing.
                                    if(TextUtils.isEmpty(imageData)) break;
                                    imageDataBytes = null;
                                    // imageType 0 treats imageData as base64 and 1 treats it as a
                                    // file path. Any other imageType leaves the bytes null, so
                                    // nothing is added.
                                    if (imageType == 0) {
                                        imageDataBytes = PictureTool.base64ToBytes(imageData);
                                    }else if(imageType == 1){
                                        imageDataBytes = PictureTool.getImageBytesByPath(imageData);
                                    }
                                    if (imageDataBytes != null) {
                                        LogHelper.e(TAG, "imageDataBytes:" + imageDataBytes.length);
                                        param.putInt("offset", printItem.getIntValue("offset"));
                                        int imageHeight = printItem.getIntValue("height");
                                        // Height defaults to 100 when missing or 0, as for bar and
                                        // QR codes.
                                        if(imageHeight == 0) {
                                            imageHeight = 100;
                                        }
                                        param.putInt("height", imageHeight);
                                        printerProvider.addImage(param, imageDataBytes);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    LogHelper.e(TAG, "addImage Exception" + ex.getMessage());
                                }
                                break;
                            case 4://走纸
                                int feedLineCount = printItem.getIntValue("feedLineCount");
                                // A missing or 0 count feeds one line. For example, feedLineCount
                                // 3 feeds three lines.
                                feedLineCount = feedLineCount == 0 ? 1 : feedLineCount;
                                printerProvider.feedLine(feedLineCount);
                                break;
                        }

                    }
                    // All queued items print in this one call. The reply's code is "00" only when
                    // it returns 0. Any other return, such as 247, gives code "-1" with that
                    // status's message.
                    int iRet2 = printerProvider.startPrint();
                    LogHelper.e(TAG, "Printer iRet:" + iRet2);
                    printerProvider.close();
                    if(callback != null ) {
                        JSONObject result = new JSONObject();
                        result.put("code", iRet2 == 0 ? "00" : "-1");
                        String msg = getPrinterMsg(iRet2);
                        result.put("retMsg", msg);
                        callback.invoke(result);
                    }
                }else{
                    // Reached when printData is present but empty. It replies success code "00"
                    // without initialising or touching the printer.
                    if(callback != null ) {
                        JSONObject result = new JSONObject();
                        result.put("code", "00");
                        result.put("retMsg", "printData字段为空");
                        callback.invoke(result);
                    }
                }
            }else{
                // A missing option or printData also gets code "00", with a different message from
                // the empty-list case.
                if(callback != null ) {
                    JSONObject result = new JSONObject();
                    result.put("code", "00");
                    result.put("retMsg", "打印数据为空");
                    callback.invoke(result);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.e("startPrint Exception:" + ex.getMessage());
            // Closes whatever getInstance returns, so a provider left open by a failure after
            // initPrint is released before the error reply.
            PrinterProviderImpl.getInstance(context).close();
            if(callback != null ) {
                JSONObject result = new JSONObject();
                result.put("code", "-1");
                result.put("retMsg", "打印出错");
                callback.invoke(result);
            }
        }
    }

    private Bitmap getLogoBitmap(Context context, int resId)  {
        // The drawable is cast to BitmapDrawable, so a resource of any other drawable type throws
        // ClassCastException.
        Drawable myDrawable = context.getResources().getDrawable(resId);
        return ((BitmapDrawable)myDrawable).getBitmap();
    }

    // 将Bitmap转换成字节数组
    private byte[] getBitmapBytes(Bitmap bitmap) {
        // Compresses to JPEG at quality 100 in memory. Any exception is swallowed and null
        // returned, so a caller must handle null.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            return bos.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @UniJSMethod(uiThread = false)
    public void setPrinterGray(Context context, int mLevel) {
        LogHelper.e("setPrinterGray:" + mLevel);
        PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
        printerProvider.initPrint();
        printerProvider.setGray(mLevel);
        printerProvider.close();
    }

    private String getPrinterMsg(int status) {
        // Maps 0 to success, 225 to low battery, 240 to out of paper, 243 to overheating and 247
        // to printer busy. Every other value, including negative ones, gets the generic
        // print-error text.
        String msg = "";
        switch (status) {
            case 0:
                msg = "打印成功";
                break;
            case 225:
                msg = "电量过低";
                break;
            case 240:
                msg = "打印机缺纸";
                break;
            case 243:
                msg = "打印机过热";
                break;
            case 247:
                msg = "打印机忙";
                break;
            default:
                msg = "打印出错";
                break;
        }
        return msg;
    }

    @UniJSMethod(uiThread = false)
    public void startPrintPaintView(Context context, JSONObject option, UniJSCallback callback) {
        LogHelper.e("startPrintBitmap");
        try {
            if (option != null && option.get("printData") != null) {
                List<JSONObject> printData = (List<JSONObject>) option.get("printData");
                if (printData != null && printData.size() > 0) {
                    LogHelper.e(TAG, printData.size() + "?printData==" + printData.toString());
                    PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
                    printerProvider.initPrint();
                    int status = printerProvider.getStatus();
                    LogHelper.e(TAG, "Printer Status:" + status);
                    // Same early exit as startPrint: the status is reported under "retCode" and
                    // the provider closed before any drawing.
                    if (status != 0) {
                        if (callback != null) {
                            JSONObject result = new JSONObject();
                            result.put("retCode", status + "");
                            String msg = getPrinterMsg(status);
                            result.put("retMsg", msg);
                            callback.invoke(result);
                        }
                        printerProvider.close();
                        return;
                    }

                    //计算图片高度
                    PaintView paintView = PaintView.getInstance(context);
                    // Running total of the bitmap's height in pixels. Each bean adds its own
                    // getTextHeight, so drawPrintBitmap receives the summed height. For example,
                    // three beans measuring 30 each give 90.
                    int imageHeight = 0;
                    List<PrintContentBean> pcbList = new ArrayList<>();
                    PrintContentBean printBean = null;
                    for (JSONObject printItem : printData) {
                        int printType = printItem.getIntValue("type");
                        int align = printItem.getIntValue("align");
                        switch (printType) {
                            case 0://打印文本
                                int fontSize = printItem.getIntValue("fontSize");
                                boolean fontBold = printItem.getBooleanValue("fontBold");

                                // A two-column line becomes two beans: left text with align 3 and
                                // right text with align 2. Each is measured separately, so the
                                // pair adds two text heights. Neither column string is replaced
                                // when null, unlike the single-text branch.
                                if (align == 3) {
                                    String leftText = printItem.getString("leftText");
                                    String rightText = printItem.getString("rightText");
                                    printBean = new PrintContentBean();
                                    printBean.setContent(leftText);
                                    printBean.setBold(fontBold);
                                    printBean.setFontSize(fontSize);
                                    printBean.setAlign(3);
                                    pcbList.add(printBean);
                                    imageHeight += paintView.getTextHeight(printBean);

                                    printBean = new PrintContentBean();
                                    printBean.setContent(rightText);
                                    printBean.setBold(fontBold);
                                    printBean.setFontSize(fontSize);
                                    printBean.setAlign(2);
                                    pcbList.add(printBean);
                                    imageHeight += paintView.getTextHeight(printBean);
                                } else if (align == 4) {
                                    // A three-column line becomes three beans with align 3, 4 and
                                    // 2 for left, center and right. Each adds its own height.
                                    String leftText = printItem.getString("leftText");
                                    String centerText = printItem.getString("centerText");
                                    String rightText = printItem.getString("rightText");
                                    printBean = new PrintContentBean();
                                    printBean.setContent(leftText);
                                    printBean.setFontSize(fontSize);
                                    printBean.setAlign(3);
                                    printBean.setBold(fontBold);
                                    pcbList.add(printBean);
                                    imageHeight += paintView.getTextHeight(printBean);

                                    printBean = new PrintContentBean();
                                    printBean.setContent(centerText);
                                    printBean.setFontSize(fontSize);
                                    printBean.setAlign(4);
                                    printBean.setBold(fontBold);
                                    pcbList.add(printBean);
                                    imageHeight += paintView.getTextHeight(printBean);

                                    printBean = new PrintContentBean();
                                    printBean.setContent(rightText);
                                    printBean.setFontSize(fontSize);
                                    printBean.setAlign(2);
                                    printBean.setBold(fontBold);
                                    pcbList.add(printBean);
                                    imageHeight += paintView.getTextHeight(printBean);
                                } else {
                                    // A single text keeps the entry's align value unchanged. Null
                                    // or empty text becomes "" before it is measured.
                                    String text = printItem.getString("text");
                                    printBean = new PrintContentBean();
                                    printBean.setBold(fontBold);
                                    printBean.setFontSize(fontSize);
                                    printBean.setAlign(align);
                                    if (TextUtils.isEmpty(text)) {
                                        text = "";
                                    }
                                    printBean.setContent(text);
                                    pcbList.add(printBean);
                                    imageHeight += paintView.getTextHeight(printBean);
                                }
                                break;
                        }
                    }
                    // Renders every bean into one bitmap of height imageHeight. That bitmap is
                    // queued at offset 0 as the only print item.
                    Bitmap bitmap = printerProvider.drawPrintBitmap(pcbList, paintView, imageHeight);//绘制打印的图片内容
                    printerProvider.addBitmap(bitmap, 0);
                    int iRet2 = printerProvider.startPrint();
                    LogHelper.e(TAG, "Printer iRet:" + iRet2);
                    printerProvider.close();
                    // Recycled only after startPrint and close, the last uses of the bitmap in
                    // this method.
                    bitmap.recycle();
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        result.put("retCode", iRet2 + "");
                        String msg = getPrinterMsg(iRet2);
                        result.put("retMsg", msg);
                        callback.invoke(result);
                    }

                } else {
                    // An empty list, like a missing printData below, replies "00" without opening
                    // the printer.
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        result.put("code", "00");
                        result.put("retMsg", "printData字段为空");
                        callback.invoke(result);
                    }
                }
            } else {
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("code", "00");
                    result.put("retMsg", "打印数据为空");
                    callback.invoke(result);
                }
            }
        } catch (Exception ex) {
            LogHelper.e("startPrint Exception:" + ex.getMessage());
            // The provider is fetched again because the local is out of scope here. It is closed
            // before the "-1" reply.
            PrinterProviderImpl.getInstance(context).close();
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("code", "-1");
                result.put("retMsg", "打印出错");
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void startPrintPaintViewTest(Context context, UniJSCallback callback) {
        LogHelper.e("startPrintPaintViewTest");
        try {
            PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
            printerProvider.initPrint();
            int status = printerProvider.getStatus();
            LogHelper.e(TAG, "Printer Status:" + status);
            if (status != 0) {
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("retCode", status + "");
                    String msg = getPrinterMsg(status);
                    result.put("retMsg", msg);
                    callback.invoke(result);
                }
                printerProvider.close();
                return;
            }

            //计算图片高度
            PaintView paintView = PaintView.getInstance(context);
            // Heights are summed the same way as in startPrintPaintView, so the bitmap fits all
            // eight beans.
            int imageHeight = 0;
            List<PrintContentBean> pcbList = new ArrayList<>();
            PrintContentBean printBean = new PrintContentBean();
            printBean.setContent("CENTERCENTERCENTER");
            printBean.setFontSize(2);
            printBean.setAlign(1);
            printBean.setBold(false);
            pcbList.add(printBean);
            imageHeight += paintView.getTextHeight(printBean);

            printBean = new PrintContentBean();
            printBean.setContent("LEFTLEFTLEFTLEFT");
            printBean.setFontSize(1);
            printBean.setAlign(0);
            printBean.setBold(true);
            pcbList.add(printBean);
            imageHeight += paintView.getTextHeight(printBean);

            printBean = new PrintContentBean();
            printBean.setContent("RIGHTRIGHTRIGHT");
            printBean.setFontSize(1);
            printBean.setAlign(2);
            printBean.setBold(true);
            pcbList.add(printBean);
            imageHeight += paintView.getTextHeight(printBean);

            // This pair uses align 3 then 2, the two-bean layout startPrintPaintView builds for a
            // two-column line.
            printBean = new PrintContentBean();
            printBean.setContent("LEFTLEFT");
            printBean.setFontSize(1);
            printBean.setAlign(3);
            printBean.setBold(false);
            pcbList.add(printBean);
            imageHeight += paintView.getTextHeight(printBean);

            printBean = new PrintContentBean();
            printBean.setContent("RIGHTRIGHT");
            printBean.setFontSize(1);
            printBean.setAlign(2);
            printBean.setBold(false);
            pcbList.add(printBean);
            imageHeight +=paintView.getTextHeight(printBean);

            // These three beans use aligns 4, 3 and 2.
            printBean = new PrintContentBean();
            printBean.setContent("LEFT");
            printBean.setFontSize(1);
            printBean.setAlign(4);
            printBean.setBold(false);
            pcbList.add(printBean);
            imageHeight +=paintView.getTextHeight(printBean);

            printBean = new PrintContentBean();
            printBean.setContent("CENTER");
            printBean.setFontSize(1);
            printBean.setAlign(3);
            printBean.setBold(false);
            pcbList.add(printBean);
            imageHeight += paintView.getTextHeight(printBean);

            printBean = new PrintContentBean();
            printBean.setContent("RIGHT");
            printBean.setFontSize(1);
            printBean.setAlign(2);
            printBean.setBold(false);
            pcbList.add(printBean);
            imageHeight += paintView.getTextHeight(printBean);

            // Rendering, queueing, printing, closing and recycling follow the same order as
            // startPrintPaintView.
            Bitmap bitmap = printerProvider.drawPrintBitmap(pcbList, paintView, imageHeight);//绘制打印的图片内容
            printerProvider.addBitmap(bitmap, 0);
            int iRet2 = printerProvider.startPrint();
            LogHelper.e(TAG, "Printer iRet:" + iRet2);
            printerProvider.close();
            bitmap.recycle();
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("retCode", iRet2 + "");
                String msg = getPrinterMsg(iRet2);
                result.put("retMsg", msg);
                callback.invoke(result);
            }
        } catch (Exception ex) {
            LogHelper.e("startPrint Exception:" + ex.getMessage());
            PrinterProviderImpl.getInstance(context).close();
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("code", "-1");
                result.put("retMsg", "打印出错");
                callback.invoke(result);
            }
        }
    }



    @UniJSMethod(uiThread = false)
    public void startPrintTest(Context context, UniJSCallback callback) {
        LogHelper.e("startPrint");
        try {

            PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
            printerProvider.initPrint();
            int iRet = printerProvider.getStatus();
            LogHelper.e(TAG, "Printer Status:" + iRet);
            if (iRet != 0) {
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("retCode", iRet+"");
                    String msg = getPrinterMsg(iRet);
                    result.put("retMsg", msg);
                    callback.invoke(result);
                }
                printerProvider.close();
                return;
            }
            // fontName is a full path under external storage. Nothing here checks that the font
            // file exists.
            String fontPath = Environment.getExternalStorageDirectory() + "/fonts/";
            String fontAbsolutePathName = fontPath + "consolas.ttf";

            Bundle leftParam = new Bundle();
            // Uses the same Bundle keys that startPrint fills from JSON: "font", "align",
            // "fontBold", "fontName" and "lineHeight".
            leftParam.putInt("font", 1);
            leftParam.putInt("align", 0);
            leftParam.putBoolean("fontBold", false);
            leftParam.putString("fontName", fontAbsolutePathName);
            leftParam.putInt("lineHeight", 10);
            printerProvider.addText(leftParam, "LEFT(左对齐)");

            Bundle centerParam = new Bundle();
            centerParam.putInt("font", 1);
            centerParam.putInt("align", 1);
            centerParam.putBoolean("fontBold", true);
            centerParam.putString("fontName", fontAbsolutePathName);
            printerProvider.addText(centerParam, "CENTER(中间对齐)");

            Bundle rightParam = new Bundle();
            rightParam.putInt("font", 1);
            rightParam.putInt("align", 2);
            rightParam.putBoolean("fontBold", true);
            rightParam.putString("fontName", fontAbsolutePathName);
            printerProvider.addText(rightParam, "RIGHT(右对齐)");

            Bundle barCodeParam = new Bundle();
            barCodeParam.putInt("align", 1);
            barCodeParam.putInt("width", 300);
            barCodeParam.putInt("height", 100);
            // The width and height given here equal startPrint's bar code defaults, 300 x 100.
            printerProvider.addBarCode(barCodeParam, "70050020020");

            Bundle qrCodeParam = new Bundle();
            qrCodeParam.putInt("offset", 20);
            // The QR code uses an "offset" of 20 and an "expectedHeight" of 300, set explicitly
            // instead of startPrint's default of 100.
            qrCodeParam.putInt("expectedHeight", 300);
            printerProvider.addQrCode(qrCodeParam, "222222222222222222222");
            printerProvider.feedLine(3);

            // Returns the job status, which is reported under "retCode" with getPrinterMsg's text.
            int iRet2 = printerProvider.startPrint();
            LogHelper.e(TAG, "Printer iRet:" + iRet2);
            printerProvider.close();
            if(callback != null ) {
                JSONObject result = new JSONObject();
                result.put("retCode", iRet2 +"");
                String msg = getPrinterMsg(iRet2);
                result.put("retMsg", msg);
                callback.invoke(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.e("startPrint Exception:" + ex.getMessage());
            // Same cleanup as the other methods: the provider is fetched again and closed before
            // the "-1" reply.
            PrinterProviderImpl.getInstance(context).close();
            if(callback != null ) {
                JSONObject result = new JSONObject();
                result.put("code", "-1");
                result.put("retMsg", "打印出错");
                callback.invoke(result);
            }
        }
    }


}
