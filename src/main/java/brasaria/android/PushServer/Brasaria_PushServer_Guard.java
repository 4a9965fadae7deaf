/*
 * Background service that keeps push pulling alive. On creation it sets up the alarm broadcast and
 * starts the repeating alarm at the default heartbeat interval. Each start request, and its own
 * destruction, launches Brasaria_PushServer.
 */
package brasaria.android.PushServer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import brasaria.tools.android.logs.Logs;

public class Brasaria_PushServer_Guard extends Service {

	private final String TAG = "Brasaria_PushServer_Guard = >";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients calling bindService get no binder, so LocalBinder is never
		// handed out by this service.
		return null;
	}

	@Override
	public void onCreate() {
		Logs.i("info", TAG + "onCreate");
		// The broadcast setup runs before the alarm is started.
		Brasaria_AlarmServer_PushMsg.init_Broadcast(this);
		Brasaria_AlarmServer_PushMsg.startAlarm(this,
				Brasaria_AlarmServer_PushMsg.PULLMSG_HEARTBEAT_INTERVAL);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logs.i("info", TAG + "onStartCommand");
		Intent PullServer = new Intent(this, Brasaria_PushServer.class);
		this.startService(PullServer);
		// If the process is killed after this returns, the system restarts the service and
		// redelivers the last intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		Logs.i("info", TAG + "onDestroy");
		// Restart the push service when this guard is destroyed
		Intent PullServer = new Intent(this, Brasaria_PushServer.class);
		this.startService(PullServer);
		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		Brasaria_PushServer_Guard getService() {
			return Brasaria_PushServer_Guard.this;
		}
	}

	int count = 0;
}
