/*
 * Stand-in for the OneAPM/Blueware monitoring agent's GsonInstrumentation
 * (com.blueware.agent.android.instrumentation), which can't be had here: parses with Gson, unmeasured.
 */
package com.blueware.agent.android.instrumentation;

import com.google.gson.Gson;

public class GsonInstrumentation {
    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
