/*
 * Holds one push message: its fields are filled from a server JSON object by praseToBaseInfo, and
 * the message can be stored and restored through ContentValues and a Cursor. Only five fields
 * (message id, title, content, view start and end times) pass through compactValue and build. The
 * notification settings (sound, lights, vibrate, priority, ticker and the flags) exist only in
 * memory after parsing. Columns names the database columns that both compactValue and build use,
 * so a row written by one can be read back by the other.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class Brasaria_PushServer_Data {
	
	public static final String TABLE_NAME = "PushServer";
	public static final String DEFAULT_SORT_ORDER = "sort asc";
	
	/**
	 * pushMsgId
	 */
	private String pushMsgId;
	
	/**
	 * 标题
	 */
	private String title; 
	
	/**
	 * 内容
	 */
	private String content;

	/**
	 * 有效显示开始时间
	 */
	private String viewStartTime;
	/**
	 * 有效显示结束时间
	 */
	private String viewEndTime;
	
	/**
	 * 命令类型
	 */
	private String command;
	
	/**
	 * 命令内容
	 */
	private String commandContent;

	/**
	 * 通知栏扩展内容
	 */
	private String subText;
	
	/**
	 * 声音
	 */
	private int sound;
	/**
	 * 灯光
	 */
	private int lights;
	/**
	 * 振动
	 */
	private int vibrate;
	/**
	 * 锁屏可见性
	 */
	private int visibility;
	/**
	 * 优先级
	 */
	private int priority;
	
	/**
	 * 滚动条文字
	 */
	private String ticker;
	
	/**
	 * 自动关闭
	 */
	private boolean autocancel;
	/**
	 * 仅一次声音铃声
	 */
	private boolean onlyalertonce;

	
	public String getPushMsgId() {
		return pushMsgId;
	}

	public void setPushMsgId(String pushMsgId) {
		this.pushMsgId = pushMsgId;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getViewStartTime() {
		return viewStartTime;
	}

	public void setViewStartTime(String viewStartTime) {
		this.viewStartTime = viewStartTime;
	}
	
	public String getViewEndTime() {
		return viewEndTime;
	}

	public void setViewEndTime(String viewEndTime) {
		this.viewEndTime = viewEndTime;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommandContent() {
		return commandContent;
	}

	public void setCommandContent(String commandContent) {
		this.commandContent = commandContent;
	}
	public String getSubText() {
		return subText;
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}
	
	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public int getLights() {
		return lights;
	}

	public void setLights(int lights) {
		this.lights = lights;
	}

	public int getVibrate() {
		return vibrate;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public boolean getAutocancel() {
		return autocancel;
	}

	public void setAutocancel(boolean autocancel) {
		this.autocancel = autocancel;
	}

	public boolean getOnlyalertonce() {
		return onlyalertonce;
	}

	public void setOnlyalertonce(boolean onlyalertonce) {
		this.onlyalertonce = onlyalertonce;
	}
			
	
	
	/**
	 * Copies values from one message object. "title" and "content" are required: getString throws
	 * JSONException when either is missing, and the catch below only prints it. Fields set before
	 * the failure keep their values and later fields stay unset. Optional keys are read only when
	 * present. Numeric keys are parsed with Integer.parseInt, whose NumberFormatException is not
	 * caught here and reaches the caller. For example, "vibrate":"2" sets 2, while "vibrate":"2.5"
	 * throws.
	 */
	public void praseToBaseInfo(JSONObject dataJson) {
        try {			
        	
        	if(dataJson.has("id"))
        		setPushMsgId(dataJson.getString("id"));
        	// When both "id" and "pushId" are present, "pushId" wins because it is applied second.
        	if(dataJson.has("pushId"))
        		setPushMsgId(dataJson.getString("pushId"));			
			setTitle(dataJson.getString("title"));
			setContent(dataJson.getString("content"));
			if(dataJson.has("viewStartTime"))
				setViewStartTime(dataJson.getString("viewStartTime"));
			if(dataJson.has("viewEndTime"))
				setViewEndTime(dataJson.getString("viewEndTime"));
			// A missing "command" defaults to "1", so the command is never left null after a
			// successful parse.
			if(dataJson.has("command"))
				setCommand(dataJson.getString("command"));
			else
				setCommand("1");
			if(dataJson.has("commandContent"))
				setCommandContent(dataJson.getString("commandContent"));
			
			if(dataJson.has("subtext"))
				setSubText(dataJson.getString("subtext"));
			if(dataJson.has("ticker"))
				setTicker(dataJson.getString("ticker"));
			// Boolean.parseBoolean gives true only for "true", ignoring case; any other text
			// yields false.
			if(dataJson.has("autocancel")) {	
				setAutocancel(Boolean.parseBoolean(dataJson.getString("autocancel")));
			}
			if(dataJson.has("onlyalertonce")) {
				setOnlyalertonce(Boolean.parseBoolean(dataJson.getString("onlyalertonce")));
			}
			if(dataJson.has("visibility"))
				visibility = Integer.parseInt(dataJson.getString("visibility"));
			if(dataJson.has("vibrate")) {
				setVibrate(Integer.parseInt(dataJson.getString("vibrate")));
			}
			if(dataJson.has("sound"))
				setSound(Integer.parseInt(dataJson.getString("sound")));
			if(dataJson.has("lights"))
				setLights( Integer.parseInt(dataJson.getString("lights")));
			if(dataJson.has("priority"))
				setPriority( Integer.parseInt(dataJson.getString("priority")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Inherits _ID and _COUNT from BaseColumns. The constants here are the only columns that build
	 * and compactValue read and write.
	 */
	public class Columns implements BaseColumns {
		private Columns() {
		}

		public static final String PUSHMSGID = "pushMsgId";

		public static final String TITLE = "title";
		
		public static final String CONTENT = "content";
		
		public static final String VIEWSTARTTIME = "viewStartTime";
		
		public static final String VIEWENDTIME = "viewEndTime";
	}
	

	/**
	 * Reads the row the cursor currently points at, so the caller must position the cursor first.
	 * Column indexes are looked up by name on every call. Fields not stored in the row keep their
	 * defaults: null strings, 0 for the ints and false for the booleans.
	 */
	public static Brasaria_PushServer_Data build(Cursor cursor) {
		
		final int colPushMsgId = cursor.getColumnIndex(Brasaria_PushServer_Data.Columns.PUSHMSGID);
		final int colTitle = cursor.getColumnIndex(Brasaria_PushServer_Data.Columns.TITLE);
		final int colContent = cursor.getColumnIndex(Brasaria_PushServer_Data.Columns.CONTENT);
		final int colViewStartTime = cursor.getColumnIndex(Brasaria_PushServer_Data.Columns.VIEWSTARTTIME);
		final int colViewEndTime = cursor.getColumnIndex(Brasaria_PushServer_Data.Columns.VIEWENDTIME);
		Brasaria_PushServer_Data PushData =new Brasaria_PushServer_Data();
		PushData.setPushMsgId(cursor.getString(colPushMsgId));
		PushData.setTitle(cursor.getString(colTitle));
		PushData.setContent(cursor.getString(colContent));
		PushData.setViewStartTime(cursor.getString(colViewStartTime));
		PushData.setViewEndTime(cursor.getString(colViewEndTime));
		return PushData;
	}

	
	@SuppressLint("SimpleDateFormat")
	public static ContentValues compactValue(final Brasaria_PushServer_Data PushData) {
		ContentValues cv = new ContentValues();
		cv.put(Brasaria_PushServer_Data.Columns.PUSHMSGID, PushData.getPushMsgId());
		cv.put(Brasaria_PushServer_Data.Columns.TITLE, PushData.getTitle());
		cv.put(Brasaria_PushServer_Data.Columns.CONTENT, PushData.getContent());
		cv.put(Brasaria_PushServer_Data.Columns.VIEWSTARTTIME, PushData.getViewStartTime());
		cv.put(Brasaria_PushServer_Data.Columns.VIEWENDTIME, PushData.getViewEndTime());
		return cv;
	}
}
