/*
 * Gives the rest of the SDK one statistics entry point, holding only the activity set by
 * initStatisticsLog, which destroyStatistics clears after stopping the heartbeat.
 */
package brasaria.android.statistics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * Facade whose methods each create a new Brasaria_Statistics_Mode and pass the call to it, so this
 * class keeps no statistics state of its own apart from the activity.
 */
public class Brasaria_Statistics_Entry {
    private static Brasaria_Statistics_Entry mBrasaria_Statistics_Entry = null;
    public Activity mActivity;

    private Brasaria_Statistics_Entry() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static Brasaria_Statistics_Entry getInstance() {
        if (mBrasaria_Statistics_Entry == null) {
            mBrasaria_Statistics_Entry = new Brasaria_Statistics_Entry();
        }
        return mBrasaria_Statistics_Entry;
    }

    /**
     * Synchronized on the singleton, so this and the other synchronized senders run one at a time;
     * the unsynchronized methods do not take that lock.
     */
    public synchronized void SendInitStatistics(String statisticsUrl) {
        new Brasaria_Statistics_Mode().SendInitStatistics(statisticsUrl);
    }

    public void cleanSpecialAttributes() {
        new Brasaria_Statistics_Mode().cleanSpecialAttributes();
    }

    /**
     * The heartbeat is stopped before the activity reference is dropped.
     */
    public void destroyStatistics() {
        new Brasaria_Statistics_Mode().stopHeartBeatLog();
        mActivity = null;
    }

    public void initStatisticsLog(Activity activity) {
        this.mActivity = activity;
        new Brasaria_Statistics_Mode().initStatisticsLog(activity);
    }

    public void saveGameInfoLog(String logID, String logKey, HashMap<String, Object> logValue) {
        new Brasaria_Statistics_Mode().saveGameInfoLog(logID, logKey, logValue);
    }

    /**
     * Unlike saveGameInfoLog, this passes a context and holds the singleton lock.
     */
    public synchronized void saveGameLog(String logID, String logKey, HashMap<String, Object> logValue, Context context) {
        new Brasaria_Statistics_Mode().saveGameLog(logID, logKey, logValue, context);
    }

    public synchronized void sendAccountLogin() {
        new Brasaria_Statistics_Mode().sendAccountLogin();
    }

    public synchronized void sendAccountLogonFail(String errorCode,
                                                  String errorMessage, String errorDetail) {
        new Brasaria_Statistics_Mode().sendAccountLogonFail(errorCode,
                errorMessage, errorDetail);
    }

    public synchronized void sendAccountLogout() {
        new Brasaria_Statistics_Mode().sendAccountLogout();
    }

    public synchronized void sendAccountRegister() {
        new Brasaria_Statistics_Mode().sendAccountRegister();
    }

    public synchronized void sendGameInfoLog(String logID,
                                             String logKey, HashMap<String, Object> logValue) {
        new Brasaria_Statistics_Mode().sendGameInfoLog(logID,
                logKey, logValue);
    }

    public void setSpecialAttributes(HashMap<String, String> specialAttr) {
        new Brasaria_Statistics_Mode().setSpecialAttributes(specialAttr);
    }


}
