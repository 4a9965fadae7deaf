package brasaria.android.callback;

/**
 * Spreads (promotion) callback set by the game; the SDK calls none of its methods.
 */
public interface Brasaria_SpreadsCallBack {
}
