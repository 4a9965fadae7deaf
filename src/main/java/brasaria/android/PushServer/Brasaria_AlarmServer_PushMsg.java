package brasaria.android.PushServer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import brasaria.tools.android.logs.Logs;

/**
 * Static helpers for the heartbeat: one shared receiver, one repeating alarm, and the call that
 * starts the push service.
 */
public class Brasaria_AlarmServer_PushMsg {
	
	public static String PULLMSG_ACTION_HEARTBEAT = "brasaria.pushmsg.heartbeat";  //用来接收消息的系统通知的Action
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. Brasaria_PushServer passes its own interval to startAlarm.
     */
    public static long PULLMSG_HEARTBEAT_INTERVAL = 30 * 60* 1000;  //系统通知的间隔时间设置 (30分钟)
    private static Brasaria_Alarm_BroadcastReceiver sendReceiver = null;   //系统广播接收器

    /**
     * 广播监听
     * @param context
     */
    public static void init_Broadcast(Context context){
        IntentFilter Pullmsg_Intent = new IntentFilter(PULLMSG_ACTION_HEARTBEAT);  //注册一个Action为PULLMSG_ACTION_HEARTBEAT的广播
        IntentFilter User_Present_Intent = new IntentFilter(Intent.ACTION_USER_PRESENT);  //注册用户解锁屏广播
        IntentFilter Boot_CompLeted_Intent = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);  //注册开机完成广播
        IntentFilter TimeTick_Intent = new IntentFilter(Intent.ACTION_TIME_TICK);  //注册时钟广播
        IntentFilter Connectivity_Intent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  //注册网络变化广播
        // The receiver is created once and reused, so all five filters below route to the same
        // instance.
        if(sendReceiver == null)
            sendReceiver = new Brasaria_Alarm_BroadcastReceiver();
        // Each call adds one more filter for the same receiver. onReceive tells the actions apart.
        context.registerReceiver(sendReceiver, Pullmsg_Intent);  
        context.registerReceiver(sendReceiver, User_Present_Intent);
        context.registerReceiver(sendReceiver, Boot_CompLeted_Intent);
        context.registerReceiver(sendReceiver, TimeTick_Intent);
        context.registerReceiver(sendReceiver, Connectivity_Intent);
    }
    
    /**
     * 启动系统时钟
     * @param context
     * @param times //时间间隔
     */
    public static void startAlarm(Context context, long times){
        Logs.i("info","startAlarm  startAlarm");
        Intent AlarmIntent = new Intent(PULLMSG_ACTION_HEARTBEAT);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same action gives the same PendingIntent as in CancelAlarm, so
        // either method reaches the alarm the other set.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Clearing the existing alarm first means a repeat call leaves a single schedule.
        mAlarmManager.cancel(mPendingIntent);
        // The first fire is one interval from now in wall-clock time. RTC_WAKEUP wakes the device,
        // and the inexact repeats may be batched by the system.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + times, times, mPendingIntent);
    }
    
    /**
     * 取消系统时钟
     * @param context
     */
    public static void CancelAlarm(Context context){
        Intent AlarmIntent = new Intent(PULLMSG_ACTION_HEARTBEAT);
        AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(mPendingIntent);
    }
    
    /** 
     * 守护服务入口，目前不做任何处理
     * @param context 
     */  
    public static void StartGuardServer(Context context){  
    }
    
    
    /** 
     * 启动PullMsg心跳处理进程
     * @param context 
     */  
    public static void StartPullServer(Context context){  
        Logs.i("info"," Brasaria_AlarmServer_PushMsg  onStartCommand");
        Intent i = new Intent();
        // Explicit start by class name. Starting a running service only delivers onStartCommand
        // again; it never creates a second instance.
        i.setClassName(context, Brasaria_PushServer.class.getName());
        context.startService(i);
    } 
}
