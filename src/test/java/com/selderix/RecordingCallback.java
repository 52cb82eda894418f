package com.selderix;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps what script would receive; also joins a module to the app as the host does. */
public class RecordingCallback implements UniJSCallback {
    public final List<Object> received = new CopyOnWriteArrayList<>();

    @Override
    public void invoke(Object data) {
        received.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        received.add(data);
    }

    public Object last() {
        return received.get(received.size() - 1);
    }

    public static <T extends UniModule> T hosted(T module) {
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        return module;
    }
}
