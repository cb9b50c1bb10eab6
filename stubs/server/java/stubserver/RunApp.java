/*
 * The start command's main (mvn test-compile exec:exec@start): the stand-in server, then the app
 * under Robolectric through JUnit's runner API, the entry point Robolectric offers.
 */
package stubserver;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class RunApp {
    private RunApp() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
