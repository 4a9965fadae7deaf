package brasaria.android.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import brasaria.tools.android.logs.Logs;

/**
 * Receiver for the result broadcasts of an SMS payment. Nothing registers it yet
 * (Brasaria_Statics.mBrasaria_SMSBroadcast is never set), so it only logs what it receives.
 */
public class Brasaria_SMSBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getResultCode is the code carried by this broadcast; nothing is sent back to the sender.
		Logs.i("info", "Brasaria_SMSBroadcast onReceive action = "
				+ intent.getAction() + ", resultCode = " + getResultCode());
	}
}
