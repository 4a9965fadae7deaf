/*
 * Abstract getters supplying the current role's server ID and name, role name, role ID, level and
 * VIP level as strings.
 */
package brasaria.android.callback;

public abstract class Brasaria_RoleInfoCallback {
 
	public abstract String Brasaria_ServerId();

	public abstract String Brasaria_ServerName();
 
	public abstract String Brasaria_RoleName();
	
	public abstract String Brasaria_Roleid();
	
	public abstract String Brasaria_RoleLv();
	
	public abstract String Brasaria_RoleVipLv();
}
