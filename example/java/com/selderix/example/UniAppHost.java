package com.selderix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The uni-app host's part, on Robolectric: creates the modules that package.json registers, then
 * runs the script calls of the file given with -Dcalls=FILE and prints each call, its result and
 * what its callbacks receive. Run: mvn -q test -Dtest=UniAppHost -Dcalls=example/device.json
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        File fonts = new File(Environment.getExternalStorageDirectory(), "fonts");
        fonts.mkdirs();
        Files.copy(Paths.get("example/fonts/consolas.ttf"), new File(fonts, "consolas.ttf").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        printBluetoothPrinterInput();

        Map<String, UniModule> modules = new HashMap<>();
        JSONArray plugins = JSON.parseObject(read("package.json")).getJSONObject("_dp_nativeplugin")
                .getJSONObject("android").getJSONArray("plugins");
        for (JSONObject plugin : plugins.toJavaList(JSONObject.class)) {
            UniModule module = (UniModule) Class.forName(plugin.getString("class")).getConstructor().newInstance();
            module.mUniSDKInstance = new UniSDKInstance(app);
            modules.put(plugin.getString("name"), module);
        }

        UniJSCallback callback = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("    callback <- " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
        for (JSONObject call : JSON.parseArray(read(System.getProperty("calls")), JSONObject.class)) {
            UniModule module = modules.get(call.getString("module"));
            Method method = scriptMethod(module, call.getString("method"));
            JSONArray args = call.containsKey("args") ? call.getJSONArray("args") : new JSONArray();
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == android.content.Context.class) {
                    values[i] = app;
                } else if (types[i] == UniJSCallback.class) {
                    values[i] = callback;
                } else {
                    values[i] = convert(args.get(next++), types[i]);
                }
            }
            System.out.println(call.getString("module") + "." + method.getName() + args);
            Object result = method.invoke(module, values);
            System.out.println("    returns " + JSON.toJSONString(result));
            // Lets work on other threads finish, then delivers the broadcasts it sent.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Method scriptMethod(UniModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no script method " + name + " in " + module.getClass().getName());
    }

    private static Object convert(Object value, Class<?> type) {
        if (type.isArray() && value instanceof JSONArray) {
            JSONArray items = (JSONArray) value;
            Object array = Array.newInstance(type.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, convert(items.get(i), type.getComponentType()));
            }
            return array;
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** Prints what reaches the emulated Bluetooth label printer, as it arrives. */
    private static void printBluetoothPrinterInput() throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream printer = shadowOf(socket).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = printer.read(buffer)) > 0; ) {
                    System.out.print("    Bluetooth label printer received:\n"
                            + new String(buffer, 0, n, Charset.forName("GB18030")));
                }
            } catch (Exception e) {
                System.out.println("    Bluetooth label printer: " + e.getMessage());
            }
        });
        reader.setDaemon(true);
        reader.start();
    }
}
