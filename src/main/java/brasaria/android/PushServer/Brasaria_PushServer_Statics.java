package brasaria.android.PushServer;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Properties;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Helpers of the push service: they take a Context and need no SDK init.
 */
public class Brasaria_PushServer_Statics {

	// 推送服务是否显示日志, copied into Logs.isShowLog on every heartbeat
	public static boolean Push_isShowLog = false;

	public static boolean IsNull(String str) {
		return Brasaria_Statics.IsNull(str);
	}

	/**
	 * 应用名称
	 */
	public static String getAppName(Context context) {
		return Brasaria_Statics.getAppName(context);
	}

	public static boolean isRoot() {
		return Brasaria_Statics.isRoot();
	}

	/**
	 * 读取 assets/brasaria.cfg 中的配置项
	 * @return the value, or null when the key, the file or the read is missing
	 */
	public static String parseLocalData(Context context, String key) {
		String property = null;
		Properties props = new Properties();
		try {
			// The asset is opened and parsed again on every call; nothing is cached, so a repeated
			// lookup rereads the file.
			InputStream in = new BufferedInputStream(context.getAssets().open("brasaria.cfg"));
			try {
				props.load(in);
			} finally {
				// Closed in finally so the asset stream is released even when load throws.
				in.close();
			}
			if (props.getProperty(key) != null) {
				property = Brasaria_Push_Net.getPropertyString(props, key);
			}
		} catch (Exception e) {
			Logs.e("info", "parseLocalData, e == " + e);
		}
		return property;
	}
}
