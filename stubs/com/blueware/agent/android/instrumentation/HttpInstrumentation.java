/*
 * Stand-in for the OneAPM/Blueware monitoring agent's HttpInstrumentation
 * (com.blueware.agent.android.instrumentation), which can't be had here: hands the connection back
 * unmeasured.
 */
package com.blueware.agent.android.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
