package brasaria.android.channels.Info;

import android.content.Context;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import host.Game;

/**
 * The manifest's application as Robolectric starts it for the host and the tests (it takes a class named
 * "Test" + the application's name by itself): the phone's storage is mounted before the application starts,
 * and the JVM's exception handler is kept before the application's crash handler replaces it.
 */
public class TestBrasaria_Channels_Application extends Brasaria_Channels_Application {
	@Override
	protected void attachBaseContext(Context base) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Game.keepExceptionHandler();
		super.attachBaseContext(base);
	}
}
