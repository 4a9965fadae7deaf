package brasaria.android.info;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * The order being paid: the charge order reply (options of interface 0002) plus what the game
 * passed to the pay call.
 */
public class ChargeInfo {

	private String orderId;
	private String chargeType;
	private JSONObject channelData;
	/**
	 * Kept as the string the server sent; it is not parsed here.
	 */
	private String combinePrice;
	private String currencyPrice;
	private String currencyType;
	private String propId;
	private String propName;
	private String propCount;
	private String propDes;
	private String virtualCoinUnit;
	private String virtualCoin;

	/**
	 * Reads the charge order reply. Keys of options, all required:
	 * <ul>
	 * <li>orderId (string): the order id</li>
	 * <li>chargeType (string): "1" pays through the channel, any other value through the GW page</li>
	 * <li>channelData (object): data for the channel or the GW page (driver_url for GW)</li>
	 * <li>combinePrice (string): the amount charged, a number</li>
	 * <li>currencyPrice (string): the price in the order's currency</li>
	 * </ul>
	 * 
	 * @return the order, or null when options is null or a key is missing
	 */
	public static ChargeInfo praseToChargeInfo(String propId,
			String currencyType, JSONObject options) {
		// A null options throws inside the try, so it also yields null instead of an exception.
		try {
			ChargeInfo info = new ChargeInfo();
			// propId and currencyType come from the game's pay call, not from the reply.
			info.propId = propId;
			info.currencyType = currencyType;
			info.orderId = options.getString("orderId");
			// getString accepts a number in the reply and returns it as text.
			info.chargeType = options.getString("chargeType");
			info.channelData = options.getJSONObject("channelData");
			info.combinePrice = options.getString("combinePrice");
			info.currencyPrice = options.getString("currencyPrice");
			return info;
		} catch (Exception e) {
			Logs.e("info", "praseToChargeInfo, e == " + e);
			return null;
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getChargeType() {
		return chargeType;
	}

	public JSONObject getChannelData() {
		return channelData;
	}

	/**
	 * Replaces the reply's channelData, which later readers of getChannelData then see.
	 */
	public void setChannelData(JSONObject channelData) {
		this.channelData = channelData;
	}

	public String getCombinePrice() {
		return combinePrice;
	}

	public String getCurrencyPrice() {
		return currencyPrice;
	}

	public void setCurrencyPrice(String currencyPrice) {
		this.currencyPrice = currencyPrice;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getPropId() {
		return propId;
	}

	public void setPropId(String propId) {
		this.propId = propId;
	}

	/**
	 * propName, propCount and the other game-side fields stay null until their setters are called.
	 */
	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getPropCount() {
		return propCount;
	}

	public void setPropCount(String propCount) {
		this.propCount = propCount;
	}

	public void setPropDes(String propDes) {
		this.propDes = propDes;
	}

	public void setVirtualCoinUnit(String virtualCoinUnit) {
		this.virtualCoinUnit = virtualCoinUnit;
	}

	public void setVirtualCoin(String virtualCoin) {
		this.virtualCoin = virtualCoin;
	}
}
