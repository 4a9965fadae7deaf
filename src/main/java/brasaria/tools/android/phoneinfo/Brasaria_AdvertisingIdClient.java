package brasaria.tools.android.phoneinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the Google Play services advertising-id service, bound directly
 * (no Play services library). Blocks, so it must run on a background thread.
 */
public class Brasaria_AdvertisingIdClient {

	public static final class AdInfo {
		private final String advertisingId;

		AdInfo(String advertisingId) {
			this.advertisingId = advertisingId;
		}

		public String getId() {
			return advertisingId;
		}
	}

	/**
	 * @throws IllegalStateException on the main thread
	 * @throws IOException when the service cannot be bound or does not answer
	 */
	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// onServiceConnected is delivered on the main thread, so waiting for it there would always
		// time out.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("Cannot be called from the main thread");

		AdvertisingConnection connection = new AdvertisingConnection();
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		// False when no matching service is installed; nothing was bound, so there is nothing to
		// unbind.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			throw new IOException("advertising id service not found");
		try {
			IBinder binder = connection.getBinder();
			if (binder == null)
				throw new IOException("advertising id service not connected");
			return new AdInfo(getId(binder));
		} finally {
			// Unbinds whether the call succeeds or throws.
			context.unbindService(connection);
		}
	}

	/**
	 * getId() of the IAdvertisingIdService Binder interface (its first transaction).
	 */
	private static String getId(IBinder binder) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
			binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			// Rethrows a failure reported by the service before the id is read.
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	private static final class AdvertisingConnection implements ServiceConnection {
		private final CountDownLatch connected = new CountDownLatch(1);
		/**
		 * volatile because it is set on the main thread and read on the caller's thread.
		 */
		private volatile IBinder binder;

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = service;
			connected.countDown();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		IBinder getBinder() throws InterruptedException {
			// Returns after ten seconds even without a connection. binder is then null, which the
			// caller turns into IOException.
			connected.await(10, TimeUnit.SECONDS);
			return binder;
		}
	}
}
