/*
 * Reports Java crashes, native crashes, not-responding records and SDK exceptions from the app to
 * a statistics server, and installs itself as the process-wide default uncaught exception handler.
 * init reads configuration, derives the upload host from the statistics URL, starts a one-minute
 * delayed retry thread and starts a 5000 ms not-responding watchdog. Each report is built as a
 * JSON envelope by CreateCrashLogs or createDeviceExceptionLog and wrapped with device, account
 * and role data by createRequestData. It then goes either to sendLogs as a plain request, where
 * failures are saved under carshLogFile for retry, or to sendUploadfileReuest as a multipart post
 * with a zipped log file. All state lives on the singleton, and the three local record directories
 * are assigned only in init, so init must run before the Check methods or sendNavtiveCrashLogs use
 * them.
 */
package brasaria.android.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.c.anr.Brasaria_ANRError;
import brasaria.android.c.anr.Brasaria_ANRWatchDog;
import brasaria.android.c.anr.Brasaria_AnrHandler;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Static helpers in this class reach instance state through getInstance rather than this, so every
 * path shares the one handler's URLs, identifiers and context.
 */
public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler {
	/** Debug Log tag*/
	public static final String TAG = "CrashHandler";
	
	/** Statistics url*/
	private String mSUrl;
	/** User center url*/
	private String mAUrl;
	/** Send crash logs host address*/
	private String mHost;
	
	/** mChannelId. */
	public String mChannelId;
	/** mServiceId. */
	public String mServiceId;
	/** mDeviceGroupId. */
	public String mDeviceGroupId;
	/** mLocaleId. */
	public String mLocaleId;
	
	/** Upload crash files server path*/
	private static String upFile_Path = "/logmonitor/sdk/upload/crash";
	/** Up noresponse files server path*/
	private static String upAnrFile_Path = "/logmonitor/sdk/upload/noresponse";
	/** Up native crash file files server path*/
	private static String upNativeFile_Path = "/logmonitor/sdk/upload/bcrash";
	
	/** Exception message time format*/
	@SuppressLint("SimpleDateFormat")
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/** Crash handler instance about singleton mode*/
	private static Brasaria_CrashHandler instance;
	
	/** system default exception handler. */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	/** Send information or not*/
	private boolean isSended;
	
	/** Crash files local path*/
	private static String File_Path;
	
	/** Anr files local path*/
	private static String Anr_Path;
	
	/** Native crash files local path*/
	private static String nativeFile_Path;
	
	
	/** CPU ABI of the device*/
	private String mCpuABI;
	
	/**
	 * Chunk size in bytes, used both when reading saved logs in reSendLogs and when streaming the
	 * zip into the multipart body.
	 */
	private static final int BUFFER = 1024;
	/** ANR listener,watch for 5 seconds.*/
	private Brasaria_ANRWatchDog AnrWatchDog;
	
	/** Context*/
	private Context mContext;
	/** Initialization sign of CrashHandler*/
	private int mInitFlag = 0;
	
	/**
	 * Constructor.
	 */
	private Brasaria_CrashHandler() {
		
	}
	
	/**
	 * Public method：Get singleton of the CrashHandler.
	 */
	public static synchronized Brasaria_CrashHandler getInstance() {
		// Created lazily under the class lock, so concurrent first callers still share a single
		// instance.
		if (instance == null) {
			instance = new Brasaria_CrashHandler();
		}
		return instance;
	}
	
	/**
	 * Public method：init CrashHandler
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// The context is replaced on every call, but everything below runs only while mInitFlag is
		// still 0, so repeated init calls do not reinstall the handler or start a second watchdog.
		mContext = context;
		if(mInitFlag==0){
			isSended = false;
			// The crash directory holds the .tmp records that CheackCrash later scans.
			File_Path = Brasaria_Statics.GetSDCardPath()+"/brasaria_crash/";
			Log.i(TAG,"CrashFilePath == "+File_Path);
			
			// CheackAnr and CheackNativelog look for .txt records in these directories, and
			// sendNavtiveCrashLogs writes new native records and logcat dumps into
			// nativeFile_Path.
			Anr_Path = Brasaria_Statics.GetSDCardPath()+"/DCIM/data/o_our/"+"anrLogFile/";
			nativeFile_Path = Brasaria_Statics.GetSDCardPath()+"/DCIM/data/o_our/"+"nativeLogFile/";
			
			mCpuABI = Brasaria_CrashInfo.getInstance(mContext).GetCpuABI();
			Log.i(TAG,"mCpuABI == "+mCpuABI);
			
			// The previous handler is kept so uncaughtException can hand the throwable on after
			// reporting, because installing this one replaces the default for every thread.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			
			// Configuration comes from the shared statics when the entry model has an activity,
			// otherwise from the CrashInfo singleton. Appending "" to the user URL turns a null
			// result into the text "null" rather than a null reference.
			if(Brasaria_Entry_Model.mActivity != null){
				mSUrl = Brasaria_Statics.get_cfg_value("initStatisticsUrl");
				Log.i(TAG,"mSUrl == "+ mSUrl);
				mAUrl = Brasaria_Statics.get_cfg_value("initUserUrl")+"";
				Log.i(TAG,"mAUrl == "+ mAUrl);
				mServiceId = Brasaria_Statics.get_cfg_value("serviceId");
				mChannelId = Brasaria_Statics.get_cfg_value("channelId");
				mLocaleId = Brasaria_Statics.get_cfg_value("localeId");
				mDeviceGroupId = Brasaria_Statics.get_cfg_value("deviceGroupId");
			}else{
				mSUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initStatisticsUrl");
				Log.i(TAG,"mSUrl == "+ mSUrl);
				mAUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initUserUrl") + "";
				Log.i(TAG,"mAUrl == "+ mAUrl);
				mServiceId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("serviceId");
				mChannelId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("channelId");
				mLocaleId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("localeId");
				mDeviceGroupId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("deviceGroupId");
			}
			if(mSUrl != null ){
				String tmp = mSUrl.substring(mSUrl.indexOf("://") + 3);
				int index = tmp.indexOf("/");
				if(index<=0){
					index = tmp.length();
				}
				mHost = tmp.substring(0, index);
			}
			
			// The flag is set before the retry thread starts, so the Check methods called from
			// that thread skip reloading configuration.
			mInitFlag = 1;
			// Runs on its own thread and returns at once; the retry and record scans happen a
			// minute later.
			reSendLogs();
			Brasaria_AnrHandler.getInstance().doObFileServer();
			AnrWatchDog = new Brasaria_ANRWatchDog(5000); // Monitor For "5000"ms
		
			AnrWatchDog.setANRListener(new Brasaria_ANRWatchDog.ANRListener() {
				@Override
				public void onAppNotResponding(Brasaria_ANRError error) {
						Log.e(TAG, "Detected Application Not Responding!");
					// The listener does no reporting itself and only delegates to the
					// not-responding handler.
					Brasaria_AnrHandler.getInstance().getANRMessage();
				}
			});

			AnrWatchDog.setIgnoreDebugger(true);
			// Configuration is applied before start, so the watchdog sees it from its first check.
			AnrWatchDog.setReportMainThreadOnly().start();
		}
	}
	
	/**
	 * Public method uncaughtException
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException always returns false, so after the report attempt the previous default
		// handler always receives the throwable when one was installed.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
	
	/**
	 * Public method:Native Crash reporting
	 */
	public static void sendNavtiveCrashLogs(final String logMessage,final String logDetail){
		// Does nothing until a context has been set by init or by one of the Check methods.
		if(getInstance().mContext!=null){
			String fileName = "";
			long crashTime = System.currentTimeMillis();
			// The file name is built from the current millis, so each crash gets its own name.
			// Example: crashTime 12345 gives nativeFile_Path + "native-12345.log".
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				fileName = nativeFile_Path;
				File dir = new File(nativeFile_Path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fileName = fileName + "native" + "-" + crashTime +".log";
			}
			
			// The logcat dump is written to the .log path first so the record saved next can point
			// at it.
			getLogcatInfo(fileName);
			//--txt record file beside the logcat file
			String NativeFileName = fileName.substring(0,(fileName.length()-4))+ ".txt";
			saveLocalNativefile(logMessage, logDetail, NativeFileName, fileName);
			
			Log.i(TAG,"sendNavtiveCrashLogs fileName =" + fileName);
			
			// Type 0 marks a native report in CreateCrashLogs and gets the "110"/"sdk-crash"
			// envelope; the upload uses logType 2, the bcrash path, and compresses only the logcat
			// file.
			final String logs = getInstance().CreateCrashLogs(logMessage, logDetail,"", 0);
			Log.i(TAG,"sendNavtiveCrashLogs logMessage =" + logMessage +", logDetail ="+logDetail);
			final String FileName = fileName;
			new Thread(new Runnable() {
					public void run() {
						getInstance().sendUploadfileReuest(getInstance().createRequestData(logs),FileName,2);
				}
			}).start();
			// Gives the upload thread a three-second head start before control returns to the
			// caller.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reports a native crash described by a saved .tmp record. logCrashFileName must end in a
	 * four-character extension, which is swapped for ".log" to find the logcat dump or create it
	 * when it is missing.
	 */
	public static void sendNavtiveFileCrashLogs(final String logMessage,final String logCrashFileName,final String logCrashTime){
		if(getInstance().mContext!=null){

			//Get Logcat Log
			String FileName = logCrashFileName.substring(0,(logCrashFileName.length()-4))+ ".log";
			File f_tmp = new File(FileName);
			if (!f_tmp.exists()) {
				getLogcatInfo(FileName);
				Log.i(TAG,"sendNavtiveFileCrashLogs create logcatfile = " + FileName);
			}
			// Type 2 keeps the recorded crash time and uses the "11002"/"sdk-crash-android"
			// envelope; logType 0 zips the named file together with its .log sibling.
			final String logs = getInstance().CreateCrashLogs(logMessage, logCrashFileName,logCrashTime, 2);
			Log.i(TAG,"sendNavtiveFileCrashLogs filename =" + logCrashFileName +", logCrashTime ="+logCrashTime);
			new Thread(new Runnable() {
				public void run() {
					getInstance().sendUploadfileReuest(getInstance().createRequestData(logs),logCrashFileName,0);
				}
			}).start();
		}
	}
	
	/**
	 * Public method:SDK exception information reporting
	 */
	public void sendDeviceExceptionLogs(String eCode,String eMessage,String eDetail){
		// The log is built on the caller's thread, which needs mContext for the package name, and
		// then sent on a new thread. A failed send is saved for retry by mCrashCallBack.
		final String logs = createDeviceExceptionLog(eCode,eMessage,eDetail);
		new Thread(new Runnable() {
			public void run() {
				sendLogs(logs,mCrashCallBack,false,null);
			}
		}).start();
	}
	/**
	 * Public method:Do Anr check
	 */
	public void CheackAnr(Context context){
		//--CheckAnr
		if(context != null){
			// When init has not run, each Check method repeats the init configuration block using
			// the CrashInfo source and then marks the instance as initialised.
			getInstance().mContext = context;
		}
		Log.i(TAG," CheackAnr mInitFlag = "+getInstance().mInitFlag);
		if(getInstance().mInitFlag==0){
			getInstance().mSUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initStatisticsUrl");
			Log.i(TAG,"CheackAnr mSUrl == "+ getInstance().mSUrl);
			getInstance().mAUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initUserUrl") + "";
			Log.i(TAG,"CheackAnr mAUrl == "+ getInstance().mAUrl);
			getInstance().mServiceId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("serviceId");
			getInstance().mChannelId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("channelId");
			getInstance().mLocaleId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("localeId");
			getInstance().mDeviceGroupId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("deviceGroupId");
			if(getInstance().mSUrl != null ){
				String tmp = getInstance().mSUrl.substring(getInstance().mSUrl.indexOf("://") + 3);
				int index = tmp.indexOf("/");
				if(index<=0){
					index = tmp.length();
				}
				getInstance().mHost = tmp.substring(0, index);
			}
			getInstance().mInitFlag = 1;
		}
		// Anr_Path is searched recursively for ".txt" records. getFiles returns null when the
		// directory is missing or empty, so the loop is skipped.
		File fileDir = new File(Anr_Path); 
		List<File> tempList = getInstance().getFiles(fileDir, "txt");
		if(tempList !=null){
			Log.i(TAG," CheackAnr file size ="+tempList.size());
			for(int i=0; i<tempList.size();i++){
				File file = tempList.get(i);
				getInstance().AnrDataPrase(file);
			}
		}
	}
	/**
	 * Public method:Do crash check
	 */
	public void CheackCrash(Context context){
		//--CheckCrash
		if(context != null){
			getInstance().mContext = context;
		}
		Log.i(TAG," CheackCrash mInitFlag = "+getInstance().mInitFlag);
		if(getInstance().mInitFlag==0){
			getInstance().mSUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initStatisticsUrl");
			Log.i(TAG,"CheackCrash mSUrl == "+ getInstance().mSUrl);
			getInstance().mAUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initUserUrl") + "";
			Log.i(TAG,"CheackCrash mAUrl == "+ getInstance().mAUrl);
			getInstance().mServiceId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("serviceId");
			getInstance().mChannelId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("channelId");
			getInstance().mLocaleId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("localeId");
			getInstance().mDeviceGroupId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("deviceGroupId");
			if(getInstance().mSUrl != null ){
				String tmp = getInstance().mSUrl.substring(getInstance().mSUrl.indexOf("://") + 3);
				int index = tmp.indexOf("/");
				if(index<=0){
					index = tmp.length();
				}
				getInstance().mHost = tmp.substring(0, index);
			}
			getInstance().mInitFlag = 1;
		}
		// Same scan as CheackAnr, but for ".tmp" crash records under File_Path; each record is
		// parsed and its named file uploaded.
		File fileDir = new File(File_Path); 
		List<File> tempList = getInstance().getFiles(fileDir, "tmp");
		if(tempList !=null){
			Log.i(TAG," CheackCrash file size ="+tempList.size());
			for(int i=0; i<tempList.size();i++){
				File file = tempList.get(i);
				getInstance().CrashDataPrase(file);
			}
		}
	}
	
	/**
	 * Public method:Get Anr file path
	 */
	public String getAnrPath(){
		return Anr_Path;
	}
	
	/**
	 * Public method:Do Native Crash check
	 */
	public void CheackNativelog(Context context){
		//--CheckNativelog
		if(context != null){
			getInstance().mContext = context;
		}
		// Unlike the other two Check methods, no configuration is loaded here, so it relies on an
		// earlier init or Check call.
		File fileDir = new File(nativeFile_Path); 
		List<File> tempList = getInstance().getFiles(fileDir, "txt");
		if(tempList !=null){
			Log.i(TAG," CheackAnr file size ="+tempList.size());
			for(int i=0; i<tempList.size();i++){
				File file = tempList.get(i);
				getInstance().nativeDataPrase(file);
			}
		}
	}
	/**
	 * Send the exception information once; always lets the default handler continue.
	 */
	private boolean handleException(Throwable ex) {
		// Reports at most once per process through isSended, and only when a context exists. The
		// three-second sleep keeps the crashing thread alive while the send thread posts.
		boolean success = false;
		if (ex != null) {
			//-- Send exception information
			if(!isSended){
				if(mContext != null){
					sendCatchInfo(ex);
					isSended = true ;
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			success = false;
		}
		return success;
	}
	
	/**
	 * Send Catch exception information.
	 */
	private void sendCatchInfo(Throwable ex){
		// The full stack trace of ex is printed first, then each cause in the chain is printed
		// again on its own into the same text.
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String detail = writer.toString();
		Log.i(TAG, "-------------------------------------------------");
		Log.i(TAG, detail);
		Log.i(TAG, "-------------------------------------------------");
		
		///Send crash information
		sendCrashLogs(ex.getMessage(), detail,1);
	}
	
	/**
	 * Upload no response information and its file to the server
	 */
	private void sendNoResponseLogs(final String anrMessage,final String anrDetail,final String anrTime,final String anrFilePath){
		// anrFilePath is the record's base path, and ".log" is appended for the upload. Example:
		// "a/anr1" uploads "a/anr1.log", and after a 200 response "a/anr1.txt" and "a/anr1.log"
		// are deleted.
		if(getInstance().mContext != null){
			final String logs = getInstance().CreateCrashLogs(anrMessage,anrDetail,anrTime,3);
			
			Log.i(TAG,"sendNoResponseLogs anrMessage =" + anrMessage +", anrDetail ="+anrDetail);
			Log.i(TAG,"sendNoResponseLogs anrFilePath =" + anrFilePath);
			
			new Thread(new Runnable() {
				public void run() {
					getInstance().sendUploadfileReuest(getInstance().createRequestData(logs),anrFilePath+".log",1);
				}
			}).start();
		}
	}
	
	
	/**
	 * Send crash information to the server
	 */
	private void sendCrashLogs(final String logMessage,final String logDetail,final int type){
		// An empty crash time makes CreateCrashLogs use the current time. The log is sent as a
		// plain statistics request with no file attached.
		final String logs = CreateCrashLogs(logMessage,logDetail,"",type);
		new Thread(new Runnable() {
			public void run() {
				sendLogs(logs,mCrashCallBack,false,null);
			}
		}).start();
	}

	/**
	 * Create JSON format of crash information
	 */
	private String CreateCrashLogs(String logMessage,String logDetail,String logCrashTime,int type){
		// Builds an inner object and an envelope {id, key, val}, with val embedded as a JSON
		// string rather than a nested object. Types: 0 native, 1 Java crash, 2 native from a saved
		// record, 3 not responding.
		String logs = "";
		JSONObject json = new JSONObject();
		JSONObject jsonall = new JSONObject();
		String packageName = "";
		try {
			// When IsNull reports a crash time as present, that time replaces "time". For type 3
			// the current time stays in "time" and the given time goes into "noResponseDateTime".
			if(!Brasaria_Statics.IsNull(logCrashTime)){
				if(type == 3){
					json.put("time", Brasaria_Statics.getTimeDate());
					json.put("noResponseDateTime", logCrashTime);
				}else{
					json.put("time", logCrashTime);
				}
			}else{
				json.put("time", Brasaria_Statics.getTimeDate());
			}
			
			// Role fields are read from mGameInfo whenever userInfo exists, and missing values
			// become "" through isStringNull.
			if(Brasaria_Entry_Model.getInstance().userInfo!=null){
				json.put("uid", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				json.put("logicDeployNodeCode", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				json.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				json.put("roleName", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else{
				json.put("uid", "");
				json.put("logicDeployNodeCode", "");
				json.put("roleId", "");
				json.put("roleName", "");
			}
			json.put("triggerService", mServiceId);
			json.put("triggerChannel", mChannelId);
			json.put("triggerLocale", mLocaleId);

			// Example: a type 1 detail containing "at brasaria.android.pay.X" is coded
			// brasaria_AndroidSDK, and any other stack is coded brasaria_AndroidGame. A type
			// outside 0 to 3 gets no code field.
			if(type==0 || type==2){
				json.put("code", "brasaria_AndroidNative");
			}else if(type==1){
				if(logDetail!=null && logDetail.contains("brasaria.android.")){
					json.put("code", "brasaria_AndroidSDK");
				}else{
					json.put("code", "brasaria_AndroidGame");
				}
			}else if(type==3){
				json.put("code", "brasaria_AndroidANR");
			}
			json.put("message", logMessage);
			json.put("detail", logDetail);
			
			// All three branches add the same package and ABI fields; only the envelope differs:
			// type 2 gives 11002, type 3 gives 11004, and types 0 and 1 give 110.
			if(type==2){
				packageName = mContext.getPackageName();
				json.put("packageName", packageName);
				json.put("cpuabi", mCpuABI);
				jsonall.put("id", "11002");
				jsonall.put("key", "sdk-crash-android");
			}else if(type==3){
				packageName = mContext.getPackageName();
				json.put("packageName", packageName);
				json.put("cpuabi", mCpuABI);
				jsonall.put("id", "11004");
				jsonall.put("key", "sdk-no-response");
			}else{
				packageName = mContext.getPackageName();
				json.put("packageName", packageName);
				json.put("cpuabi", mCpuABI);
				jsonall.put("id", "110");
				jsonall.put("key", "sdk-crash");
			}
			jsonall.put("val", json.toString());
			logs = jsonall.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logs;
	}
	
	/**
	 * Create exception information of the SDK.
	 */
	private String createDeviceExceptionLog(String eCode,String eMessage,String eDetail){
		String logs = "";
		JSONObject json = new JSONObject();
		JSONObject jsonall = new JSONObject();
		// The package name is read before the try block, so mContext must already be set when this
		// runs.
		String packageName = mContext.getPackageName();
		try {
			json.put("time", Brasaria_Statics.getTimeDate());
			
			if(Brasaria_Entry_Model.getInstance().userInfo!=null){
				json.put("uid", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				json.put("logicDeployNodeCode", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				json.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				json.put("roleName", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else{
				json.put("uid", "");
				json.put("logicDeployNodeCode", "");
				json.put("roleId", "");
				json.put("roleName", "");
			}
			json.put("triggerService", mServiceId);
			json.put("triggerChannel", mChannelId);
			json.put("triggerLocale", mLocaleId);
			
			json.put("code", eCode);
			json.put("message", eMessage);
			json.put("detail", eDetail);
			json.put("packageName", packageName);
			json.put("cpuabi", mCpuABI);
			// The fixed id "11" and key "device-exception" separate these reports from the crash
			// envelopes.
			jsonall.put("id", "11");
			jsonall.put("key", "device-exception");
			jsonall.put("val", json.toString());
			logs = jsonall.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logs;
	}
	
	/**
	 * Create request to the server of JSON format.
	 */
	private String createRequestData(String logs){
		// Wraps a single log entry in a "logs" array next to device, account, role and fixed
		// paging fields. The logs argument must be JSON object text; otherwise parsing throws and
		// "" is returned.
		String requestData = "";
		JSONObject jStatisticsData = new JSONObject();
		try {
			JSONArray jlogsarray = new JSONArray();
			JSONObject jlogs = new JSONObject(logs);
			jlogsarray.put(jlogs);
			
			JSONObject jAccountObject = new JSONObject();
			JSONObject jRoleObject = new JSONObject();
			
			JSONObject jDeviceObject = getDeviceObject();
			jStatisticsData.put("device", jDeviceObject);
			
			if(Brasaria_Entry_Model.getInstance().userInfo!=null){
				jAccountObject.put("accountName", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserName()));
				jAccountObject.put("uid", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				
				jRoleObject.put("logicDeployNodeCode", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				jRoleObject.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				jRoleObject.put("roleName", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
				
			}else{
				jAccountObject.put("accountName", "");
				jAccountObject.put("uid", "");
			
				jRoleObject.put("logicDeployNodeCode", "");
				jRoleObject.put("roleId", "");
				jRoleObject.put("roleName","");
			}
			// The user center URL sits under account.ucenter.url, mirroring lauchServer.url in the
			// device object.
			JSONObject jUcenter = new JSONObject();
			jUcenter.put("url", mAUrl);
			jAccountObject.put("ucenter", jUcenter);
			jStatisticsData.put("account", jAccountObject);
			jStatisticsData.put("role", jRoleObject);
			jStatisticsData.put("specAttr", "");
			jStatisticsData.put("logs", jlogsarray);
			jStatisticsData.put("pagesize", 20);
			jStatisticsData.put("period", "300");
			jStatisticsData.put("time", Brasaria_Statics.getTimeDate());
			jStatisticsData.put("type", "0");
			jStatisticsData.put("version", "1.0");
			// signKey comes from the JNI keystore for the entry activity when one exists,
			// otherwise from CrashInfo's getSign; both are passed through the statics base64
			// helper.
			if(Brasaria_Entry_Model.mActivity != null){
				jStatisticsData.put("signKey", Brasaria_Statics.base64encode(brasaria_android_SdkJni.GetKeystore(Brasaria_Entry_Model.mActivity)));
			}else{
				jStatisticsData.put("signKey", Brasaria_Statics.base64encode(Brasaria_CrashInfo.getInstance(mContext).getSign()));
			}
			requestData = jStatisticsData.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, "createRequestData Exception e = "+ e);
		}
		
		return requestData;
	}
	
	/**
	 * InnerClass：result of sending logs. Deletes resent local files on success, saves new logs locally on failure.
	 */
	private CrashCallBack mCrashCallBack = new CrashCallBack(){
		// Success on a resend deletes the retried file. Failure on a first send writes the logs to
		// carshLogFile for reSendLogs. Failure on a resend leaves the file in place for the next
		// round.
		public void CallBack(boolean success, String logs,boolean resend,File delfilename){
			if(success){
				if(resend){
					if(delfilename != null){
						delfilename.delete();
					}
				}
			}else{
				if(!resend){
					if(logs != null){
						try{
							// The name combines the formatted local time and the millis, for
							// example "crash-" + formatted time + "-12345.log".
							long crashTime = System.currentTimeMillis();
							String time = formatter.format(new Date());
							String fileName = "crash-" + time + "-" + crashTime + ".log";
	
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// This directory is built from Environment directly, not from the
								// paths set in init, and is the same one reSendLogs reads.
								String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/data/o_our/" + "carshLogFile" + File.separator;
								File dir = new File(path);
								if (!dir.exists()) {
									dir.mkdirs();
								}
								FileOutputStream fos = new FileOutputStream(path + fileName);
								fos.write(logs.getBytes());
								fos.close();
								Log.i(TAG, "CrashFilePath = "+path + fileName);
							}
						}catch (Exception e) {
							Log.e(TAG, "an error occured while writing file...", e);
						}
					}
				}
			}
		}
	};
	
	/** Call Back Interface*/
	public interface CrashCallBack{
		/**
		 * Arguments are the success flag, the log text to keep on failure (null on success),
		 * whether this was a resend, and the file to delete after a successful resend.
		 */
		public void CallBack(boolean success,String logs,boolean resend,File delfilename);
	}
	
	/**
	 * Allocating data of request.
	 */
	private JSONObject getDeviceObject(){
		// Device identifiers come from the statics phone-info map when it exists, otherwise from
		// CrashInfo. deviceUniqueId, idfa and openuuid are always empty.
		JSONObject jDeviceObject = new JSONObject();
		try {
			JSONObject jSdkInfo = new JSONObject();
			jDeviceObject.put("deviceUniqueId", "");
			jDeviceObject.put("idfa", "");
			if(Brasaria_Statics.mMapPhoneInfo!=null){
				jDeviceObject.put("imei", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei")));
				jDeviceObject.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			}else{
				jDeviceObject.put("imei", Brasaria_CrashInfo.getInstance(mContext).getPhoneIMEI());
				jDeviceObject.put("mac", Brasaria_CrashInfo.getInstance(mContext).getPhoneMAC());
			}
			JSONObject jlauchserver = new JSONObject();
			jlauchserver.put("url", mSUrl);
			jDeviceObject.put("lauchServer", jlauchserver);
			jDeviceObject.put("openuuid", "");
			jSdkInfo.put("platform", mDeviceGroupId);
			jSdkInfo.put("locale", mLocaleId);
			jDeviceObject.put("sdkInfo", jSdkInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, "getDeviceObject Exception e = "+ e);
		}
		return jDeviceObject;
	}
	/**
	 * Send logs to the server.
	 */
	private void sendLogs(String logs,CrashCallBack callback,boolean resend,File delfilename){
		// Success is judged from the response text, which must be non-null and contain both
		// "logConfigs" and "validLogs". Anything else, including the null returned after a request
		// error, counts as failure.
		String res = sendHttpRequest(createRequestData(logs));
		if(res!=null && res.contains("logConfigs") && res.contains("validLogs")){
			callback.CallBack(true, null,resend,delfilename);
		}else{
			callback.CallBack(false, logs,resend,delfilename);
		}
	}
	
	/**
	 * Send http request.
	 */
	private String sendHttpRequest(String mreq){
		// Statics headers are used only when both phone info and game info exist, as in the
		// upload. Any exception is caught, and null is returned.
		String res = null;
		try {
			Log.i(TAG,"sendHttpRequest, req == " + mreq);
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			if(Brasaria_Statics.mMapPhoneInfo!=null && Brasaria_Entry_Model.getInstance().mGameInfo!=null){
				res = go_http.Get_HttpString(mSUrl, mreq, false, false, Brasaria_Statics.getHeader(), 0);
			}else{
				res = go_http.Get_HttpString(mSUrl, mreq, false, false, Brasaria_CrashInfo.getInstance(mContext).getHeader(), 0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG,"sendHttpRequest, res == " + res);
		return res;
	}
	
	/**
	 * Send crash logs with multi-thread. After waiting for 1 minute.
	 */
	private void reSendLogs() {
        // Waits one minute, then resends each saved file under carshLogFile with 100 ms between
        // sends, then scans the crash, not-responding and native record directories. An exception
        // ends the rest of the round.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(60000);
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                    	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/data/o_our/" + "carshLogFile" + File.separator;
                        File dirFile = new File(path);
                        if (!dirFile.exists()) {
                        	dirFile.mkdirs();
                        }
                        File[] files = dirFile.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                FileInputStream fis = new FileInputStream(
                                        files[i]);
                                byte[] buf = new byte[BUFFER];
                                StringBuffer sb = new StringBuffer();
                                while ((fis.read(buf)) != -1) {
                                    sb.append(new String(buf));
                                    buf = new byte[BUFFER];
                                }
                                fis.close();
                                // resend is true, so a successful send deletes files[i] and a
                                // failure keeps it.
                                sendLogs(sb.toString(),mCrashCallBack,true,files[i]);
                                Thread.sleep(100);
                            }
                        }
                        // The entry activity may be null here; each Check method then keeps the
                        // context set by init.
                        getInstance().CheackCrash(Brasaria_Entry_Model.mActivity);
                        getInstance().CheackAnr(Brasaria_Entry_Model.mActivity);
                        getInstance().CheackNativelog(Brasaria_Entry_Model.mActivity);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
	
	/**
	 * Judge the input is null .
	 */
	private String isStringNull(String arg){
		// Maps null to "" so that these JSON fields are always present as strings.
		if(arg == null){
			return "";
		}
		return arg;
	}
	
	/**
	 * Parse a local crash record file and send it to the server.
	 */
	private void CrashDataPrase(File f_data){
		// The record must be JSON with crashmsg, filename and filetime. A missing key throws and
		// the file is left for the next scan.
		byte[] data = getFileData(f_data);
		if (data != null) {
			try {
				String datatemp = new String(data);
				Log.i(TAG," CrashDataPrase data ="+ datatemp);
				JSONObject filedata = new JSONObject(new String(data));
				String crashmsg = filedata.getString("crashmsg");
				String crashFileName = filedata.getString("filename");
				String crashTime = filedata.getString("filetime");
				sendNavtiveFileCrashLogs(crashmsg,crashFileName,crashTime);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,"CrashDataPrase e ="+ e);
			}
		}
	}
	
	/**
	 * Parse a local ANR record file and send it to the server.
	 */
	private void AnrDataPrase(File f_data){
		// Records that lack anrdetail or noResponseDateTime, or that fail to parse, are deleted
		// and never retried. Valid ones stay until a 200 upload removes the .txt named after
		// anrfile.
		if(f_data!=null) {
			byte[] data = getFileData(f_data);
			if (data != null) {
				try {
					String datatemp = new String(data);
					Log.i(TAG," AnrDataPrase data ="+ datatemp);
					JSONObject filedata = new JSONObject(new String(data));
					if(filedata.has("anrdetail")){
						String anrDetail = filedata.getString("anrdetail");
						if(filedata.has("noResponseDateTime")){
							String anrTime = filedata.getString("noResponseDateTime");
							String anrMsg = filedata.getString("anrmessage");
							String anrFile = filedata.getString("anrfile");
							sendNoResponseLogs(anrMsg,anrDetail,anrTime,anrFile);
						}else{
							if(f_data!=null && f_data.exists()){
								f_data.delete();
							}
						}
					}else{
						if(f_data!=null && f_data.exists()){
							f_data.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,"AnrDataPrase e ="+ e);
					if(f_data!=null && f_data.exists()){
						f_data.delete();
					}
				}
			}
		}
	}
	
	/**
	 * Parses a native record written by saveLocalNativefile and uploads its logcat file on a new
	 * thread with logType 2. Nothing is deleted here; a 200 response removes the matching .txt and
	 * .log.
	 */
	private void nativeDataPrase(File f_data){
		byte[] data = getFileData(f_data);
		if (data != null) {
			try {
				String datatemp = new String(data);
				Log.i(TAG," nativeDataPrase data ="+ datatemp);
				JSONObject filedata = new JSONObject(new String(data));
				String nativeMsg = filedata.getString("nativemessage");
				String nativeDetail = filedata.getString("nativedetail");
				String nativeLogcatFile = filedata.getString("nativelogcatname");
	
				final String logs = getInstance().CreateCrashLogs(nativeMsg, nativeDetail,"", 0);
				Log.i(TAG,"nativeDataPrase logMessage =" + nativeMsg +", logDetail ="+nativeDetail);
				new Thread(new Runnable() {
					public void run() {
						getInstance().sendUploadfileReuest(getInstance().createRequestData(logs),nativeLogcatFile,2);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,"AnrDataPrase e ="+ e);
			}
		}
	}
	
	/**
	 * Get file data
	 */
	private byte[] getFileData(File f_data) {
		// Reads one byte at a time into memory. An empty file yields null, the same as a read
		// error, so callers skip both.
		byte[] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileInputStream fis = new FileInputStream(f_data);

			int in;
			while ((in = fis.read()) != -1) {
				bos.write(in);
			}
			if (bos.size() > 0) {
				b = bos.toByteArray();
			}
			Log.i(TAG, "getFileData size = " + bos.size());
			bos.close();
			fis.close();
		} catch (Exception e) {
			Log.i(TAG, "GetDataFromSD is err,e == " + e);
			return null;
		}

		return b;
	}
	
	/** Upload the crash files to server*/
	private String sendUploadfileReuest(String mreq,String FileName,int logType){
		// The body is a "jsonStr" part holding the request JSON, then an "uploadFile" part holding
		// the zip, then the closing boundary. The path is chosen by logType: 0 crash, 1
		// noresponse, any other value bcrash.
		String BOUNDARY = "itcast";
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		String res = "";
		String zipFilePath = "";
		
		Log.i(TAG,"sendUploadfileReuest mreq ="+mreq);
		
		try {
			URL uri;
			String scheme = mSUrl.substring(0, mSUrl.indexOf("://") + 3);
			if(logType==0){
				uri = new URL(scheme + mHost + upFile_Path);
			}else if(logType==1){
				uri = new URL(scheme + mHost + upAnrFile_Path);
			}else{
				uri = new URL(scheme + mHost + upNativeFile_Path);
			}
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setReadTimeout(30 * 1000); // Timeout time is 30 seconds
			conn.setDoInput(true);//Allow input
			conn.setDoOutput(true);//Allow output
			conn.setUseCaches(false); // don't use Caches
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", CHARSET);
			// Set content of MIME format
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);
			
			// Extra headers are applied after Content-Type, so a header map entry with that key
			// would replace it.
			HashMap<String, String> mapheader = null;
			if(Brasaria_Statics.mMapPhoneInfo!=null && Brasaria_Entry_Model.getInstance().mGameInfo!=null){
				mapheader = Brasaria_Statics.getHeader();
			}else{
				mapheader = Brasaria_CrashInfo.getInstance(mContext).getHeader();
			}
			if(mapheader!=null && mapheader.size()>0){
				Iterator<String> iterator = mapheader.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					conn.setRequestProperty(key, mapheader.get(key));
				}
			}
			
			// Output stream
			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			StringBuffer contentBody = new StringBuffer(PREFIX + BOUNDARY);
			// Closing boundary
			String endBoundary = LINEND + PREFIX + BOUNDARY + PREFIX + LINEND;
			// Properties
			contentBody.append(LINEND).append(
					"Content-Disposition: form-data; name=\"")
					.append("jsonStr\"").append(LINEND).append(LINEND)
					.append(mreq).append(LINEND).append(PREFIX).append(BOUNDARY);
			outStream.write(contentBody.toString().getBytes());
			
			// FileName must end in a four-character extension. Example: "dir/native-12345.log"
			// gives zipFileName "dir/native-12345" and zip "dir/native-12345.zip". logType 0 zips
			// the named file with its .log sibling; other types compress only the named file.
			String zipFileName = FileName.substring(0,(FileName.length()-4));
			Log.i(TAG, "sendUploadfileReuest zipfilename ="+zipFileName);
			zipFilePath = zipFileName + ".zip";
			File zipFile=new File(zipFilePath);
			if(logType==0){
				Brasaria_ZipUtil.ZipFiles(zipFile, "", new File(FileName),new File(zipFileName+".log"));
			}else{
				Brasaria_ZipUtil.compress(new File(FileName), zipFile);
			}
			
			// Without a zip the method returns before writing the closing boundary or reading any
			// response. A zip that was produced is deleted after streaming, whether or not the
			// server accepts it.
			if (zipFile.exists()&&zipFile.isFile()){
				StringBuffer contentBody1 = new StringBuffer();
				contentBody1.append(LINEND).append(PREFIX).append(BOUNDARY).append(LINEND)
				.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\""
				+ zipFileName + "\""+ LINEND)
				.append("Content-Type: application/octet-stream; charset="
				+ CHARSET + LINEND).append(LINEND);
				outStream.write(contentBody1.toString().getBytes());
				InputStream is = new FileInputStream(zipFile);
				byte[] buffer = new byte[BUFFER];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				File f=new File(zipFilePath);
				
				if(f.exists()){
					f.delete();
				}
			}else{
				Logs.i(TAG, "sendUploadfileReuest create zipfile error");
				if(zipFile.exists()){
					zipFile.delete();
				}
				return res;
			}
			outStream.write(endBoundary.getBytes());

			outStream.flush();
			outStream.close();
			
			int responseCode = conn.getResponseCode();
			Log.i(TAG,"postZipFile code  == "+responseCode);
			// Local sources are removed only on 200: type 0 removes .log, .tmp and .dmp, while
			// types 1 and 2 remove .txt and .log. Any other code leaves them for the next scan.
			if(responseCode==200){
				String tmpFilePath;
				String dmpFilePath;
				if(logType==0){
					tmpFilePath = zipFileName+".tmp";
					dmpFilePath = zipFileName+".dmp";
					String logFilePath = zipFileName+".log";
					File logFile = new File(logFilePath);
					if(logFile.exists()){
						logFile.delete();
					}
				}else if(logType==1){
					tmpFilePath = zipFileName+".txt";
					dmpFilePath = zipFileName+".log";
				}else{
					tmpFilePath = zipFileName+".txt";
					dmpFilePath = zipFileName+".log";
				}
				
				File tmpFile=new File(tmpFilePath);
				if(tmpFile.exists()){
					tmpFile.delete();
				}
				File dmpFile=new File(dmpFilePath);
				if(dmpFile.exists()){
					dmpFile.delete();
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			// On failure only the zip is removed, so the source files remain for the next scan.
			Log.i(TAG,"sendUploadfileReuest e ="+e);
			e.printStackTrace();
			File f=new File(zipFilePath);
			if(f.exists()){
				f.delete();
			}
		}
		return res;
	}
	
	//--private method获取指定路径下指定类型的所有文件
	private List<File> getFiles(File fileDir,String fileType){
		// Recursive. The type is the text after the last dot, so "a.b.txt" matches "txt", and a
		// name without a dot is compared whole. Returns null for a missing, unreadable or empty
		// directory and an empty list when nothing matches.
		List<File> lfile=new ArrayList<File>();
		File[] fs=fileDir.listFiles();
		if(fs!=null && fs.length>0){
			for(File f:fs){
				if(f.isFile()){
					if(fileType.equals(f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length()))){
						lfile.add(f);
					}
				}else{
					List<File> ftemps = getFiles(f,fileType);
					if(ftemps != null){
						lfile.addAll(ftemps);
					}
				}
			}
			return lfile;
		}
		return null;
	}
	
	//--private method
	//--获取logcat信息
	private static void getLogcatInfo(String filename){
		try{
			List<String> commandList = new ArrayList<String>();
			// Any old file is removed first, then the current log buffer is dumped once (-d) with
			// timestamps into the file.
			String quotedName = shellQuote(filename);
			commandList.add("rm -r " + quotedName);
            commandList.add("logcat -d -v time -f " + quotedName);
            Brasaria_ShellUtils.execCommand(commandList, false);
        }catch (Exception e) {
            Log.i(TAG, "getLogcatInfo e="+e);
        }
	}
	
	//--private method
	//--单引号包裹 shell 参数
	private static String shellQuote(String arg){
		// Each single quote is replaced by '\'' so the whole name stays one shell argument;
		// example: a'b becomes 'a'\''b'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}
	
	//--private method
	//--存储Native 数据到本地
	private static void saveLocalNativefile(String logMessage, String logDetail,String fileName,String logcatFileName) {
        try {
        	// The record links the message and detail to the logcat file. It is written only when
        	// external storage is mounted and replaces any earlier content.
        	JSONObject filedata = new JSONObject();
        	filedata.put("nativemessage", logMessage);
        	filedata.put("nativedetail", logDetail);
        	filedata.put("nativelogcatname", logcatFileName);//--log文件名称
        	String mixTextLog = filedata.toString();
        	
            if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
            	File file = new File(fileName);
            	if (!file.exists()) {
    				file.createNewFile();
    			}
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(mixTextLog.getBytes());
                fos.close();
                Log.i(TAG,"Native log local FilePath = "+fileName +", file len=" +file.length());
            }
        } catch (Exception e) {
            Log.e(TAG, "saveLocalNativefile e= " + e);
        }
    }
	
}
