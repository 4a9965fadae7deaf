/*
 * Checks how the service code is put together from brasaria.cfg, the device and the advertising
 * id. The test binds a Binder in place of the advertising id service; for every transaction it
 * writes no exception and the string "ad-" followed by the transaction code, so getId (transaction
 * 1) reads "ad-1". Brasaria_getServiceCode is called, the game settles so the binding can answer,
 * and then it is called again. The second result is URL-decoded and then Base64-decoded into
 * fields joined by "|". The decoded text must start with the serviceId, hold the device model, "7"
 * and "ad-1", and end with "4.0.0".
 */
package brasaria.android.servicecode.entry;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;

import java.net.URLDecoder;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Game;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_ServiceCode_EntryTest {

	@Test
	public void serviceCodeIsBuiltFromTheCfgTheDeviceAndTheAdvertisingId() throws Exception {
		Game game = Game.launch();
		try {
			// the phone's advertising id service answers getId (transaction 1)
			Intent ads = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
			// Robolectric connects bindService for this intent to the given component and Binder.
			shadowOf(game.app).setComponentNameAndServiceForBindServiceForIntent(ads,
					new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
						@Override
						protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
							reply.writeNoException();
							reply.writeString("ad-" + code);
							return true;
						}
					});
			Brasaria_ServiceCode_Entry entry = Brasaria_ServiceCode_Entry.getInstance(game.main());
			// The result of this first call is not checked; only the call after the settle is
			// decoded.
			entry.Brasaria_getServiceCode("7");
			game.settle(300);
			String code = new String(Base64.decodeBase64(URLDecoder.decode(entry.Brasaria_getServiceCode("7"), "UTF-8")), "UTF-8");
			// serviceId, channelId, deviceGroupId and localeId of brasaria.cfg, then the device
			assertTrue(code, code.startsWith("100136011|"));
			assertTrue(code, code.contains("|" + Build.MODEL + "|"));
			assertTrue(code, code.contains("|7|"));
			assertTrue(code, code.contains("|ad-1|"));
			assertTrue(code, code.endsWith("4.0.0"));
		} finally {
			game.close();
		}
	}
}
