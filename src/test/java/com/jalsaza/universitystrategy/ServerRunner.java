package com.jalsaza.universitystrategy;

import com.jalsaza.universitystrategy.server.BackendServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Robolectric runner that starts the replacement server (stubs/) before any sandbox loads the
 * app's classes, so that Constant reads api.domain / api.img.domain pointing at 127.0.0.1.
 */
public class ServerRunner extends RobolectricTestRunner {
    static {
        try {
            BackendServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public ServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
