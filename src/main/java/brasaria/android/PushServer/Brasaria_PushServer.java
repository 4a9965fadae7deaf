package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import brasaria.tools.android.logs.Logs;

/**
 * This service only hosts the receivers and the heartbeat alarm. It does no work per start
 * request.
 */
@SuppressLint("Registered")
public class Brasaria_PushServer extends Service {
	
	private final String TAG = "Brasaria_Testservoce = >";
	int count = 0;
	@Override
	public IBinder onBind(Intent intent) {
		Logs.i("info", TAG +"onBind");
		return null;
	}
	
	public class LocalBinder extends Binder {
        Brasaria_PushServer getService() {
            return Brasaria_PushServer.this;
        }
    }
	
	@Override
	public void onCreate() {
		Logs.i("info", TAG +"onCreate");
		Brasaria_AlarmServer_PushMsg.init_Broadcast(this);
		// Here the alarm repeats every 1*60*1000 = 60,000 ms.
		Brasaria_AlarmServer_PushMsg.startAlarm(this, 1*60*1000);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logs.i("info", TAG +"onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed. That reruns
		// onCreate, which registers the receivers and the alarm again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Logs.i("info", TAG +"onDestroy");
		// 服务被销毁时重新拉起自身
		Intent service= new Intent();
		service.setClassName(this,"brasaria.android.PushServer.Brasaria_PushServer");
	    startService(service); 
		super.onDestroy();
	}

}
