/*
 * Downloads an APK through the system DownloadManager and opens the package installer when the
 * download finishes. It falls back to opening the URL with an ACTION_VIEW intent when storage
 * permission, the downloads provider or the download service is unavailable. downloadAPK enqueues
 * the request, registers a ContentObserver on the downloads provider and a receiver for
 * ACTION_DOWNLOAD_COMPLETE, and shows an UpdateDialog. The observer feeds progress from
 * getBytesAndStatus to the dialog's handler through updateView, and the receiver runs
 * checkDownloadStatus, which installs on success or tears everything down when space runs out. All
 * state lives in one shared instance, so each downloadAPK call overwrites the task id, file name
 * and context of the previous one.
 */
package brasaria.android.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class UpdateUtils {

	private static final String DOWNLOAD_MANAGER_PACKAGE_NAME = "com.android.providers.downloads";
	private DownloadChangeObserver downloadObserver;
	private Context mContext;
	private UpdateDialog mUpdateDialog;
	private Handler mHandler;
	/**
	 * Id returned by enqueue; the receiver and the observer fire for any download but query only
	 * this row.
	 */
	private long mTaskId;
	private DownloadManager downloadManager;
	/**
	 * File name under the public Downloads directory; downloadAPK may replace it with a
	 * timestamped name so that checkDownloadStatus rebuilds the same path.
	 */
	private String mFileName;
	private boolean mPermission;
	/**
	 * Root of the downloads provider; the observer is registered with descendants, so a change to
	 * any download reaches updateView.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://downloads/");
	private final static UpdateUtils mUpdateUtils = new UpdateUtils();
	
	private UpdateUtils(){
		
	}
	
	public static UpdateUtils getInstance(){
		return mUpdateUtils;
	}
	
	@SuppressLint({"NewApi", "SimpleDateFormat"})
	public void downloadAPK(Context context, String AppUrl,String filename){
		
		// The dialog is built for a specific context, so a different context forces a fresh dialog
		// below.
		if (mContext != context) {
			mUpdateDialog = null;
		}
		mContext = context;
		mFileName = filename;
		// getApplicationEnabledSetting throws for an unknown package, and because this runs before
		// the try block that exception reaches the caller.
		boolean resolveEnable = resolveEnable(context);
		Logs.i("info", "resolveEnable="+resolveEnable);
		// checkPermission reads mContext, so it must run after the assignment above.
		checkPermission();
		Uri uri = null;
		Intent intent = null;
		// Without write permission, or when resolveEnable rejects the device, the URL goes to
		// whatever app handles ACTION_VIEW and no observer or receiver is registered.
		if (!mPermission) {
			uri = Uri.parse(AppUrl);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
			return ;
		} else {
			if (!resolveEnable) {
				uri = Uri.parse(AppUrl);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
				return ;
			}
		}
		try {
			if (mUpdateDialog == null) {
				mUpdateDialog = new UpdateDialog(mContext, Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"));
				mUpdateDialog.setCancelable(false);
			}
			// The observer dispatches onChange on the dialog's handler, and updateView sends
			// progress messages to that same handler.
			mHandler = mUpdateDialog.handler;
			downloadObserver = new DownloadChangeObserver(mHandler);
			context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
			
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AppUrl));
			request.setAllowedOverRoaming(true);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// For a URL ending in .apk the extension is apk and MimeTypeMap supplies the type; an
			// unknown extension yields a null type.
			String extension = MimeTypeMap.getFileExtensionFromUrl(AppUrl);
			String type = mimeTypeMap.getMimeTypeFromExtension(extension);
			request.setMimeType(type);

			request.setVisibleInDownloadsUi(true);
			File parentFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File file = new File(parentFile, mFileName);
			// A file with the same name is removed first; if deletion fails, a 17-digit
			// yyyyMMddHHmmssSSS prefix is added, so app.apk becomes that 17-digit stamp followed
			// by app.apk, and mFileName is updated so the install step finds it.
			if (file.exists()) {
				boolean deleted = file.delete();
				Logs.i("info", "flag="+deleted);
				if (!deleted) {
					String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
					file =  new File(parentFile, timestamp+filename);
					mFileName = file.getName();
				}
			}
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName());
	        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			if (downloadManager == null) {
				Logs.i("info", "downloadManager is null");
				uri = Uri.parse(AppUrl);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
				return ;
			}else {
				mTaskId = downloadManager.enqueue(request);
				if (mTaskId == 0) {
					Logs.i("info", "mTaskId is 0");
					uri = Uri.parse(AppUrl);
					intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
				}
				// The receiver and the observer are unregistered only in checkDownloadStatus, on
				// success or on insufficient space.
				mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				mUpdateDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", "DownloadManager err"+e.getMessage());
			uri = Uri.parse(AppUrl);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        checkDownloadStatus();//检查下载状态
	    }
	};
	
	@SuppressLint("NewApi")
	private void checkDownloadStatus() {
	    //mTaskId是DownloadManager.enqueue(request)返回值
		DownloadManager.Query query = new DownloadManager.Query();
		// Reads the single row for mTaskId; if the cursor is empty nothing happens and the cursor
		// is still closed.
		query.setFilterById(mTaskId);
		Cursor c = downloadManager.query(query);
		if(c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			Logs.i("info", "status="+status);
			switch(status) {
			// Paused, pending and running need no action here; progress is reported by the
			// observer instead.
			case DownloadManager.STATUS_PAUSED:
				break;
			case DownloadManager.STATUS_PENDING:
				break;
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				try {
					// The path is rebuilt from mFileName, matching the destination chosen in
					// downloadAPK.
					String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + mFileName;
					// 下载完成
					installAPK(new File(path));
					// Listeners are detached only after the install intent has been started.
					mContext.unregisterReceiver(receiver);
					mContext.getContentResolver().unregisterContentObserver(downloadObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    break;
			case DownloadManager.STATUS_FAILED:
				// Only ERROR_INSUFFICIENT_SPACE is acted on; other reasons leave the task, the
				// listeners and the dialog in place.
				int errstatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
				Logs.i("info", "errstatus="+errstatus);
				switch (errstatus) {
				case DownloadManager.ERROR_INSUFFICIENT_SPACE:
					if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
						mUpdateDialog.dismiss();
					}
					Brasaria_Toast.makeText_ex("存储空间不足", 1);
					downloadManager.remove(mTaskId);
					mContext.unregisterReceiver(receiver);
					mContext.getContentResolver().unregisterContentObserver(downloadObserver);
					// Clearing mContext and mUpdateDialog makes the next downloadAPK call build a
					// new dialog.
					mContext = null;
					mUpdateDialog = null;
					break;
				default:
					break;
				}
				break;
			}
		}
		c.close();
	}

	protected void installAPK(File file) {
		try {
			// install apk
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.parse("file://" + file.toString());
				intent.setDataAndType(data, "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	private boolean resolveEnable(Context context) {
		boolean enable = true;
			int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE_NAME);
			Logs.i("info", "Build.version.SDK_INT is "+Build.VERSION.SDK_INT);
			Logs.i("info", "Build.VERSION_CODES.GINGERBREAD is "+Build.VERSION_CODES.GINGERBREAD);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED 
							|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
							|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
						enable = false;
					}
				}else {
					if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED 
							|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
						enable = false;
					}
				}
			}else {
				enable = false;
			}
		return enable;
	}
	
	private void checkPermission(){
        PackageManager pm = mContext.getPackageManager();
        // The WRITE_EXTERNAL_STORAGE grant is checked for this app's package name, and the result
        // is kept in mPermission for downloadAPK.
        mPermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", mContext.getPackageName()));
	}

	@SuppressLint("NewApi")
	private int[] getBytesAndStatus(long downloadId) {
	        // Layout is {bytes so far, total bytes, status}; the defaults -1, -1 and 0 come back
	        // when the row is missing or the query throws.
	        int[] bytesAndStatus = new int[] { -1, -1, 0 };
	        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
	        Cursor c = null;
	        try {
	            c = downloadManager.query(query);
	            if (c != null && c.moveToFirst()) {
	                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
	                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        } finally {
	            if (c != null) {
	                c.close();
	            }
	        }
	        return bytesAndStatus;
	    }
	
	/**
	 * Because ContentObserver dispatches onChange on the given handler, progress queries and
	 * messages run on the dialog handler's thread.
	 */
	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
		    updateView();
		}
	}
	
	private void updateView() {
	        int [] bytesAndStatus = getBytesAndStatus(mTaskId);
	        if (mHandler != null && bytesAndStatus != null) {
	        	try {
					// Message what is 291, with arg1 the bytes so far, arg2 the total bytes and
					// obj the status boxed as an Integer; send failures are only printed.
					mHandler.sendMessage(mHandler.obtainMessage(291, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

}
