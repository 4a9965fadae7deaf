package brasaria.android.callback;

/**
 * Callbacks from the SDK to the game. Init results come from Brasaria_Channels_Manage.init(), which
 * reports -1 as the error code for every failure it detects.
 */
public interface Brasaria_CallBackListener {
	/**
	 * 初始化成功
	 */
	public void Brasaria_InitSuccess();
	/**
	 * 初始化失败
	 * @param ErrCode 错误码
	 */
	public void Brasaria_InitFail(int ErrCode);
	/**
	 * 登陆成功
	 * @param userID 平台用户账号
	 * @param token 玩家token
	 */
	public void Brasaria_LoginSuccess(String userID, String token);
	/**
	 * 登录失败
	 * @param ErrCode 错误码
	 */
	public void Brasaria_LoginFail(int ErrCode);
	/**
	 * 支付成功
	 * @param orderNo 订单号
	 */
	public void Brasaria_PayInventorySuccess(String orderNo, String shopData);
	/**
	 * 注销成功
	 */
	public void Brasaria_LogoutSuccess();
	/**
	 * 注销失败
	 * @param ErrCode 错误码
	 */
	public void Brasaria_LogoutFail(int ErrCode);
	/**
	 * 退出游戏
	 */
	public void Brasaria_ExitGame();
	
	/**
	 * 切换账号
	 * @param isLogin 是否登录成功
	 * @param user_id 新登录用户的账号ID
	 * @param token 新登录用户的认证信息
	 */
	public void Brasaria_SwitchingAccount(boolean isLogin,String user_id ,String token);
	

}
