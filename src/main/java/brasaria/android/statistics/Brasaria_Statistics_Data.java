/*
 * Holds the statistics upload settings received from the server in static fields, and turns
 * locally stored log rows into JSON request packets. saveServerLogInfo parses the server reply
 * into page size, period, type, url, version, the accepted log ids and per-log periodicity
 * entries. DetermineLegalLog and DetermineSpecialLogs then check ids against those lists.
 * getStatisticsLogsInfo loads stored rows into mDataInfo and sets mSendingLogNumber;
 * createStatisticsRequestPacket is then called once per page, and each call uses up to one page of
 * that count. Each packet also carries device, account and role data and a base64 signKey.
 */
package brasaria.android.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.logs.Logs;

/**
 * Server settings are static and shared by every instance, while the log rows, send counter,
 * account and role belong to one instance. A packet must therefore be built on the same instance
 * that loaded the rows.
 */
public class Brasaria_Statistics_Data {
    /**
     * Account fields copied into the packet's account object; each starts empty, so a missing user
     * still serializes as empty strings.
     */
    class LogAccountInfo {
        String accountName;
        String ucenter;
        String uid;

        LogAccountInfo() {
            this.accountName = "";
            this.ucenter = "";
            this.uid = "";
        }
    }

    /**
     * One logConfigs entry from the server reply; periodicity is kept as text and parsed to an int
     * by DetermineSpecialLogs.
     */
    class LogConfigsInfo {
        String logId;
        String logKey;
        String periodicity;

        LogConfigsInfo() {
            this.logId = "";
            this.logKey = "";
            this.periodicity = "";
        }
    }

    /**
     * One stored log row, sent in the logs array under the keys id, key and val.
     */
    class LogDataInfo {
        String logId;
        String logKey;
        String logVal;

        LogDataInfo() {
            this.logId = "";
            this.logKey = "";
            this.logVal = "";
        }
    }

    /**
     * Role fields copied into the packet's role object; they stay empty until setRoleInfo runs.
     */
    class LogRoleInfo {
        String logicDeployNodeCode;
        String roleId;
        String roleName;

        LogRoleInfo() {
            this.logicDeployNodeCode = "";
            this.roleId = "";
            this.roleName = "";
        }
    }

    /**
     * Built-in accepted log ids, which initValidLogsInfo copies into validLogsInfo.
     */
    private static final String[] DefaultValidLogID;
    /**
     * Per-log periodicity entries from the last saved server reply; null until a reply carrying
     * logConfigs is saved.
     */
    private static Brasaria_Statistics_Data.LogConfigsInfo[] logConfigsInfo = null;
    private static int mPageSize = 20;
    private static int mPeriod = 300;
    private static String mSpecialAttr = "";
    private static String mStatisticsUrl = null;
    private static int mType = 0;
    private static String mVersion = "1.0";
    /**
     * Accepted log ids: null accepts none, and an empty array accepts every id (see
     * DetermineLegalLog).
     */
    private static String[] validLogsInfo = null;
    private Brasaria_Statistics_Data.LogAccountInfo mAccountInfo = new Brasaria_Statistics_Data.LogAccountInfo();
    private Brasaria_Statistics_Data.LogRoleInfo mRoleInfo = new Brasaria_Statistics_Data.LogRoleInfo();
    /**
     * Rows of mDataInfo not yet placed in a packet; set by getStatisticsLogsInfo and lowered by
     * getLogsInfo.
     */
    private int mSendingLogNumber;
    private Brasaria_Statistics_Data.LogDataInfo[] mDataInfo = null;

