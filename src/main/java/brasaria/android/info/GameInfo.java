/*
 * Carries the current server, role and game-version strings for one game session. Server and role
 * getters prefer a registered Brasaria_RoleInfoCallback over the stored fields, so values can come
 * live from the game or from earlier setter calls.
 */
package brasaria.android.info;

import brasaria.android.callback.Brasaria_RoleInfoCallback;

public class GameInfo {

	private String gameServerName;
	private String gameServerId;
	private String roleName;
	private String roleId;
	private String roleLv;
	private String roleVipLv;
	private String gameVersion;
	private String gameResVersion;
	/**
	 * When non-null, the six server and role getters return the callback's answers and ignore
	 * whatever the setters stored; clearing it back to null makes the stored fields visible again.
	 */
	private Brasaria_RoleInfoCallback mBrasaria_RoleInfoCallback=null;
	
	
	/**
	 * Mutable static shared by every instance and defaulting to "1", the same value as
	 * GameType_Online; assigning it changes the type seen everywhere.
	 */
	public static String GameType="1";
	public static final String GameType_Online="1";
	public static final String GameType_Console="2";
	
	
	
	public String getGameServerName() {
		if(mBrasaria_RoleInfoCallback!=null)
		return mBrasaria_RoleInfoCallback.Brasaria_ServerName();
		return gameServerName;
	}
	public void setGameServerName(String gameservername) {
		this.gameServerName = gameservername;
	}
	public String getGameServerId() {
		if(mBrasaria_RoleInfoCallback!=null)
		return mBrasaria_RoleInfoCallback.Brasaria_ServerId();
		return gameServerId;
	}
	public void setGameServerId(String gameServerId) {
		this.gameServerId = gameServerId;
	}
	public String getRoleName() {
		if(mBrasaria_RoleInfoCallback!=null)
	  return mBrasaria_RoleInfoCallback.Brasaria_RoleName();
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getRoleId() {
		if(mBrasaria_RoleInfoCallback!=null)
		return mBrasaria_RoleInfoCallback.Brasaria_Roleid();
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getRoleLv() {
		if(mBrasaria_RoleInfoCallback!=null)
		return mBrasaria_RoleInfoCallback.Brasaria_RoleLv();
		return roleLv;
	}
	public void setRoleLv(String rolelv) {
		this.roleLv = rolelv;
	}
	public String getRoleVipLv() {
		if(mBrasaria_RoleInfoCallback!=null)
		return mBrasaria_RoleInfoCallback.Brasaria_RoleVipLv();
		return roleVipLv;
	}
	public void setRoleVipLv(String roleviplv) {
		this.roleVipLv = roleviplv;
	}
	/**
	 * The version getters never consult the callback, so these two values come only from the
	 * setters.
	 */
	public String getGameVersion() {
		return gameVersion;
	}
	public String getGameResVersion() {
		return gameResVersion;
	}
	public void setGameVersion(String ver){
		gameVersion = ver;
	}
	public void setGameResVersion(String resver){
		gameResVersion = resver;
	}
	
	/**
	 * Resets the six server and role fields to empty strings but keeps the versions and the
	 * callback; with a callback set, the getters still return the callback's values afterwards.
	 */
	public void clean(){
		gameServerId="";
		gameServerName="";
		roleId="";
		roleName = "";
		roleLv = "";
		roleVipLv = "";
	}
	public Brasaria_RoleInfoCallback getmBrasaria_RoleInfoCallback() {
		return mBrasaria_RoleInfoCallback;
	}
	public void setmBrasaria_RoleInfoCallback(
			Brasaria_RoleInfoCallback mBrasaria_RoleInfoCallback) {
		this.mBrasaria_RoleInfoCallback = mBrasaria_RoleInfoCallback;
	}
}
