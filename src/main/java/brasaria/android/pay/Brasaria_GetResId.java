package brasaria.android.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name in the package of the given context.
 */
public class Brasaria_GetResId {

	/**
	 * @return the resource id, or 0 when there is no resource of that name and type
	 */
	public static int GetId(Context context, String name, String type) {
		// The lookup uses the context's own package name, so the resource must be in the app's
		// package.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(GetId(context, name, "string"));
	}

	/**
	 * Uses Brasaria_Entry_Model.mActivity as the context.
	 */
	public static String GetString(String name) {
		// Brasaria_Entry_Model.mActivity must be set before this is called.
		return GetString(Brasaria_Entry_Model.mActivity, name);
	}

	public static Drawable GetDrawable(Context context, String name) {
		// Context.getDrawable(int) needs API level 21. An unknown name throws like GetString.
		return context.getDrawable(GetId(context, name, "drawable"));
	}
}
