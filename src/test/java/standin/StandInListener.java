package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Registered in surefire (property "listener"): starts the backend stand-in once per test JVM,
 * before any Robolectric sandbox, so that its TLS is set up before Conscrypt goes first.
 */
public class StandInListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StandIn.start();
	}
}
