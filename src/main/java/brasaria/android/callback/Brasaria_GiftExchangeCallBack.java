/*
 * Reports a gift code exchange: package id and extra parameters on success, or a code on failure.
 */
package brasaria.android.callback;

/**
 * Gift code exchange result.
 */
public interface Brasaria_GiftExchangeCallBack {
	public void Brasaria_Success(String packageId, String extendParams);

	public void Brasaria_Fail(int code);
}
