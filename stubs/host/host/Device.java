// Stand-in for the phone's state: network, storage, ANDROID_ID and the downloads provider.
package host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the host and the tests: makes the Robolectric device ready the way a phone
 * is (a connected Wi-Fi network whose NetworkInfo has type names, mounted external storage, an
 * ANDROID_ID, the downloads provider).
 */
public final class Device {
	private Device() {
	}

	public static void ready() {
		wifi(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fixed ANDROID_ID, where a phone's differs from device to device.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"a1b2c3d4e5f60718");
		// a phone has the downloads provider
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		downloads.applicationInfo = new ApplicationInfo();
		downloads.applicationInfo.packageName = downloads.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
	}

	/** Connects (or disconnects) the Wi-Fi network. */
	public static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// the shadow leaves the names null; a phone's NetworkInfo has them
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ReflectionHelpers.setField(wifi, "mSubtypeName", "");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
	}
}
