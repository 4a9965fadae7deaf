/*
 * Static entry points the game calls to log in, log in with credentials, log out, switch accounts,
 * open the user center and report role info. UI actions are posted to the model's activity on the
 * UI thread. Brasaria_Entry.LoginFlag records who handled login: 1 for the channel, 0 for this
 * SDK's own account pages. Logout and the user center are routed by that flag. Login and account
 * switch first pass Brasaria_CheckLogin, which proceeds only once the user URL is known; otherwise
 * it starts or re-flags network init and returns false. A pending prompt webview, or an update for
 * login, defers them instead.
 */
package brasaria.android.pay;

import java.util.HashMap;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.account.Brasaria_Bind_Game;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Entry_Account {

	/**
	 * 渠道登录不可用时调用我方登录、切换账号页面
	 */

	public static void Brasaria_Login() {
		// While the prompt webview is open and not over, only the pending action (1 = login) is
		// recorded and the method returns.
		if (Brasaria_Prompt_Webview.CheckOpenPrompt() && !Brasaria_Prompt_Webview.ISPromptOver) {
			Brasaria_Prompt_Webview.ISPromptPostFlow = 1;
			return;
		}
		// During an update, the login request is only remembered through Brasaria_IsUpdate_Login.
		if (Brasaria_Statics.Brasaria_IsUpdate) {
			Logs.i("info", "Brasaria_Login Brasaria_IsUpdate == true");
			Brasaria_Statics.Brasaria_IsUpdate_Login = true;
			return;
		}
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN)) {
					// If the channel handles login, LoginFlag becomes 1; otherwise the SDK's own
					// login page opens with LoginFlag 0.
					if (Brasaria_Channels_Manage.getInstance().Login())
						Brasaria_Entry.LoginFlag = 1;
					else {
						Brasaria_Entry.LoginFlag = 0;
						Brasaria_Account.Login(Brasaria_Entry_Model.mActivity);
					}
				}
			}
		});
	}

	/**
	 * Both UserName and UserPwd are set from Brasaria_Login_SupportPreApi on the UI thread before
	 * the login check.
	 */
	public static String UserName;
	public static String UserPwd;

	public static void Brasaria_Login_SupportPreApi(final String name, final String pwd) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserName = name;
				UserPwd = pwd;
				// Same flow as Brasaria_Login, but init is flagged with INIT_NET_LOGIN_USERINFO
				// and the credentials go to the SDK login.
				if (Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO)) {
					if (!Brasaria_Channels_Manage.getInstance().Login()) {
						Brasaria_Entry.LoginFlag = 0;
						Brasaria_Account.Login(Brasaria_Entry_Model.mActivity, name, pwd);
					} else {
						Brasaria_Entry.LoginFlag = 1;
					}
				}
			}
		});
	}

	public static void Brasaria_Logout() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// LoginFlag 0 means the SDK's own account handled login, so its logout is used;
				// any other value goes to the channel.
				if (Brasaria_Entry.LoginFlag == 0) {
					Brasaria_Account.logout();
				} else {
					Brasaria_Channels_Manage.getInstance().logout();
				}
			}
		});
	}

	public static void Brasaria_SwitchAccount() {
		if (Brasaria_Prompt_Webview.CheckOpenPrompt() && !Brasaria_Prompt_Webview.ISPromptOver) {
			Brasaria_Prompt_Webview.ISPromptPostFlow = 2;
			return;
		}
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN)) {
					// The SDK switch page opens when the channel returns "brasaria" or
					// LoginUseBrasaria is set.
					if (Brasaria_Channels_Manage.getInstance().SwitchAccount().equals("brasaria")
							|| Brasaria_Statics.LoginUseBrasaria)
						Brasaria_Account.SwitchAccount(Brasaria_Entry_Model.mActivity);
				}
			}
		});
	}

	public static void Brasaria_GoCenter() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Brasaria_Entry.LoginFlag == 0) {
					Brasaria_Account.UserCenter(Brasaria_Entry_Model.mActivity);
				} else {
					Brasaria_Channels_Manage.getInstance().Goto_UserCenter();
				}
			}
		});
	}

	private static boolean Brasaria_CheckLogin(int flag) {
		boolean isExecute = false;
		if (Brasaria_Statics.IsExecute) {
			Logs.i("info", "Brasaria_Login IsExecute == true");
		} else {
			// IsExecute is set before any check and never cleared in this class, so later calls
			// only log until other code resets it.
			Brasaria_Statics.IsExecute = true;
			if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
				// If init has not started it is started with this flag; otherwise only its flag is
				// updated. Either way this call returns false.
				if (!Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.getStart_Stype()) {
					Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.start(flag);
				} else
					Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.setflag(flag);
			} else {
				Logs.i("info", "Brasaria_Entry_Model.getInstance().netInitData getOpenActivateWin = "
						+ Brasaria_Entry_Model.getInstance().netInitData.getOpenActivateWin());
				isExecute = true;
			}
		}
		return isExecute;
	}

	/**
	 * 设置游戏信息，并且将游戏角色信息提交到我方
	 * @param type				游戏角色登陆类型
	 * @param gameservername	游戏服务器名（选服界面提供参数）
	 * @param gameserverid		游戏服务器ID
	 * @param rolename			游戏角色名
	 * @param roleid			游戏角色ID
	 * @param rolelv			游戏角色等级
	 * @param roleviplv			游戏角色VIP等级
	 */
	public static void Brasaria_SetGameInfo(int type, String gameservername, String gameserverid, String rolename,
			String roleid, String rolelv, String roleviplv) {
		Logs.i("info",
				"Brasaria_SetGameInfo" + ", gameservername == " + gameservername + ", gameserverid == " + gameserverid
						+ ", rolename == " + rolename + ", roleid == " + roleid + ", rolelv == " + rolelv
						+ ", roleviplv == " + roleviplv);
		// These setters update the shared mGameInfo that charge requests read for role and server
		// fields.
		Brasaria_Statics.GameRoleLoginType = type;
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerName(gameservername);
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerId(gameserverid);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleName(rolename);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleId(roleid);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(rolelv);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(roleviplv);
		HashMap<String, Object> logVal = new HashMap<String, Object>();
		try {
			logVal.put("roleLevel", rolelv);
			logVal.put("roleVipLevel", roleviplv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Type 1 sends log "6" (role-register); type 2 sends log "7" (role-login) and binds the
		// game. Other types send no log.
		if (type == 1) {
			// 角色注册
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("6",
					"role-register", logVal);
		} else if (type == 2) {
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("7",
					"role-login", logVal);
			// 角色登录
			new Brasaria_Bind_Game(Brasaria_Entry_Model.mActivity).bindGame();
		}
		// The channel receives the role info for every type, including ones that sent no log.
		Brasaria_Channels_Manage.getInstance().SendRoleInfo(type, gameserverid, rolename, roleid);
	}

}
