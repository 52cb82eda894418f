// Stand-in for the uni-app runtime's script callback (no registry serves the runtime). The host
// hands one in where a module method takes it.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Sends data to script once. */
    void invoke(Object data);

    /** Sends data to script and keeps the callback for later calls. */
    void invokeAndKeepAlive(Object data);
}
