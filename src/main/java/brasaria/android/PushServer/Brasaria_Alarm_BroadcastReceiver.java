package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.push.Brasaria_Push_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * One receiver for the broadcasts registered in init_Broadcast plus the notice-click action. Any
 * other action falls through to starting the push service.
 */
public class Brasaria_Alarm_BroadcastReceiver extends BroadcastReceiver{
	
	private static int index = 0;
	private final String TAG = "BroadcastReceiver = >";
	private static Context mContext ;
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
	    String Action = intent.getAction();
	    // The latest context is kept statically because the handler runs after onReceive returns
	    // and needs it to start activities.
	    mContext = context;
	        // System events (network change, unlock, boot, minute tick) only make sure the push
	        // service is running.
	        if(Action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || Action.equals(Intent.ACTION_USER_PRESENT)
	                || Action.equals(Intent.ACTION_BOOT_COMPLETED) || Action.equals(Intent.ACTION_TIME_TICK)){
	        	Logs.i("info",TAG+ "PULLMSG_ACTION_HEARTBEAT++++++++++++++++++++++++++++" +Action);
	        	Brasaria_AlarmServer_PushMsg.StartPullServer(context);  //PULLMSG_ACTION_HEARTBEAT Action 检测PushServer是否打开,没有的话就打开
			    Brasaria_AlarmServer_PushMsg.StartGuardServer(context);
	        }else if(Action.equals(Brasaria_AlarmServer_PushMsg.PULLMSG_ACTION_HEARTBEAT)) {
	        	Logs.isShowLog = Brasaria_PushServer_Statics.Push_isShowLog;
	        	Logs.i("info",TAG+"PULLMSG_ACTION_HEARTBEAT+" +(index++)+" 包名 = "+context.getPackageName());
	        	Brasaria_PushServer_Notice mNotice = new Brasaria_PushServer_Notice(context);
	        	mNotice.start();
	        }else if(Action.equals(Brasaria_PushServer_Notice.Notice_Broadcast+mContext.getPackageName())){
	        	Logs.i("info",TAG+"brasaria.pushserver.notice. 点击了  "+Action);
	        	Bundle mBundle = intent.getBundleExtra(Brasaria_PushServer_Notice.Intent_Bundle_key);
	        	// what = 1 is the only message the handler acts on. The click bundle travels as
	        	// its data.
	        	Message msg = new Message();
	        	msg.what = 1;
	        	msg.setData(mBundle);
				handler.sendMessage(msg);
	        	
	        }else{
	        	Logs.i("info",TAG+ "PULLMSG_ACTION_HEARTBEAT++++++++++++++++++++++++++++" +Action);
	        	Brasaria_AlarmServer_PushMsg.StartPullServer(context);  //PULLMSG_ACTION_HEARTBEAT Action 检测PushServer是否打开,没有的话就打开
			    Brasaria_AlarmServer_PushMsg.StartGuardServer(context);
	        }
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(android.os.Message msg) {
			
			if(msg.what == 1){
            	
            	Bundle mBundle = msg.getData();
            	// A missing command defaults to "1", which falls through to opening the app.
            	String command = mBundle.getString(Brasaria_PushServer_Notice.Intent_Command_key,"1");
            	String commandContent = mBundle.getString(Brasaria_PushServer_Notice.Intent_CommandContent_key,"1");
            	
            	// "2" opens commandContent as a URL with ACTION_VIEW. "3" starts whatever the URI
            	// resolves to, with no action set. Any other value opens the app.
            	if(command.equals("2")){
            		Logs.i("info",TAG+"浏览器 ");
                	
                	Intent intent_url = new Intent();
        			intent_url.setAction(Intent.ACTION_VIEW);
        			Uri content_url = Uri.parse(commandContent);
        			intent_url.setData(content_url);
        			// NEW_TASK is needed because mContext is a receiver context, not an Activity.
        			intent_url.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);
        			mContext.startActivity(intent_url);
            	}else if(command.equals("3")){
            		Intent intent = new Intent();
    				intent.setData(Uri.parse(commandContent));
    				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);
    				mContext.startActivity(intent);
            	}else{
            		PackageManager packageManager = mContext.getPackageManager();
            		Logs.i("info",TAG+" handleMessage  mContext.getPackageName() ++++++++++++++++++++++++++++" +mContext.getPackageName());
            		// Prefer the activity class last recorded in Brasaria_Entry_Model. If starting
            		// it throws, the class name from manifest meta-data is used instead.
            		if(Brasaria_Entry_Model.mActivity != null){
            			String activityName = Brasaria_Entry_Model.mActivity.getClass().getName();
            			try {
            				Intent intent_start= new Intent(Intent.ACTION_MAIN);
            				intent_start.addCategory(Intent.CATEGORY_LAUNCHER);
            				intent_start.setComponent(new ComponentName(mContext.getPackageName(),activityName));
            				intent_start.setAction(Intent.ACTION_MAIN);
            				intent_start.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);
            				mContext.startActivity(intent_start);
						} catch (Exception e) {
							Logs.i("info",TAG+" handleMessage  Exception =" +e);
							activityName = getCurrentActivityName(mContext);
							
							Intent intent_start= new Intent(Intent.ACTION_MAIN);
            				intent_start.addCategory(Intent.CATEGORY_LAUNCHER);
            				intent_start.setComponent(new ComponentName(mContext.getPackageName(),activityName));
            				
            				intent_start.setAction(Intent.ACTION_MAIN);
            				intent_start.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);
            				mContext.startActivity(intent_start);
						}
						
            		}else{
            			// With no recorded activity, the package's launcher intent is used.
            			Intent intent_start = packageManager.getLaunchIntentForPackage(mContext.getPackageName());
            			intent_start.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);
        				mContext.startActivity(intent_start);
            		}
                	
            	}
            	
            	// Every click is logged the same way, whatever the command. Push id and message
            	// come from the bundle and default to "0".
            	Brasaria_Push_Statics.SendPushLog(mContext, Brasaria_Push_Statics.PushLogType_click, Brasaria_Push_Statics.PushChannelID_Brasaria, mBundle.getString(Brasaria_PushServer_Notice.Intent_pushId_key,"0"), "0","2",mBundle.getString(Brasaria_PushServer_Notice.Intent_pushMsg_key,"0"),"0");
            }
			super.handleMessage(msg);
		}
	};
	
	// 从应用的meta-data中读取启动Activity类名
	private String getCurrentActivityName(Context context){
		   // Stays empty when the lookup throws, and is null when meta-data exists but lacks the
		   // key.
		   String currentActivityName = "";
		   try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			if(info != null){
				currentActivityName = info.metaData.getString("brasaria_class_name");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		   Logs.i("info",TAG+" handleMessage  getCurrentActivityName =" +currentActivityName);
		   return currentActivityName;
	}
 


}
