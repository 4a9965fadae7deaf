// Stand-in for the Qihoo 360 game SDK's com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr (outside
// SDK, not shipped with this project): holds the callback type the SDK uses to tell the game about
// its own events (Matrix.setActivity).
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {

	public interface MatrixCallBack {

		void execute(Context context, int what, String data);
	}
}
