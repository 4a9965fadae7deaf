package brasaria.android.pay;

/**
 * Negative codes are SDK-level. The rest are grouped by tens: 0 init, 10s login, 20s registration,
 * 30s password, 40s phone binding, 100s charging, 110s gift codes, 200 product list, 300 GW page.
 * 401 and 402 fall outside these groups.
 */
public class Brasaria_ErrorCode {
	/***
	 * SDK级别错误
	 * **/
	public static final int SDK_Error = -1; // SDK 请求异常,请检查参数合法性
	public static final int SDK_Error_Url = -2;// 未配置接口URL
	// 账号级别错误
	public static final int ACCOUNT_Error = -3;// SDK 登录或者支付前请先登录
	/**
	 * -6 is an account error, although -4 and -5 come between it and -3. Check the group before
	 * reusing a number.
	 */
	public static final int ACCOUNT_DataError = -6;// 帐号参数错误
	// 支付级别错误
	public static final int Charging_Error = -4;// 未找到支付方式
	// 网络级别错误
	public static final int NetWorkError = -5;// 网络异常,请重试或检查网络设置

	/***
	 * 初始化相关
	 */
	public static final int Init_Fail = 0;// 初始化失败
	
	/***
	 * 登录相关
	 */

	public static final int Login_Error = 10;// 登录失败
	public static final int Login_Cancel = 11;// 登录取消
	public static final int Login_ErrorData = 12;// 解析失败
	public static final int Login_Verify = 13;// 身份验证失败
	public static final int Login_Verify_Params_Error = 14;// 游戏参数中没有附加角色信息
	public static final int Login_GetSystemUserNameError = 15;// 获取帐号相关信息错误
	public static final int Login_ImplicitLogonError = 16;// 隐式登录错误
	public static final int	Login_Error_Other_account	=	17	;//	玩家在其他设备上登陆账号
	public static final int	Login_Error_StateFailure	=	18	;//	隐式登录失败
	
	/***
	 * 注册相关
	 */
	// 快速注册
	public static final int Regist_Error = 20;// 注册失败
	public static final int Regist_Verify = 21;// 验证码验证失败
	public static final int Regist_ErrorData = 22;// 解析失败

	/***
	 * 修改密码相关
	 */
	public static final int ChangePwd_Error = 30;// 修改密码失败
	public static final int ChangePwd_ErrorData = 31;// 解析失败
	public static final int ChangePwd_Verify = 32;// 验证码验证失败
	public static final int	FindPwd_Verify	=	33	;//	找回密码验证码验证失败

	/***
	 * 绑定手机号码
	 */
	public static final int BingUser_Error = 40;// 绑定手机号码失败
	public static final int BingUser_Verify = 41;// 绑定手机号码验证失败
	public static final int BingUser_ErrorData = 42;// 绑定手机号码错误数据
	public static final int	User_ErrorData	=	43	;//	获取用户信息数据错误
	public static final int	Account_Error_bindphone	=	401	; //	绑定手机号码验证失败
	public static final int	Acount_Error_CancelActivtion	=	402	; //	 取消账号激活
	/***
	 * 计费相关
	 */
	public static final int	Charging_Params_Error	=	100	;//	参数错误
	/**
	 * Success codes such as 101 and 104 share this range with failures, so a value in the 100s
	 * alone does not mean an error.
	 */
	public static final int	Charging_Success	=	101	;//	支付成功
	public static final int	Charging_Fail	=	102	;//	支付失败
	public static final int	Charging_Cancel	=	103	;//	支付取消
	public static final int	Order_Success	=	104	;//	下单成功
	public static final int	Order_Fail	=	105	;//	下单失败
	public static final int	PraseData_Error	=	106	; //	解析数据失败
	public static final int	ChargType_Disable	=	107	;	//	不支持该计费方式
	
	/***
	 *礼包码相关
	 */
	public static final int	GiftExchange_GiftCode	=	111	; //	输入为空
	public static final int	GiftExchange_URL	=	112	;//	返回的URL为空
	public static final int	GiftExchange_Data	=	113	;	//	返回错误的 数据格式
	
	/***
	 * Gw支付界面返回
	 */
	public static final int	Gw_Webview_Error	=300	;//	GW 访问的Wap 错误
	/**
	 * 列表相关
	 */
	public static final int	PbList_Params_Error	=	200	;//	请求产品列表参数错误
}
