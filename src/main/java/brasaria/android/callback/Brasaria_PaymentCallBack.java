package brasaria.android.callback;

/**
 * Payment result to the game.
 */
public interface Brasaria_PaymentCallBack {
	/**
	 * 支付成功
	 */
	public void Brasaria_PaymentSuccess(int code, String orderId, String propId);

	/**
	 * 支付失败
	 */
	public void Brasaria_PaymentFail(int code, String orderId, String propId);

	/**
	 * 下单成功
	 */
	public void Brasaria_OrderSuccess(int code, String orderId, String propId);
}
