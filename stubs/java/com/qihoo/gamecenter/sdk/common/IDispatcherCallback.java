// Stand-in for the Qihoo 360 game SDK's com.qihoo.gamecenter.sdk.common.IDispatcherCallback
// (outside SDK, not shipped with this project): the answer callback of Matrix.invokeActivity.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	void onFinished(String data);
}
