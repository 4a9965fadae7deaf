package brasaria.android.callback;

/**
 * User center callback; the SDK calls none of its methods.
 */
public interface Brasaria_UserCenterCallback {
}
