package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (`mvn -q test-compile exec:java`): plays Unity's part. Runs {@link GameSession} (the game
 * under Robolectric, driven by commands on standard input) outside of `mvn test`.
 */
public final class GameHost {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false"); // same as surefire's argLine
		Result r = new JUnitCore().run(GameSession.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTestHeader() + ": " + f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