    static {
        String[] defaultIds = new String[34];
        defaultIds[0] = "0";
        defaultIds[1] = "1";
        defaultIds[2] = "2";
        defaultIds[3] = "3";
        defaultIds[4] = "4";
        defaultIds[5] = "5";
        defaultIds[6] = "6";
        defaultIds[7] = "7";
        defaultIds[8] = "8";
        defaultIds[9] = "9";
        defaultIds[10] = "91";
        defaultIds[11] = "92";
        defaultIds[12] = "10";
        defaultIds[13] = "11";
        defaultIds[14] = "12";
        defaultIds[15] = "13";
        defaultIds[16] = "14";
        defaultIds[17] = "15";
        defaultIds[18] = "16";
        defaultIds[19] = "110";
        defaultIds[20] = "114";
        defaultIds[21] = "115";
        defaultIds[22] = "116";
        defaultIds[23] = "11001";
        defaultIds[24] = "11002";
        defaultIds[25] = "11003";
        defaultIds[26] = "11004";
        defaultIds[27] = "1001";
        defaultIds[28] = "1002";
        defaultIds[29] = "1003";
        defaultIds[30] = "2001";
        defaultIds[31] = "70001";
        defaultIds[32] = "70002";
        defaultIds[33] = "21000";
        DefaultValidLogID = defaultIds;
    }

    public static Integer getPageSize() {
        return Integer.valueOf(mPageSize);
    }

    public static String getSpecialAttr() {
        return mSpecialAttr;
    }

    public static String getStatisticsUrl() {
        return mStatisticsUrl;
    }

    public static int getLogPeriod() {
        return mPeriod;
    }

    public static int getLogType() {
        return mType;
    }

    public static String getServerVersion() {
        return mVersion;
    }

    public static void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public static void setSpecialAttr(String specialAttr) {
        mSpecialAttr = specialAttr;
    }

    public static void cleanSpecialAttr() {
        mSpecialAttr = "";
    }

    /**
     * An empty url is ignored, so the last non-empty url is kept.
     */
    public static void setStatisticsUrl(String statisticsUrl) {
        if (statisticsUrl.length() > 0) {
            mStatisticsUrl = statisticsUrl;
        }
    }

    public static void setLogPeriod(int logPeriod) {
        mPeriod = logPeriod;
    }

    public static void setLogType(int logType) {
        mType = logType;
    }

    public static void setServerVersion(String serverVersion) {
        mVersion = serverVersion;
    }

