/*
 * Parses the SDK initialization response into one mutable holder of service URLs, switches, notice
 * and activation settings. praseToBaseInfo is the main path: it keeps the raw JSON, checks the
 * status, copies optional keys from data and data.initInfo through the setters, expands the page
 * route list into account and centre URLs, and on success starts the account heartbeat. Keys
 * absent from a response leave the previous or default values in place. setSessionId also writes
 * to default SharedPreferences, so Brasaria_Entry_Model.mActivity must be set before a response
 * carrying a sessionId is parsed.
 */
package brasaria.android.info;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class NetInitData {

	/**
	 * Named values for IdentityAuth; praseToBaseInfo stores whatever integer security.identityAuth
	 * holds, so other numbers are kept as given.
	 */
	public static final int Brasaria_Security_IdentityAuth_NO=0;
	public static final int Brasaria_Security_IdentityAuth_Force=1;
	private String PushServer_Url;
	private String Account_index;
	private String Account_LoginUrl;
	private String Account_BindUrl;
	private String Account_UpgradeUrl;
	private String Account_MenuUrl;
	private String Account_PromptUrl;
	private String Account_QuestionUrl;
	private String Pcenter_IndexUrl;
	private String identityAuthUrl;
	private String Account_SwittchLoginUrl;
	private String Heartbeat_url;
	private String Heartbeat_time;
	private String SessionId;
	private String UserCore_url;
	private String User_url;
	private String Statistics_url;
	/**
	 * Stays -1 when no response has carried advertismentSwitch, which keeps "not received" apart
	 * from a server value such as 0.
	 */
	private int AdOpen=-1;
	private String LogSwitch="0";
	/**
	 * Defaults to 0, which equals Brasaria_Security_IdentityAuth_NO, when the response has no
	 * security block.
	 */
	private int IdentityAuth;
	private String GscFrontUrl;

	private String Billing_Url;
	private String MobileSwitch;
	private String EmailSwitch;
	/**
	 * Turned on only when limit.isLimit is "1"; parsing never turns it back off.
	 */
	private boolean TipExitGame=false;
	private int ProtocolSwitch;
	private String TipExitGameText;
	private String PersonalCenterUrl;
	private String PayUpgradeUrl;
	/**
	 * These three string switches start at "0" and keep it when their initInfo keys are absent.
	 */
	private String PayUpgrade_switch="0";
	private String SandBoxSwitch="0";
	private String ForceTouristBindSwitch="0";
	/**
	 * Set from the whole response before the status is checked, so it also holds responses whose
	 * status is not "1".
	 */
	private JSONObject InitNetRes;
	public void setBilling_Url(String billing_Url) {
		Billing_Url = billing_Url;
	}
	public String getBilling_Url() {
		return Billing_Url;
	}
	public void setStatistics_url(String statistics_url) {
		Statistics_url = statistics_url;
	}
	public String getStatistics_url() {
		return Statistics_url;
	}
	
	public void setUser_url(String user_url) {
		User_url = user_url;
	}
	public String getUser_url() {
		return User_url;
	}
	public void setUserCore_url(String user_url) {
		UserCore_url = user_url;
	}
	public String getUserCore_url() {
		return UserCore_url;
	}
	
	public void setHeartbeat_time(String heartbeat_time) {
		Heartbeat_time = heartbeat_time;
	}
	public String getHeartbeat_time() {
		return Heartbeat_time;
	}
	public void setHeartbeat_url(String heartbeat_url) {
		Heartbeat_url = heartbeat_url;
	}
	public String getHeartbeat_url() {
		return Heartbeat_url;
	}
	
	
	public void setMobileSwitch(String mobileswitch) {
		MobileSwitch = mobileswitch;
	}
	public String getMobileSwitch() {
		return MobileSwitch;
	}
	public void setEmailSwitch(String emailswitch) {
		EmailSwitch = emailswitch;
	}
	public String getEmailSwitch() {
		return EmailSwitch;
	}
	/**
	 * Not filled by praseToBaseInfo; it holds only what setVisitVector receives.
	 */
	private Vector<Visit> VisitVector;
	public Vector<Visit> getVisitVector() {
		return VisitVector;
	}
	public void setVisitVector(Vector<Visit> visitVector) {
		VisitVector = visitVector;
	}
	
	private String AnalysisAppinfoRes;
	public void setAnalysisAppinfoRes(String res) {
		AnalysisAppinfoRes = res;
	}
	public String getAnalysisAppinfoRes() {
		return AnalysisAppinfoRes;
	}
	public void setLogSwitch(String logswitch) {
		LogSwitch = logswitch;
	}
	public String getLogSwitch() {
		return LogSwitch;
	}
	public void setTipExitGame(boolean tipexitgame) {
		TipExitGame = tipexitgame;
	}
	public boolean getTipExitGame() {
		return TipExitGame;
	}
	public void setTipExitGameText(String tipexitgametext) {
		TipExitGameText = tipexitgametext;
	}
	public String getTipExitGameText() {
		return TipExitGameText;
	}
	
	
	public String getSessionId() {
		return SessionId;
	}
	public void setSessionId(String sessionId) {
		// Persisting the session id requires Brasaria_Entry_Model.mActivity to be set before this
		// call. The value is written with commit(), which blocks, and it is stored under
		// "init_sessionId" before the field is updated.
		SharedPreferences mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
    	SharedPreferences.Editor editor=mSharedPreferences.edit();
    	editor.putString("init_sessionId", sessionId);
    	editor.commit();
		SessionId = sessionId;
	}
	public void setAdOpen(int adopen) {
		AdOpen = adopen;
	}
	public int getAdOpen() {
		return AdOpen;
	}
	public String getPersonalCenterUrl() {
		return PersonalCenterUrl;
	}
	public void setPersonalCenterUrl(String CenterUrl) {
		PersonalCenterUrl=CenterUrl;
	}
	public String getGscFrontUrl() {
		return GscFrontUrl;
	}
	public void setGscFrontUrl(String gscFrontUrl) {
		GscFrontUrl = gscFrontUrl;
	}
	
	
    private int NoticeSwitch;
    private String NoticeContent;
    private int ActivateCode_switch;
    private String NoticeUrl;
    private String ActivateTokenId;
    private String ActivateCode;
    private int OpenActivateWin;
    
	public int getNoticeSwitch() {
		return NoticeSwitch;
	}
	public void setNoticeSwitch(int noticeSwitch) {
		NoticeSwitch = noticeSwitch;
	}
	public String getNoticeContent() {
		return NoticeContent;
	}
	public void setNoticeContent(String noticeContent) {
		NoticeContent = noticeContent;
	}
	public int getActivateCode_switch() {
		return ActivateCode_switch;
	}
	public void setActivateCode_switch(int activateCode_switch) {
		ActivateCode_switch = activateCode_switch;
	}
	public int getOpenActivateWin() {
		return OpenActivateWin;
	}
	public void setOpenActivateWin(int openswitch) {
		OpenActivateWin = openswitch;
	}
	public String getNoticeUrl() {
		return NoticeUrl;
	}
	public void setNoticeUrl(String noticeUrl) {
		NoticeUrl = noticeUrl;
	}
	public String getActivateTokenId() {
		return ActivateTokenId;
	}
	public void setActivateTokenId(String activateTokenId) {
		ActivateTokenId = activateTokenId;
	}
	public String getActivateCode() {
		return ActivateCode;
	}
	public void setActivateCode(String code) {
		ActivateCode = code;
	}
	
	public int getProtocolSwitch() {
		return ProtocolSwitch;
	}
	public void setProtocolSwitch(int protocolSwitch) {
		ProtocolSwitch = protocolSwitch;
	}
	
	public int getIdentityAuth() {
		return IdentityAuth;
	}
	public void setIdentityAuth(int value) {
		IdentityAuth=value;
	}
	
	public String getAccount_index() {
		return Account_index;
	}
	public void setAccount_index(String account_index) {
		Account_index = account_index;
	}
	public String getAccount_LoginUrl() {
		return Account_LoginUrl;
	}
	public void setAccount_LoginUrl(String account_LoginUrl) {
		Account_LoginUrl = account_LoginUrl;
	}
	public String getAccount_SwittchLoginUrl() {
		return Account_SwittchLoginUrl;
	}
	public void setAccount_SwittchLoginUrl(String account_SwittchLoginUrl) {
		Account_SwittchLoginUrl = account_SwittchLoginUrl;
	}
	public String getAccount_BindUrl() {
		return Account_BindUrl;
	}
	public void setAccount_BindUrl(String account_BindUrl) {
		Account_BindUrl = account_BindUrl;
	}
	public String getAccount_UpgradeUrl() {
		return Account_UpgradeUrl;
	}
	public void setAccount_UpgradeUrl(String account_UpgradeUrl) {
		Account_UpgradeUrl = account_UpgradeUrl;
	}
	public String getAccount_MenuUrl() {
		return Account_MenuUrl;
	}
	public void setAccount_MenuUrl(String account_MenuUrl) {
		Account_MenuUrl = account_MenuUrl;
	}
	public String getAccount_PromptUrl() {
		return Account_PromptUrl;
	}
	public void setAccount_PromptUrl(String account_PromptUrl) {
		Account_PromptUrl = account_PromptUrl;
	}
	public String getAccount_QuestionUrl() {
		return Account_QuestionUrl;
	}
	public void setAccount_QuestionUrl(String account_QuestionUrl) {
		Account_QuestionUrl = account_QuestionUrl;
	}
	public String getPcenter_IndexUrl() {
		return Pcenter_IndexUrl;
	}
	public void setPcenter_IndexUrl(String pcenter_IndexUrl) {
		Pcenter_IndexUrl = pcenter_IndexUrl;
	}
	public String getPushServer_Url() {
		return PushServer_Url;
	}
	public void setPushServer_Url(String pushServer_Url) {
		PushServer_Url = pushServer_Url;
	}
	public String getIdentityAuthUrl() {
		return identityAuthUrl;
	}
	public void setIdentityAuthUrl(String identityAuthUrl) {
		this.identityAuthUrl = identityAuthUrl;
	}
	public String getPayUpgradeUrl() {
		return PayUpgradeUrl;
	}
	public void setPayUpgradeUrl(String payUpgradeUrl) {
		PayUpgradeUrl = payUpgradeUrl;
	}
	public String getPayUpgrade_switch() {
		return PayUpgrade_switch;
	}
	public void setPayUpgrade_switch(String payUpgrade_switch) {
		PayUpgrade_switch = payUpgrade_switch;
	}
	public JSONObject getInitNetRes() {
		return InitNetRes;
	}
	public void setInitNetRes(JSONObject initNetRes) {
		InitNetRes = initNetRes;
	}
	public String getSandBoxSwitch() {
		return SandBoxSwitch;
	}
	public void setSandBoxSwitch(String sandBoxSwitch) {
		SandBoxSwitch = sandBoxSwitch;
	}
	public String getForceTouristBindSwitch() {
		return ForceTouristBindSwitch;
	}
	public void setForceTouristBindSwitch(String forceTouristBindSwitch) {
		ForceTouristBindSwitch = forceTouristBindSwitch;
	}
	/**
	 * Returns true only when the response parses, has top-level errorCode and status, status is
	 * "1", and data with data.initInfo exists. It returns false for null or empty text, any other
	 * status, or a JSONException. Numeric switches go through Integer.parseInt, whose
	 * NumberFormatException the catch below does not handle, so it reaches the caller.
	 */
	public boolean praseToBaseInfo(String response){	
		if(response!=null&&response.length()>0){
			try {
				JSONObject jObject=new JSONObject(response);
				// Stored before errorCode and status are read, so even a response missing those
				// keys stays available through getInitNetRes.
				setInitNetRes(jObject);
				// Required even when the status is "1"; without it getString throws and the method
				// returns false.
				String errorCode=jObject.getString("errorCode");
				String status=jObject.getString("status");
					if("1".equals(status)){
						JSONObject DatajObject=jObject.getJSONObject("data");
						// Goes through setSessionId, which also persists the value, unlike the
						// plain setters used for the other keys.
						if(DatajObject.has("sessionId"))
							setSessionId(DatajObject.getString("sessionId"));
						
						JSONObject InitInfojObject=DatajObject.getJSONObject("initInfo");
						if(InitInfojObject.has("ucenterEntryUrl"))
							setUser_url(InitInfojObject.getString("ucenterEntryUrl"));
						if(InitInfojObject.has("ucenterCoreUrl"))
							setUserCore_url(InitInfojObject.getString("ucenterCoreUrl"));
						if(InitInfojObject.has("ucenterHeartbeatUrl"))
							setHeartbeat_url(InitInfojObject.getString("ucenterHeartbeatUrl"));
						if(InitInfojObject.has("bcenterUrl"))
							setBilling_Url(InitInfojObject.getString("bcenterUrl"));
						if(InitInfojObject.has("statisUrl"))
							setStatistics_url(InitInfojObject.getString("statisUrl"));
						if(InitInfojObject.has("heartBeatInterval"))
							setHeartbeat_time(InitInfojObject.getString("heartBeatInterval"));
						if(InitInfojObject.has("sdkLogSwitch"))
							setLogSwitch(InitInfojObject.getString("sdkLogSwitch"));
						if(InitInfojObject.has("protocolSwitch"))
							setProtocolSwitch(Integer.parseInt(InitInfojObject.getString("protocolSwitch")));
						 if(InitInfojObject.has("advertismentSwitch"))
					     	setAdOpen(Integer.parseInt(InitInfojObject.getString("advertismentSwitch")));
						 if(InitInfojObject.has("pushServerUrl"))
						    setPushServer_Url(InitInfojObject.getString("pushServerUrl"));
						 // A later sdkPageRouteInfos entry overwrites this URL, so the route list
						 // wins when both are present.
						 if(InitInfojObject.has("identityAuthUrl"))
							    setIdentityAuthUrl(InitInfojObject.getString("identityAuthUrl"));
						if(DatajObject.has("limit"))
					     {
							JSONObject LimitData = DatajObject.getJSONObject("limit");
							// Inside a limit block, isLimit is required and limitDesc is required
							// when isLimit is "1"; either missing raises a JSONException.
							if (LimitData.getString("isLimit").equals("1")) {
								setTipExitGame(true);
								setTipExitGameText(LimitData.getString("limitDesc"));
							}
					     }
						if(DatajObject.has("notice")){
							JSONObject notice=DatajObject.getJSONObject("notice");
							if(notice.has("switch"))
							setNoticeSwitch(Integer.parseInt(notice.getString("switch")));
							if(notice.has("content"))
							setNoticeContent(notice.getString("content"));
						}
						if(DatajObject.has("activateCode")){
							JSONObject activateCode=DatajObject.getJSONObject("activateCode");
							if(activateCode.has("switch"))
							setActivateCode_switch(Integer.parseInt(activateCode.getString("switch")));
							if(activateCode.has("openActivateWin"))
							setOpenActivateWin(Integer.parseInt(activateCode.getString("openActivateWin")));
						}
						if(DatajObject.has("security")){
							JSONObject SecurityJson=DatajObject.getJSONObject("security");
							if(SecurityJson.has("identityAuth"))
								setIdentityAuth(Integer.parseInt(SecurityJson.getString("identityAuth")));
						}
						if(InitInfojObject.has("gscFrontUrl"))
						   setGscFrontUrl(InitInfojObject.getString("gscFrontUrl"));
						// The server key forceBindUIShowSwitch is stored in PayUpgrade_switch.
						if(InitInfojObject.has("forceBindUIShowSwitch"))
						   setPayUpgrade_switch(InitInfojObject.getString("forceBindUIShowSwitch"));
						if(InitInfojObject.has("sandBoxSwitch"))
						   setSandBoxSwitch(InitInfojObject.getString("sandBoxSwitch"));
						if(InitInfojObject.has("forceTouristBindSwitch"))
						   setForceTouristBindSwitch(InitInfojObject.getString("forceTouristBindSwitch"));
						// Empty when sdkPageUrl is absent, so each route entry below is then used
						// as a complete URL.
						String BaseUrl="";
						if(InitInfojObject.has("sdkPageUrl")){
							BaseUrl=InitInfojObject.getString("sdkPageUrl");
						}
						if(InitInfojObject.has("sdkPageRouteInfos")){
							String sourceStr = InitInfojObject.getString("sdkPageRouteInfos");
							// The pipe is escaped because split takes a regular expression. At
							// least ten parts are needed; split drops trailing empty strings, so
							// "a|b|c|d|e|f|g|h|i|" yields only nine, and index 9 then throws
							// ArrayIndexOutOfBoundsException. Example: base "B" with
							// "a|b|c|d|e|f|g|h|i|j" gives login "Ba", switch "Bb", menu and index
							// both "Bg", identity "Bi" and pay upgrade "Bj".
							String[] sourceStrArray = sourceStr.split("\\|");  
							setAccount_LoginUrl(BaseUrl+sourceStrArray[0]);
							setAccount_SwittchLoginUrl(BaseUrl+sourceStrArray[1]);
							setAccount_UpgradeUrl(BaseUrl+sourceStrArray[2]);
							setAccount_BindUrl(BaseUrl+sourceStrArray[3]);
							setAccount_PromptUrl(BaseUrl+sourceStrArray[4]);
							setPcenter_IndexUrl(BaseUrl+sourceStrArray[5]);
							setAccount_MenuUrl(BaseUrl+sourceStrArray[6]);
							setAccount_index(BaseUrl+sourceStrArray[6]);
							setAccount_QuestionUrl(BaseUrl+sourceStrArray[7]);
							setIdentityAuthUrl(BaseUrl+sourceStrArray[8]);
							setPayUpgradeUrl(BaseUrl+sourceStrArray[9]);

						}
						// Read from the top-level object, not from data; when absent, a fixed
						// built-in string is stored instead so the field is never left unset after
						// a successful parse.
						if(jObject.has("gameInfo")){
							setAnalysisAppinfoRes(jObject.getString("gameInfo"));
						}else{
							setAnalysisAppinfoRes("C77F3080820ED95B136FCE2DFE7EF088CCD80ECC2730B0A4F84FFA720E36184914F76CBD64338BA38AC5BF60840888CE8E19CAF00F132D43");
						}
						
						// Runs only on the success path and after every field above is stored; it
						// needs a Brasaria_Entry_Model instance whose mBrasaria_Account_HeartBeat
						// is non-null.
						Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
						return true;
					
					}else{
						// No field other than InitNetRes has been changed at this point, and
						// control falls through to return false.
						Logs.i("info", "praseToBaseInfo is status = "+status+" errorCode = "+errorCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "praseToBaseInfo is error, e == "+e);
			      return false;
			}
		
		}
		return false;
	}
	
	/**
	 * Fills the same eleven page URLs as sdkPageRouteInfos, but from a built-in base address and
	 * fixed paths. Here the menu and index URLs get different paths, while the parsed route list
	 * gives both the same entry.
	 */
	private void setlocation_url(){
		String ThisUrl=Brasaria_Entry_Model.getInstance().localInitData.serviceId+Brasaria_Entry_Model.getInstance().localInitData.channelId+Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId+Brasaria_Entry_Model.getInstance().localInitData.localeId;
		String BaseUrl="https://testplatform.sdk.example/sdk2.0/1.1/index.html#";
		
	
		setAccount_LoginUrl(BaseUrl+"/login/login_first");
		setAccount_SwittchLoginUrl(BaseUrl+"/login/login_switch");
		setAccount_UpgradeUrl(BaseUrl+"/login/upgrade_tip");
		setAccount_BindUrl(BaseUrl+"/login/login_bindphone");
		setAccount_PromptUrl(BaseUrl+"/login/login_prompt");
		setPcenter_IndexUrl(BaseUrl+"/pcenter/index");
		setAccount_MenuUrl(BaseUrl+"/ucenter/menu");
		setAccount_index(BaseUrl+"/ucenter/index");
		setAccount_QuestionUrl(BaseUrl+"/question/question_index");
		setIdentityAuthUrl(BaseUrl+"/login/identity_authentication");
		setPayUpgradeUrl(BaseUrl+"/pcenter/upgrade");
	}
	
	/**
	 * An inner, non-static class, so each Visit is created through an enclosing instance, as in
	 * data.new Visit().
	 */
	public class Visit{
	public String tag;
	public String url;
	}
}
