/*
 * Binds Backend's lifetime to the whole JUnit run rather than to one test class, so every class in
 * the run shares a single running backend.
 */
package backend;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in when the test run starts (surefire property "listener"), before Robolectric puts
 * Conscrypt among the JVM's security providers, and stops it when the run ends.
 */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Backend.start();
    }

    @Override
    public void testRunFinished(Result result) {
        Backend.stop();
    }
}
