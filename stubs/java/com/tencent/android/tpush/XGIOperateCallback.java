// Stand-in for Tencent XG push's com.tencent.android.tpush.XGIOperateCallback (outside SDK, not
// shipped with this project): the result callback of XGPushManager.registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