    /**
     * Writes two lowercase hex digits per byte, so a 16-byte MD5 digest gives 32 characters.
     */
    private String toHex(byte[] bytes) {
        StringBuffer hexBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String str = String.format("%02x", bytes[i]);
            hexBuffer.append(str);
        }
        return hexBuffer.toString();
    }

    Brasaria_Statistics_Data() {
    }

    /**
     * A null list rejects every id, and an empty list accepts every id. Otherwise the id must
     * equal one entry exactly as a string; with the default list, "91" passes and "17" does not.
     */
    public boolean DetermineLegalLog(String logId) {
        boolean bFlag = false;
        if (validLogsInfo == null) {
            bFlag = false;
        } else if (validLogsInfo.length == 0) {
            bFlag = true;
        } else {
            int j = validLogsInfo.length;
            for (int i = 0; i < j; i++) {
                if (logId.equals(validLogsInfo[i])) {
                    bFlag = true;
                    break;
                }
            }
        }
        return bFlag;
    }

    /**
     * Returns the periodicity of the first config whose logId matches, or 2 when configs are
     * absent or none match. A non-numeric periodicity throws NumberFormatException.
     */
    public int DetermineSpecialLogs(String logId) {
        int i = 2;
        if (logConfigsInfo == null) {
            return i;
        }
        int j = logConfigsInfo.length;
        for (int k = 0; k < j; k++) {
            if (logId.equals(logConfigsInfo[k].logId)) {
                i = Integer.valueOf(logConfigsInfo[k].periodicity).intValue();
                break;
            }
        }
        return i;
    }

    /**
     * Builds the statistics request packet as a JSON string.
     */
    public String createStatisticsRequestPacket(int page, Context context) {

        // Account and role are read again from the shared model on every call, so each packet
        // reflects the current user and role.
        this.setAccountInfo();// Set account information
        this.setRoleInfo();// Set role information
        JSONObject packet = new JSONObject();
        try {
            JSONObject accountObject = new JSONObject();
            JSONObject roleObject = new JSONObject();

            packet.put("device", getDeviceObject());

            accountObject.put("accountName", this.mAccountInfo.accountName);
            JSONObject ucenterObject = new JSONObject();
            ucenterObject.put("url", this.mAccountInfo.ucenter);
            accountObject.put("ucenter", ucenterObject);
            accountObject.put("uid", this.mAccountInfo.uid);
            packet.put("account", accountObject);

            roleObject.put("logicDeployNodeCode", this.mRoleInfo.logicDeployNodeCode);
            roleObject.put("roleId", this.mRoleInfo.roleId);
            roleObject.put("roleName", this.mRoleInfo.roleName);
            packet.put("role", roleObject);

            packet.put("specAttr", getSpecialAttr());
            // Uses up to one page of mSendingLogNumber, so getStatisticsLogsInfo must have run on
            // this instance first.
            packet.put("logs", getLogsInfo(page));
            packet.put("pagesize", getPageSize());
            packet.put("period", String.valueOf(getLogPeriod()));
            packet.put("time", Brasaria_Statics.getTimeDate());
            packet.put("type", String.valueOf(getLogType()));
            packet.put("version", getServerVersion());

            // Without a context, the key comes from the native call using the model's activity;
            // with one, it is the MD5 hex of the app's first signing certificate. Either value is
            // base64 encoded.
            if (context == null) {
                String key = brasaria_android_SdkJni.GetKeystore(Brasaria_Entry_Model.mActivity);
                packet.put("signKey", Brasaria_Statics.base64encode(key));
            } else {
                packet.put("signKey", Brasaria_Statics.base64encode(getSign(context)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("info", "JSONException e = " + e);
        }

        return packet.toString();
    }

    /**
     * Loads the stored rows for status into mDataInfo and returns their first column, or null when
     * nothing is stored. For ids 1 and 114, the passed key and value become entry 0 ahead of the
     * stored rows. For id 0, the last stored row moves to entry 0. For example, 3 stored rows and
     * id 1 give 4 entries: the new one, then rows 0, 1 and 2.
     */
    public String[] getStatisticsLogsInfo(int logId, String logKey, String logVal, String status, Context context) {
        int i = 0;
        String[][] storedRows = null;
        String[] rowKeys = null;

        // Without a context, the model's activity is used for the database query.
        if (context != null) {
            storedRows = Brasaria_StatisticsDb_Option.queryStatisticsInfo(context, status);
        } else {
            storedRows = Brasaria_StatisticsDb_Option.queryStatisticsInfo(
                    Brasaria_Entry_Model.mActivity, status);
        }
        Logs.i("info", "getStatisticsLogsInfo logId = " + logId);
        // With no stored rows and no new entry to add, this returns null and leaves mDataInfo and
        // mSendingLogNumber as they were.
        if (storedRows == null && logId != 1 && logId != 114) {
            return rowKeys;
        } else {

            if (null != storedRows) {
                i = storedRows.length;

                if (i > 0) {

                    // rowKeys stays null when the query returns an empty array.
                    rowKeys = new String[i];

                    for (int k = 0; k < i; k++) {
                        rowKeys[k] = storedRows[k][0];
                    }

                }
            }

            // logs 1 and 114 carry an extra entry built from the passed values
            if (logId == 1 || logId == 114) {
                i += 1;
            }

            // Replaces mDataInfo, discarding any rows loaded by an earlier call.
            this.mDataInfo = new Brasaria_Statistics_Data.LogDataInfo[i];

            // Other ids copy the stored rows in order, taking columns 1 to 3 as id, key and value.
            if (logId != 0 && logId != 1 && logId != 114) {

                for (int m = 0; m < i; m++) {
                    this.mDataInfo[m] = new Brasaria_Statistics_Data.LogDataInfo();
                    this.mDataInfo[m].logId = storedRows[m][1];
                    this.mDataInfo[m].logKey = storedRows[m][2];
                    this.mDataInfo[m].logVal = storedRows[m][3];
                }

            } else {

                // Entry 0 holds the new or most recent log; the loop below fills entries 1 onward
                // from stored rows 0 to i-2.
                int n = 0;
                this.mDataInfo[n] = new Brasaria_Statistics_Data.LogDataInfo();
                if (logId == 0) {
                    this.mDataInfo[n].logId = storedRows[(i - 1)][1];
                    this.mDataInfo[n].logKey = storedRows[(i - 1)][2];
                    this.mDataInfo[n].logVal = storedRows[(i - 1)][3];
                } else if ((logId == 1) || (logId == 114)) {
                    this.mDataInfo[n].logId = (logId + "");
                    this.mDataInfo[n].logKey = logKey;
                    this.mDataInfo[n].logVal = logVal;
                }

                n++;
                for (int j = 0; j < i - 1; j++) {
                    this.mDataInfo[n] = new Brasaria_Statistics_Data.LogDataInfo();
                    this.mDataInfo[n].logId = storedRows[j][1];
                    this.mDataInfo[n].logKey = storedRows[j][2];
                    this.mDataInfo[n].logVal = storedRows[j][3];
                    n++;
                }
            }
            // Every entry starts unsent; getLogsInfo lowers this count page by page.
            this.mSendingLogNumber = i;

        }
        return rowKeys;
    }

    /**
     * Returns the given page of mDataInfo, taking at most pageSize rows, and reduces
     * mSendingLogNumber by the rows taken. With 45 rows and page size 20, pages 0, 1 and 2 hold
     * rows 0-19, 20-39 and 40-44. page must rise by one per call, or the start offset and the
     * remaining count disagree.
     */
    private JSONArray getLogsInfo(int page) {
        JSONArray logsArray = new JSONArray();
        // When nothing is loaded, this returns an empty logs array and leaves the counter
        // unchanged.
        if ((this.mDataInfo == null) || (this.mDataInfo.length <= 0)) {
            return logsArray;
        }

        int i = this.mSendingLogNumber;
        int j = getPageSize();
        if (i < j) {
            this.mSendingLogNumber = 0;
        } else {
            this.mSendingLogNumber = (i - j);
            i = j;
        }

        for (int k = page * j; k < page * j + i; k++) {
            JSONObject dataJson = createSubUpdateData(
                    this.mDataInfo[k].logId, this.mDataInfo[k].logKey,
                    this.mDataInfo[k].logVal);
            logsArray.put(dataJson);
        }
        return logsArray;
    }

    /**
     * Maps null and empty input to an empty string, so the account and role fields never hold
     * null.
     */
    private String getPublicValue(String value) {
        String retValue = "";
        if (TextUtils.isEmpty(value)) {
            retValue = "";
        } else {
            retValue = value;
        }
        return retValue;
    }

    /**
     * Takes only the first certificate returned with GET_SIGNATURES and hashes its bytes with MD5.
     * Any exception makes it return an empty string, which the caller still base64 encodes as the
     * signKey.
     */
    private String getSign(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sign.toByteArray());
            return toHex(md.digest());
        } catch (Exception e) {
            // signature unavailable, fall back to an empty value
        }
        return "";
    }

    public int getSendingLogNumber() {
        return mSendingLogNumber;
    }

    /**
     * Replaces validLogsInfo with a fresh copy of the defaults, so any later change to
     * validLogsInfo leaves DefaultValidLogID untouched.
     */
    public void initValidLogsInfo() {

        int localLength = DefaultValidLogID.length;
        validLogsInfo = new String[localLength];
        for (int i = 0; i < localLength; i++) {
            validLogsInfo[i] = DefaultValidLogID[i];
        }

    }

    /**
     * Parses the server reply. pagesize, period, type, url and version are required; a missing one
     * or a bad number makes this return false. Settings applied before the failing field stay
     * changed. validLogs and logConfigs are optional, and the previous lists remain when they are
     * absent.
     */
    public boolean saveServerLogInfo(String resInfo) {
        JSONObject jObject;

        try {
            jObject = new JSONObject(resInfo);

            // page size
            setPageSize(jObject.getInt("pagesize"));
            setLogPeriod(Integer.valueOf(jObject.getString("period"))
                    .intValue());
            setLogType(Integer.valueOf(jObject.getString("type")).intValue());
            setStatisticsUrl(jObject.getString("url"));
            // version
            setServerVersion(jObject.getString("version"));
            // valid log ids
            JSONArray jValidLogs = jObject.optJSONArray("validLogs");

            if (jValidLogs != null) {
                int validLogLen = jValidLogs.length();
                // An empty validLogs array makes every id valid.
                validLogsInfo = new String[validLogLen];
                for (int i = 0; i < validLogLen; i++) {
                    validLogsInfo[i] = jValidLogs.getString(i);
                }
            }
            JSONArray jLogConfigs = jObject.optJSONArray("logConfigs");

            if (jLogConfigs != null) {
                int logConfigsLen = jLogConfigs.length();
                logConfigsInfo = new LogConfigsInfo[logConfigsLen];
                for (int i = 0; i < logConfigsLen; i++) {
                    JSONObject jLogConfigsObject = jLogConfigs
                            .optJSONObject(i);
                    logConfigsInfo[i] = new LogConfigsInfo();
                    logConfigsInfo[i].logId = jLogConfigsObject
                            .getString("logId");
                    logConfigsInfo[i].logKey = jLogConfigsObject
                            .getString("logKey");
                    logConfigsInfo[i].periodicity = jLogConfigsObject
                            .getString("periodicity");
                }
            }
            return true;
        } catch (Exception e) {
            Logs.e("info", "Exception e = " + e);
            return false;
        }
    }

    /**
     * User name and id come from userInfo, while the ucenter url comes from netInitData. Without a
     * user, all three fields are reset to empty.
     */
    public void setAccountInfo() {
        if (null != Brasaria_Entry_Model.getInstance().userInfo) {
            this.mAccountInfo.accountName = (this.getPublicValue(Brasaria_Entry_Model.getInstance().userInfo.getUserName()));
            this.mAccountInfo.ucenter = (this.getPublicValue(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + ""));
            this.mAccountInfo.uid = (this.getPublicValue(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
        } else {
            this.mAccountInfo.accountName = ("");
            this.mAccountInfo.ucenter = ("");
            this.mAccountInfo.uid = ("");
        }
    }

    /**
     * Without game info, all three role fields are reset to empty.
     */
    public void setRoleInfo() {
        if (null != Brasaria_Entry_Model.getInstance().mGameInfo) {
            this.mRoleInfo.logicDeployNodeCode = (this.getPublicValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
            this.mRoleInfo.roleId = (this.getPublicValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
            this.mRoleInfo.roleName = (this.getPublicValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
        } else {
            this.mRoleInfo.logicDeployNodeCode = ("");
            this.mRoleInfo.roleId = ("");
            this.mRoleInfo.roleName = ("");
        }
    }

    /**
     * Builds one element of the logs array.
     */
    private JSONObject createSubUpdateData(String logId, String logKey, String logVal) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("id", logId);
            dataJson.put("key", logKey);
            dataJson.put("val", logVal);
        } catch (JSONException e) {
            e.printStackTrace();
            Logs.e("info", "JSONException e = " + e);
        }
        return dataJson;
    }

    /**
     * Builds the device information object.
     */
    private JSONObject getDeviceObject() {
        // deviceUniqueId, idfa and openuuid are always empty. imei and mac come from the shared
        // phone-info map, and lauchServer carries the current statistics url.
        JSONObject locoJSONObject = new JSONObject();
        try {

            JSONObject jsdkInfo = new JSONObject();

            // device
            locoJSONObject.put("deviceUniqueId", "");
            locoJSONObject.put("idfa", "");
            locoJSONObject.put("imei", Brasaria_Statics.mMapPhoneInfo.get("p_info_imei"));

            JSONObject jlauchserver = new JSONObject();
            jlauchserver.put("url", mStatisticsUrl);
            locoJSONObject.put("lauchServer", jlauchserver);

            locoJSONObject.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            locoJSONObject.put("openuuid", "");

            // sdkinfo
            jsdkInfo.put("platform", Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
            jsdkInfo.put("locale", Brasaria_Entry_Model.getInstance().localInitData.localeId);

            locoJSONObject.put("sdkInfo", jsdkInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            Logs.e("info", "JSONException e = " + e);
        }

        return locoJSONObject;
    }
}
