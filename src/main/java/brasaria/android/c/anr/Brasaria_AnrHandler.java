/*
 * Watches the system ANR traces file and, on its first completed write after watching starts,
 * collects and stores an ANR report. getANRMessage polls the activity manager for a not-responding
 * process and keeps its reason in mAnrMessage. getTracesBuffer then copies one process section out
 * of the traces file. If Brasaria_ANRError holds stack text from NewMainOnly, that section goes to
 * an "anr-<millis>.log" file with a JSON sidecar, and the crash handler is asked to check it.
 * doObFileServer must run first, and Brasaria_Entry_Model.mActivity must be set before an event
 * arrives.
 */
package brasaria.android.c.anr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONObject;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_AnrHandler {

	/**
	 * Created lazily in getInstance under the class lock, so concurrent callers share one handler.
	 */
	private static Brasaria_AnrHandler instance;
	FileObserver mObserver;
	private String mAnrMessage;
	/**
	 * Set only after startWatching returns without throwing; cleared after the first handled
	 * event, which makes handling one-shot.
	 */
	private boolean mObserverFlag;

	private Brasaria_AnrHandler() {
	}

	public synchronized static Brasaria_AnrHandler getInstance() {
		if (instance == null) {
			instance = new Brasaria_AnrHandler();
		}
		return instance;
	}

	/**
	 * Builds and starts the observer on a new thread; each call replaces mObserver.
	 */
	public void doObFileServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mObserver = new FileObserver("/data/anr/traces.txt",
						FileObserver.CLOSE_WRITE) {// 监听traces.txt文件,写入完成后关闭时触发
					@Override
					public void onEvent(int event, String path) {
						path = "/data/anr/" + path;//path是监听到的发生最新改动（如创建、删除等）的文件

						Log.i("CrashHandler", "NewMainOnly doObFileServer str="
								+ path);
						// Handling, stopping and nulling the observer all happen on the first
						// event only; a new doObFileServer call is needed to watch again.
						if ((mObserverFlag)) {
							getANRMessage();
							mObserver.stopWatching();
							mObserver = null;
							mObserverFlag = false;
						}
						path.contains("trace");
					}
				};
				try {
					mObserver.startWatching();// 开始监听
					mObserverFlag = true;
				} catch (Exception e) {
					mObserver.stopWatching();
				}
			}
		}).start();
	}

	public String getAnrMessage() {
		return mAnrMessage;
	}

	/**
	 * Polls up to 11 times, sleeping 500 ms after each miss (about 5.5 s), counting numberOfTimes
	 * 0 through 10. It uses the first NOT_RESPONDING entry in the list. On timeout it sets
	 * "ANR_EXCEPTION" and returns "", but still reads the traces.
	 */
	public String getANRMessage() {
		String str = "";
		ActivityManager manager = (ActivityManager) Brasaria_Entry_Model.mActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		int numberOfTimes = 0;
		while (true) {
			List<ProcessErrorStateInfo> procs = manager
					.getProcessesInErrorState();
			if (procs != null) {
				for (ProcessErrorStateInfo error : procs) {
					if (error.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
						String errorInfo = error.longMsg;
						mAnrMessage = getAnrTypeMessage(errorInfo);
						str = mAnrMessage;
						getTracesBuffer();
						return str;
					}
				}
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.i("CrashHandler", "NewMainOnly getANRMessage="
					+ numberOfTimes);

			if (numberOfTimes >= 10) {
				mAnrMessage = "ANR_EXCEPTION";
				getTracesBuffer();
				break;
			}
			numberOfTimes++;
		}
		return str;
	}

	/**
	 * The value 7 is the length of "Reason:". For "ANR in x\nReason: Input timed out" it returns
	 * "Input timed out". With no such line, strTmp holds the last line, the check fails and "" is
	 * returned.
	 */
	private String getAnrTypeMessage(String longMsg) {
		String str = "";
		try {
			String split = "\n";
			String[] TraceInfoString = longMsg.split(split);
			String strTmp = "";
			for (int i = 0; i < TraceInfoString.length; i++) {
				strTmp = TraceInfoString[i];
				if (strTmp.contains("Reason:")) {
					break;
				}
			}
			if (strTmp.contains("Reason:")) {
				int strStart = strTmp.indexOf("Reason:") + 7;
				int strEnd = strTmp.length();
				str = strTmp.substring(strStart, strEnd);
				str = str.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();

			Logs.e("CrashHandler", " getAnrTypeMessage error e = " + e);
		}
		Logs.i("CrashHandler", " getAnrTypeMessage str = " + str);
		return str;
	}

	/**
	 * Lines containing both "pid" and "at" are section headers and are never appended. appendFlag
	 * is raised when the header pid matches, and once raised it stays on for later sections.
	 */
	private String getTracesBuffer() {
		String strFileName = "/data/anr/traces.txt";
		StringBuffer sBuffer = new StringBuffer();
		try {
			File file = new File(strFileName);
			Logs.i("CrashHandler", " getTracesBuffer filelen = "
					+ file.length());

			InputStream instream = new FileInputStream(file);
			InputStreamReader inputreader = new InputStreamReader(instream);
			BufferedReader br = new BufferedReader(inputreader);

			String strLine = "";
			strLine = br.readLine();
			String strPid = "";
			boolean appendFlag = false;

			String gamePid = getGamePid();
			while (strLine != null) {

				if (strLine.contains("pid") && strLine.contains("at")) {
					strPid = getAnrPid(strLine);
					Logs.i("CrashHandler", " getTracesBuffer strPid = "
							+ strPid);

					if (strPid.equals(gamePid) || Brasaria_Statics.IsNull(gamePid)) {
						appendFlag = true;
					}
				} else {
					// Before any header strPid is "", and contains("") is true, so any line with
					// "end" ends reading at once.
					if (strLine.contains("end") && strLine.contains(strPid)) {
						break;
					}
					if (appendFlag) {
						sBuffer.append(strLine + "\n");
					}
				}

				strLine = br.readLine();
			}
			br.close();
			inputreader.close();
			instream.close();

		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("CrashHandler", " getTracesBuffer error e = " + e);
		}
		String str = sBuffer.toString();
		String strAnrDetail = Brasaria_ANRError.getAnrErrorMsg();
		Logs.i("CrashHandler", " getAnrErrorMsg str = " + strAnrDetail);
		// Nothing is saved unless IsNull rejects the recorded detail text; New resets that text to
		// "", NewMainOnly fills it.
		if (!Brasaria_Statics.IsNull(strAnrDetail)) {
			String filepath = saveAnrFile(str);
			sendAnrLogs(filepath);
		}
		return str;
	}

	/**
	 * For "----- pid 1234 at X", the text between "pid" and the first "at" trims to "1234". If
	 * "at" comes first, substring throws and getTracesBuffer's catch stops reading.
	 */
	private String getAnrPid(String headerLine) {
		String str = headerLine;
		int strStart = str.indexOf("pid") + 3;
		int strEnd = str.indexOf("at");
		str = str.substring(strStart, strEnd);
		str = str.trim();
		return str;
	}

	/**
	 * The file path is plain concatenation, so getAnrPath() must end with a separator. Without
	 * mounted external storage, or with null logs, "" is returned.
	 */
	@SuppressLint("SimpleDateFormat")
	private String saveAnrFile(String logs) {//将日志内容写入本地文件
		String filename = "";
		String filePath = "";
		FileOutputStream output = null;
		try {
			long timestamp = System.currentTimeMillis();
			filename = "anr-" + timestamp + ".log";
			if (logs == null)
				return filePath;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = Brasaria_CrashHandler.getInstance().getAnrPath();
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(path + filename);
				if (!file.exists()) {
					file.createNewFile();
				}
				output = new FileOutputStream(file);
				output.write(logs.getBytes());
				output.close();

				filePath = file.getAbsolutePath();
				// Drops the 4-character ".log" suffix: "anr-42.log" becomes "anr-42", which
				// saveLocalAnrfile extends with ".txt".
				filePath = filePath.substring(0, filePath.length() - 4);
				Log.i("CrashHandler", "ANRFilePath = " + filePath
						+ ", file len=" + file.length());
				
			}
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing file e="
					+ e);
		}

		return filePath;
	}

	/**
	 * Returns "" on every call, so the pid match in getTracesBuffer depends on the IsNull check.
	 */
	public String getGamePid() {
		String pidStr = "";
		Log.i("CrashHandler", "getGamePid  str= " + pidStr);
		return pidStr;
	}

	/**
	 * The 3-second sleep blocks the calling thread, which here is the observer's event thread.
	 */
	private void sendAnrLogs(String filepath) {
		saveLocalAnrfile(filepath);
		Brasaria_CrashHandler.getInstance().CheackAnr(Brasaria_Entry_Model.mActivity);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the reason, the main-thread stack text, the log path and a timestamp as JSON next to
	 * the log file, only when external storage is mounted.
	 */
	private void saveLocalAnrfile(String filepath) {
		try {
			JSONObject filedata = new JSONObject();
			filedata.put("anrmessage", getAnrMessage());
			filedata.put("anrdetail", Brasaria_ANRError.getAnrErrorMsg());
			filedata.put("anrfile", filepath);
			filedata
					.put("noResponseDateTime", Brasaria_Statics.getTimeDate());
			String saveData = filedata.toString();
			String fileName = filepath + ".txt";

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				String path = Brasaria_CrashHandler.getInstance().getAnrPath();
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream output = new FileOutputStream(file);
				output.write(saveData.getBytes());
				output.close();
				Log.i("CrashHandler", "ANR local FilePath = " + fileName
						+ ", file len=" + file.length());
			}

		} catch (Exception e) {
			Log.e("CrashHandler", "saveLocalAnrfile e= " + e);
		}
	}
}
