/*
 * Stand-in for the OneAPM/Blueware monitoring agent's PerformanceConfiguration
 * (com.blueware.agent.android), which can't be had here: keeps the settings, measures nothing.
 */
package com.blueware.agent.android;

public class PerformanceConfiguration {
    private static final PerformanceConfiguration INSTANCE = new PerformanceConfiguration();
    private boolean enableFps;

    public static PerformanceConfiguration getInstance() {
        return INSTANCE;
    }

    public void setEnableFps(boolean enableFps) {
        this.enableFps = enableFps;
    }
}
