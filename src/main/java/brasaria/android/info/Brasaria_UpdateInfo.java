/*
 * Holds the result of one update check and builds it from a server JSON object. praseToUpdateInfo
 * copies the fields, then lowers a non-forced update to "no update" when its version matches the
 * one reported by UpdateManager.getNotToastVersion().
 */
package brasaria.android.info;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.update.UpdateManager;

/**
 * Describes one update check result. By default the type is Brasaria_UpdateInfo_TYPE_Not, meaning
 * no update.
 */
public class Brasaria_UpdateInfo {
	public static final int Brasaria_UpdateInfo_TYPE_Force=1;
	public static final int Brasaria_UpdateInfo_TYPE_NotMandatory=2;
	public static final int Brasaria_UpdateInfo_TYPE_Not=3;
	private int UpdateType=Brasaria_UpdateInfo_TYPE_Not;
	private String updateUrl;
	private String htmlData;
	private String newVersionName;
	private String fileSize;
	public int getUpdateType() {
		return UpdateType;
	}
	public void setUpdateType(int type) {
		UpdateType = type;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public String getHtmlData() {
		return htmlData;
	}
	public void setHtmlData(String htmlData) {
		this.htmlData = htmlData;
	}
	public String getNewVersionName() {
		return newVersionName;
	}
	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * Reads "code" as a numeric string into the type, then url, fileSize, description and version,
	 * in that order. Parse errors are only printed and the partly filled object is still returned:
	 * a bad "code" leaves the type at TYPE_Not, and a missing "url" leaves url, size, text and
	 * version null.
	 */
	public static Brasaria_UpdateInfo praseToUpdateInfo(JSONObject jObject){
		Brasaria_UpdateInfo updateinfo=new Brasaria_UpdateInfo();
		try {
			updateinfo.setUpdateType(Integer.parseInt(jObject.getString("code")));
			updateinfo.setUpdateUrl(jObject.getString("url"));
			updateinfo.setFileSize(jObject.getString("fileSize"));
			updateinfo.setHtmlData(jObject.getString("description"));
			updateinfo.setNewVersionName(jObject.getString("version"));
			String lastNotToastVersion=UpdateManager.getNotToastVersion();
			// For example, with code 2 and version equal to the stored version, the type becomes
			// 3; with code 1 it stays 1, because forced updates are never suppressed.
			if(lastNotToastVersion!=null&&lastNotToastVersion.equals(updateinfo.getNewVersionName())&&updateinfo.getUpdateType()!=Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Force){
				updateinfo.setUpdateType(Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Not);
			}			
		} catch (NumberFormatException e) {
		    e.printStackTrace();
		} catch (JSONException e) {
		    e.printStackTrace();
		}
        return updateinfo;
		
	}
}
