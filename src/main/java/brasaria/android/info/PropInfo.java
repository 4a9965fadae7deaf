package brasaria.android.info;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * A charge point of the prop list (interface 0001).
 */
public class PropInfo {

	public String propId;
	public String packId;

	/**
	 * Reads keys propId and packId (strings, both required).
	 * 
	 * @return the prop, or null when a key is missing
	 */
	public static PropInfo praseToPropInfo(JSONObject json) {
		// A null json throws inside the try and gives null. Presence is the only check made on
		// either value.
		try {
			PropInfo info = new PropInfo();
			info.propId = json.getString("propId");
			info.packId = json.getString("packId");
			return info;
		} catch (Exception e) {
			Logs.e("info", "praseToPropInfo, e == " + e);
			return null;
		}
	}
}
