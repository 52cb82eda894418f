/*
 * Builds a text label-printer command stream for a uni-app JavaScript caller and sends it over a
 * Bluetooth or Wi-Fi connection. A connect call registers a broadcast receiver, configures the
 * DeviceConnFactoryManager, and opens the port on a ThreadPool task. Each set* call formats one
 * CRLF-terminated command line, keeps it in data and appends its GB18030 bytes to the shared
 * command vector. startPrint sends the whole accumulated vector. clear empties it between labels.
 * Connection state reaches JavaScript through the callback stored by connState.
 */
package com.selderix.blePrintSDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.selderix.blePrintSDK.print.DeviceConnFactoryManager;
import com.selderix.blePrintSDK.print.ThreadPool;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class PlatformBLESDKModule extends UniModule{
    private ThreadPool threadPool;
    /**
     * This stays null until connState is called; until then the receiver drops state changes.
     */
    private UniJSCallback connectStateCallback;

    private final String TAG=PlatformBLESDKModule.class.getSimpleName();
    //连接监听
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_connect_state":
                    if (connectStateCallback == null) break;
                    int state = intent.getIntExtra("state", -1);
                    // Translates device states into the codes JavaScript sees: 0 connected, 1
                    // connecting, 2 disconnected, 3 failed. Any other state, including the -1 used
                    // when the extra is missing, sends nothing. invokeAndKeepAlive keeps the
                    // callback usable, so one connState registration reports every later change.
                    switch (state) {
                        case DeviceConnFactoryManager.CONN_STATE_DISCONNECT:
                            connectStateCallback.invokeAndKeepAlive(2);
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED:
                            connectStateCallback.invokeAndKeepAlive(0);
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTING:
                            connectStateCallback.invokeAndKeepAlive(1);
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_FAILED:
                            connectStateCallback.invokeAndKeepAlive(3);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bytes of every command added since the last clear, in call order; startPrint sends this
     * whole buffer.
     */
    Vector<Byte> command;
    /**
     * Text of only the most recent command, which getData returns; it is not the accumulated
     * buffer.
     */
    String data = "";


    public PlatformBLESDKModule() {
        command = new Vector<Byte>();
    }

    @UniJSMethod(uiThread = false)
    public void connState(UniJSCallback callback) {
        this.connectStateCallback = callback;
    }

    @UniJSMethod(uiThread = false)
    public void bluetoothConn(String mac)
    {
    // The receiver is registered before the port is opened, so state broadcasts sent while the
    // connection is being set up can reach the callback.
    receiverConnect();
    // The built object is not kept here. openPort is reached later through the static
    // getDeviceConnFactoryManager accessor.
    new DeviceConnFactoryManager.Build()
            .setConnectMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
            .setContext(mUniSDKInstance.getContext())
            .setMacAddress(mac)
            .build();
    threadPool = ThreadPool.getInstantiation();
    // The port is opened on a pool thread, so this method returns before the connection is made;
    // the result arrives only through the state callback.
    threadPool.addTask(new Runnable() {
        @Override
        public void run() {
            DeviceConnFactoryManager.getDeviceConnFactoryManager().openPort();
        }
    });
}

    @UniJSMethod(uiThread = false)
    public void wifiConn(String ip,int port)
    {
        receiverConnect();
        new DeviceConnFactoryManager.Build()
                .setConnectMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                .setContext(mUniSDKInstance.getContext())
                .setIp(ip)
                .setPort(port)
                .build();
        threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                DeviceConnFactoryManager.getDeviceConnFactoryManager().openPort();
            }
        });
    }

    private void receiverConnect()
{
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_connect_state");
    try{
        // A registration failure is logged and swallowed, so the connect still goes ahead without
        // state reporting.
        mUniSDKInstance.getContext().registerReceiver(receiver, filter);
    }
    catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG,"receiverConnect()   Exception:"+e.getMessage());
    }
}

    //关闭连接
    @UniJSMethod(uiThread = false)
    public void bluetoothDisConn()
{
    try {
        // Android throws if this receiver is not registered, for example when no connect came
        // first; that case is logged and the port is still closed.
        mUniSDKInstance.getContext().unregisterReceiver(receiver);
    }

    catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG,"bluetoothDisConn()  unregisterReceiver   Exception:"+e.getMessage());
    }
    try {
        if (DeviceConnFactoryManager.getDeviceConnFactoryManager() != null)
            DeviceConnFactoryManager.getDeviceConnFactoryManager().closePort();
        // threadPool is set only by the two connect methods, so it stays null if neither ran.
        if (threadPool != null) {
            threadPool.stopThreadPool();
        }
    }
    catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG,"bluetoothDisConn() stopThreadPool()  Exception:"+e.getMessage());
    }
}

    //    设置打印对象的宽 【宽】
    @UniJSMethod(uiThread = false)
    public void setSize(int width, int height) {
        // For example, setSize(40, 30) produces "SIZE 40 mm,30 mm\r\n".
        data = "SIZE " + width + " mm," + height + " mm\r\n";

        addCommand( data);
    }

    //设置打印速度
    @UniJSMethod(uiThread = false)
    public void setSpeed(int value) {
        data = "SPEED " + value + "\r\n";

        addCommand( data);
    }

    //设置打印机浓度
    @UniJSMethod(uiThread = false)
    public void setDensity(int value) {
        data = "DENSITY " + value + "\r\n";

        addCommand(data);
    }

    //设置打印对象的间隙 【间隙】
    @UniJSMethod(uiThread = false)
    public void setGap(int value) {
        // For example, setGap(2) produces "GAP 2 mm,0 mm\r\n", with the offset fixed at 0.
        data = "GAP " + value + " mm,0 mm\r\n";

        addCommand( data);
    }

    //设置打印对象的间隙 【黑标】
    @UniJSMethod(uiThread = false)
    public void setBline(int value) {
        data = "BLINE " + value + " mm,0 mm\r\n";
        addCommand( data);
    }

    @UniJSMethod(uiThread = false)
    public void setCountry(String value) {
        data = "COUNTRY " + value + "\r\n";
        addCommand( data);
    }

    @UniJSMethod(uiThread = false)
    public void setCodepage(String codepage) {
        data = "CODEPAGE " + codepage + "\r\n";

        addCommand(data);
    }

    //清除命令集
    @UniJSMethod(uiThread = false)
    public void clear()
    {
        // Resets both the last-command text and the byte buffer; the buffer is recreated if it is
        // null.
        data = "";
        if (command == null) {
            command = new Vector<Byte>();
        } else {
            command.clear();
        }
    }

    //    清除打印
    @UniJSMethod(uiThread = false)
    public void setCls() {
        data = "CLS\r\n";
        addCommand(data);
    }

    //走纸给定的距离
    @UniJSMethod(uiThread = false)
    public void setFeed(int value) {
        data = "FEED " + value + "\r\n";
        addCommand( data);
    }

    //  反馈纸距离
    @UniJSMethod(uiThread = false)
    public void setBackFeed(int value) {
        data = "BACKFEED " + value + "\r\n";
        addCommand(data);
    }

    //  方向
    @UniJSMethod(uiThread = false)
    public void setDirection(int direction)
    {
        data = "DIRECTION " + direction + "\r\n";
        addCommand( data);
    }

    //  参考坐标系
    @UniJSMethod(uiThread = false)
    public void setReference(int x, int y) {
        data = "REFERENCE " + x + "," + y + "\r\n";
        addCommand( data);
    }

    //纸张弹出
    @UniJSMethod(uiThread = false)
    public void setFromfeed() {
        data = "FORMFEED\r\n";
        addCommand( data);
    }

    //回到打印机打印的原始位置
    @UniJSMethod(uiThread = false)
    public void setHome() {
        data = "HOME\r\n";
        addCommand( data);
    }

    //--------------------------------------------
    //蜂鸣设置
    @UniJSMethod(uiThread = false)
    public void setSound(int level, int interval) {
        data = "SOUND " + level + "," + interval + "\r\n";
        addCommand( data);
    }

    @UniJSMethod(uiThread = false)
    public void setLimitfeed(int value) {
        data = "LIMITFEED " + value + "\r\n";
        addCommand( data);
    }

    //---------------对象设置--------------------
    //设置的bar矩形 (BAR X,Y,150,100 )
    @UniJSMethod(uiThread = false)
    public void setBar(int x, int y, int width, int height) {
        data = "BAR " + x + "," + y + "," + width + "," + height + "\r\n";
        addCommand( data);
    }
    //画一个长方形 (BOX 130,120,170,160,2)
    @UniJSMethod(uiThread = false)
    public void setBox(int x_start, int y_start, int x_end, int y_end, int thickness) {
        data = "BOX " + x_start + "," + y_start + "," + x_end + "," + y_end + "," + thickness + "\r\n";
        addCommand( data);
    }

    //设置Erase 画本长方形 (ERASE 100,200,230,200)
    @UniJSMethod(uiThread = false)
    public void setErase(int x_start, int y_start, int x_end, int y_end) {
        data = "ERASE " + x_start + "," + y_start + "," + x_end + "," + y_end + "\r\n";
        addCommand( data);
    }

    //设置Reverse
    @UniJSMethod(uiThread = false)
    public void setReverse(int x, int y, int width, int height) {
        data = "REVERSE " + x + "," + y + "," + width + "," + height + "\r\n";
        addCommand( data);
    }

    //TEXT 100,800,"0",0,2,2,"测试TEXT"
    @UniJSMethod(uiThread = false)
    public void setText(int x, int y, String fontName, int size, int multiplier, String content) {
        // The rotation field is fixed at 0 and multiplier fills the next field. For example,
        // setText(100, 800, "0", 2, 2, "A") gives TEXT 100,800,"0",0,2,2,"A". content is placed
        // between quotes exactly as given.
        data = "TEXT " + x + "," + y + ",\"" + fontName + "\",0," + size + "," + multiplier + ",\"" + content + "\"\r\n";
        addCommand( data);
    }

    //旋转字体
    @UniJSMethod(uiThread = false)
    public void setTextRotation(int x, int y, String fontName, int rotation, int xMul, int yMul, String content) {
        // Unlike setText, rotation and separate x and y multipliers are taken from the caller.
        data = "TEXT " + x + "," + y + ",\"" + fontName + "\"," + rotation + "," + xMul + "," + yMul + ",\"" + content + "\"\r\n";
        addCommand( data);
    }

    //二维码
    @UniJSMethod(uiThread = false)
    public void setQRRotation(int x, int y, String ecc, int rotation, String mode, int model, String content) {
        data = "QRCODE " + x + "," + y + "," + ecc + "," + rotation + "," + mode + "," + model + ",\"" + content + "\"\r\n";
        addCommand( data);
    }


    @UniJSMethod(uiThread = false)
    public void setQR(int x, int y, String ecc, int size, String packageSize, String content) {
        // Writes a literal 0 as the field before content, where setQRRotation writes its model
        // argument.
        data = "QRCODE " + x + "," + y + "," + ecc + "," + size + "," + packageSize + ",0,\"" + content + "\"\r\n";
        addCommand( data);
    }

    @UniJSMethod(uiThread = false)
    public void setBarCode(int x, int y, String codeType, int height, int readable, int narrow_bar_width, int wide_bar_width, String content) {
        // A literal 0 is written between readable and the narrow bar width.
        data = "BARCODE " + x + "," + y + ",\"" + codeType + "\"," + height + "," + readable + ",0," + narrow_bar_width + "," + wide_bar_width + ",\"" + content + "\"\r\n";
        addCommand( data);
    }

    //打印
    @UniJSMethod(uiThread = false)
    public void setPagePrint() {
        // Prints one set of one copy of the label built so far. The command only joins the buffer;
        // nothing is sent until startPrint.
        data = "PRINT 1,1\r\n";
        addCommand( data);

    }

    @UniJSMethod(uiThread = false)
    public String getData()
    {
        return data;
    }

    @UniJSMethod(uiThread = false)
    public int startPrint()
    {
        // Returns 0 when the buffer was handed to the connection, -1 when there is no manager or
        // it reports no connection, and -2 when an exception is thrown. The buffer is not emptied,
        // so a second call resends the same commands unless clear runs first.
        try {
            if (DeviceConnFactoryManager.getDeviceConnFactoryManager() != null
                    && DeviceConnFactoryManager.getDeviceConnFactoryManager().getConnState()) {
                DeviceConnFactoryManager.getDeviceConnFactoryManager().sendDataImmediately(command);
                return 0;
            }
            else
            {
                return -1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    public void addCommand( String data) {
        // An empty string adds nothing.
        if(!data.equals(""))
        {
            byte[] bs=null;
            try {
                // GB18030 leaves ASCII unchanged and encodes Chinese text in multibyte form, so
                // "CLS\r\n" adds 5 bytes.
                bs = data.getBytes("gb18030");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            for(int i=0; i<bs.length; i++)
            {
                // Each byte is boxed into the Vector one at a time, so the buffer grows by exactly
                // the encoded length.
                command.add(bs[i]);
            }
        }
    }
}
