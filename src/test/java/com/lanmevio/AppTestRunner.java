/*
 * The constructor starts Backend once per test class, before any sandbox exists.
 * createClassLoaderConfig then keeps every backend class out of Robolectric's instrumenting
 * loader; otherwise each sandbox would load its own copy with separate static state.
 */
package com.lanmevio;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.Backend;

/**
 * Robolectric's runner with the backend stand-in: package "backend" is left to the JVM's class loader, so a test's
 * calls (Backend.markPaid, Backend.otpFor, ...) reach the instance that serves the app. Starts the stand-in if the
 * run's listener has not.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Backend.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .build();
    }
}
