package brasaria.android.callback;

/**
 * Result of an account operation (change password, bind account, ...).
 */
public interface Brasaria_AuthorityCallBack {
	public void Brasaria_Success();

	public void Brasaria_Fail(int code);
}
