/*
 * Holds one account's profile and login state, fills it from JSON login responses, and stores it
 * in the local SQLite table "UserInfo" through Brasaria_SQLiteOpenHelper. The two parse methods
 * write straight into the current instance. When a response lacks returnJson or a password, they
 * reload the stored row by user id via getUserInfo_id, using Brasaria_Entry_Model.mActivity as the
 * Context. build and compactValue convert between a cursor row and an instance, decrypting and
 * encrypting the password with DK_CreateSecret and Brasaria_Statics.Brasaria_kkey. Each static
 * database method opens its own helper and database and closes them before returning.
 */
package brasaria.android.info;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_SQLiteOpenHelper;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Instances are mutable holders with no locking, and the parse methods overwrite fields in place.
 * Only the fields that compactValue writes survive a save and reload; the bind-phone, limit,
 * identity and UserIsBrasariaUser values stay in memory only.
 */
public class Brasaria_UserInfo {

    public static final String TABLE_NAME = "UserInfo";

    public static final String DEFAULT_SORT_ORDER = "sort asc";

    /**
     * Values for the userloginflag column; cleanUserInfo resets the flag to USER_LOGIN_MANUAL.
     */
    public static final int USER_LOGIN_AUTOM = 0;
    public static final int USER_LOGIN_MANUAL = 1;
    /**
     * Values for the usertype column; getUserInfoList filters on USER_TYPE_Member (0) when its
     * logintype argument is true.
     */
    public static final int USER_TYPE_Member = 0;
    public static final int USER_TYPE_Tourist = 1;
    public static final int USER_TYPE_OtherUser = 2;
    /**
     * getUserInfoList compares the userloginflag column against USER_Flag_ISBrasariaUser (0) when
     * its loginflag argument is true.
     */
    public static final int USER_Flag_ISBrasariaUser = 0;
    public static final int USER_Flag_ISBrasariaUser_No = 1;

    public static final String ImplicitLogin_RandomDeviceId = "RandomDeviceId";

    /**
     * Column-name constants for the table; inheriting BaseColumns also brings in _ID and _COUNT,
     * and the private constructor keeps it from being instantiated.
     */
    public class Columns implements BaseColumns {
        private Columns() {
        }

        public static final String USERLOGINTYPE = "userlogintype";
        public static final String USERID = "userid";
        public static final String USERPALMID = "palmid";
        public static final String USERPWD = "userpwd";
        public static final String USERTOKEN = "usertoken";
        public static final String USERAUTOLOGIN = "userautologin";

        public static final String USERID_OTHER = "user_other";
        public static final String USERTOKEN_OTHER = "usertoken_other";

        public static final String USERNAME = "username";
        public static final String USERNICK = "usernick";
        public static final String USEREMAIL = "useremail";
        public static final String USERPHONE = "userphone";
        public static final String USERHEADURL = "userheadurl";
        public static final String USERETYPE = "usertype";
        public static final String USERLOGINFLAG = "userloginflag";
        public static final String UPDATETIME = "updatetime";
        public static final String USERRANDMDEVICEID = "userrandomDeviceId";
        public static final String USERRETURNJSON = "returnjson";
        public static final String ORIGINALUSERTYPE = "originalusertype";
        public static final String CURRENTUSERTYPE = "currentusertype";
    }

    private String UserAutoLogin;
    private String UserEmail;
    private String UserHeadUrl;
    private String UserID;
    private String UserName;
    private String UserNick;
    private String UserPwd;
    private String UserToken;
    private int UserType;
    private String UserLoginType;
    private int UserLoginFlag;
    private String UserPhone;
    private String UserID_Other;
    private String UserToken_Other;
    private String UserPalmId;
    private int BindPhoneisNeed;
    private String UserLoginTime;
    private int isLimit;
    private String limitDesc;
    /**
     * Holds the returnJson payload; compactValue stores it as text and build parses it back
     * through the String overload of setUserReturnJson.
     */
    private JSONObject UserReturnJson;
    private String UserRandomDeviceId;

    private String originalUserType;
    /**
     * Starts as "" and its setter maps null to "", so getCurrentUserType does not return null.
     */
    private String currentUserType = "";

    /**
     * The default 0 equals USER_Flag_ISBrasariaUser.
     */
    private int UserIsBrasariaUser = 0;

    private String UserIdentity;
    private String UserIdentity_IdNum;
    private String UserIdentity_RealName;

    public void setUserloginType(String loginType) {
        UserLoginType = loginType;
    }

    public String getUserLoginType() {
        return UserLoginType;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }

    public String getUserPwd() {
        return UserPwd;
    }

    public void setUserPwd(String pwd) {
        this.UserPwd = pwd;
    }

    public String getUserToken() {
        return UserToken;
    }

    public void setUserToken(String userToken) {
        this.UserToken = userToken;
    }

    public String getUserAutoLogin() {
        return UserAutoLogin;
    }

    public void setUserAutoLogin(String userAutoLogin) {
        this.UserAutoLogin = userAutoLogin;
    }

    public String getUserID_Other() {
        return UserID_Other;
    }

    public void setUserID_Other(String userID_Other) {
        this.UserID_Other = userID_Other;
    }

    public String getUserToken_Other() {
        return UserToken_Other;
    }

    public void setUserToken_Other(String userToken_Other) {
        this.UserToken_Other = userToken_Other;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getUserNick() {
        return UserNick;
    }

    public void setUserNick(String userNick) {
        this.UserNick = userNick;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        this.UserEmail = userEmail;
    }

    public String getUserPhone() {
        return UserPhone;
    }

    public void setUserPhone(String userPhone) {
        this.UserPhone = userPhone;
    }

    public String getUserHeadUrl() {
        return UserHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.UserHeadUrl = userHeadUrl;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        this.UserType = userType;
    }

    public int getUserLoginFlag() {
        return UserLoginFlag;
    }

    public void setUserLoginFlag(int userLoginFlag) {
        this.UserLoginFlag = userLoginFlag;
    }

    public JSONObject getUserReturnJson() {
        return UserReturnJson;
    }

    public void setUserReturnJson(JSONObject json) {
        this.UserReturnJson = json;
    }

    /**
     * If Brasaria_Statics.IsNull accepts the text, an empty object is stored; otherwise the text
     * is parsed. On malformed JSON the exception is printed and the previous value is kept,
     * because the assignment never runs.
     */
    public void setUserReturnJson(String json)
    {
        try {
            if (Brasaria_Statics.IsNull(json)) {
                UserReturnJson = new JSONObject();
            }
            else {
                UserReturnJson = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUserPalmId() {
        return UserPalmId;
    }

    public void setUserPalmId(String palmid) {
        this.UserPalmId = palmid;
    }

    public int getBindPhoneisNeed() {
        return BindPhoneisNeed;
    }

    public void setBindPhoneisNeed(int isNeed) {
        this.BindPhoneisNeed = isNeed;
    }

    public String getUserLoginTime() {
        return UserLoginTime;
    }

    public void setUserLoginTime(String time) {
        this.UserLoginTime = time;
    }

    public void setUserIsLimit(int flag) {
        this.isLimit = flag;
    }

    public int getUserIsLimit() {
        return isLimit;
    }

    public String getUserLimitDesc() {
        return limitDesc;
    }

    public void setUserLimitDesc(String desc) {
        this.limitDesc = desc;
    }

    public String getUserRandomDeviceId() {
        return UserRandomDeviceId;
    }

    public void setUserRandomDeviceId(String DeviceId) {
        this.UserRandomDeviceId = DeviceId;
    }

    public void setOriginalUserType(String userType) {
        originalUserType = userType;
    }

    public String getOriginalUserType() {
        return originalUserType;
    }

    /**
     * Mapping null to "" lets build pass a NULL column straight in.
     */
    public void setCurrentUserType(String userType) {
        if (userType == null) {
            currentUserType = "";
        }
        else {
            currentUserType = userType;
        }
    }

    public String getCurrentUserType() {
        return currentUserType;
    }

    public int getUserIsBrasariaUser() {
        return UserIsBrasariaUser;
    }

    public void setUserIsBrasariaUser(int userIsBrasariaUser) {
        this.UserIsBrasariaUser = userIsBrasariaUser;
    }

    public String getUserIdentity() {
        return UserIdentity;
    }

    public void setUserIdentity(String userIdentity) {
        this.UserIdentity = userIdentity;
    }

    public String getUserIdentity_IdNum() {
        return UserIdentity_IdNum;
    }

    public void setUserIdentity_IdNum(String userIdentity_IdNum) {
        this.UserIdentity_IdNum = userIdentity_IdNum;
    }

    public String getUserIdentity_RealName() {
        return UserIdentity_RealName;
    }

    public void setUserIdentity_RealName(String userIdentity_RealName) {
        this.UserIdentity_RealName = userIdentity_RealName;
    }

    /**
     * Parses a login response whose optional parts come as nested objects (bindPhone, limit,
     * identityAuth). A missing required key makes getString throw JSONException, and any fields
     * set before that point stay changed, so the object can be left partly updated.
     */
    @SuppressLint("SimpleDateFormat")
    public void praseToBaseInfo_Server(JSONObject response) throws JSONException {
        // The payload may sit under "data" or be the response itself; both shapes are accepted.
        JSONObject userinfo = null;
        if (response.has("data")) {
            userinfo = response.getJSONObject("data");
        }
        else {
            userinfo = response;
        }
        // userId, userName, palmId and nickName are required here; the other keys are optional.
        setUserID(userinfo.getString("userId"));
        if (userinfo.has("userPlatformId")) {
            setUserID_Other(userinfo.getString("userPlatformId"));
        }
        setUserName(userinfo.getString("userName"));
        setUserPalmId(userinfo.getString("palmId"));

        setUserNick(userinfo.getString("nickName"));
        if (userinfo.has("phone")) {
            setUserPhone(userinfo.getString("phone"));
        }
        if (userinfo.has("email")) {
            setUserEmail(userinfo.getString("email"));
        }
        // A non-empty returnJson must be a JSON object, since getJSONObject throws otherwise. An
        // empty one falls back to the value saved for the same userId, so an empty field in the
        // response does not wipe the stored payload.
        if (userinfo.has("returnJson")) {
            String returnJson = userinfo.getString("returnJson");
            if (!Brasaria_Statics.IsNull(returnJson)) {
                setUserReturnJson(userinfo.getJSONObject("returnJson"));
            }
            else {
                Brasaria_UserInfo mUserInfo = getUserInfo_id(Brasaria_Entry_Model.mActivity, userinfo.getString("userId"));
                if ((mUserInfo != null) && !Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString())) {
                    setUserReturnJson(mUserInfo.getUserReturnJson());
                }
            }
        }
        if (userinfo.has("loginType")) {
            setUserloginType(userinfo.getString("loginType"));
        }

        if (userinfo.has("originalUserType")) {
            setOriginalUserType(userinfo.getString("originalUserType"));
        }

        // Absence resets the type to "" rather than keeping the previous value.
        if (userinfo.has("currentUserType")) {
            setCurrentUserType(userinfo.getString("currentUserType"));
        }
        else {
            setCurrentUserType("");
        }

        // The bind token is stored in UserToken. isNeed goes through Integer.parseInt, so a
        // non-numeric value throws NumberFormatException, which is unchecked and not declared.
        if (userinfo.has("bindPhone")) {
            JSONObject bindPhone = userinfo.getJSONObject("bindPhone");
            setBindPhoneisNeed(Integer.parseInt(bindPhone.getString("isNeed")));
            setUserToken(bindPhone.getString("bindTokenId"));
        }

        if (userinfo.has("limit")) {
            JSONObject LoginLimit = userinfo.getJSONObject("limit");
            // Same parsing rule as isNeed: limit.isLimit must be digit text, for example "1", or
            // parseInt throws.
            setUserIsLimit(Integer.parseInt(LoginLimit.getString("isLimit")));
            setUserLimitDesc(LoginLimit.getString("limitDesc"));
        }

        if (userinfo.has("identityAuth")) {
            JSONObject identityAuth = userinfo.getJSONObject("identityAuth");
            setUserIdentity(identityAuth.getString("status"));
            setUserIdentity_IdNum(identityAuth.getString("idNum"));
            setUserIdentity_RealName(identityAuth.getString("realName"));
        }

        // The fallback uses the device's default time zone. The fixed-width pattern "yyyy-MM-dd
        // HH:mm:ss" sorts as text in time order, which the "order by updatetime desc" in
        // getUserInfoList relies on.
        if (userinfo.has("loginTime")) {
            setUserLoginTime(userinfo.getString("loginTime"));
        }
        else {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new Date());
            setUserLoginTime(date);
        }
    }

    /**
     * Parses the flatter web response shape, where bind, limit and identity values are top-level
     * keys. loginType, originalUserType and currentUserType are required here, unlike in
     * praseToBaseInfo_Server, and a missing key throws JSONException after earlier fields were
     * already set.
     */
    @SuppressLint("SimpleDateFormat")
    public void praseToBaseInfo_Web(JSONObject response) throws JSONException {
        // Same unwrapping of an optional "data" envelope as praseToBaseInfo_Server.
        JSONObject userinfo = null;
        if (response.has("data")) {
            userinfo = response.getJSONObject("data");
        }
        else {
            userinfo = response;
        }

        // 基本信息解析
        setUserID(userinfo.getString("userId"));
        if (userinfo.has("userPlatformId")) {
            setUserID_Other(userinfo.getString("userPlatformId"));
        }
        setUserName(userinfo.getString("userName"));
        setUserPalmId(userinfo.getString("palmId"));

        // 扩展信息解析
        setUserNick(userinfo.getString("nickName"));

        setUserloginType(userinfo.getString("loginType"));

        setOriginalUserType(userinfo.getString("originalUserType"));
        setCurrentUserType(userinfo.getString("currentUserType"));

        if (userinfo.has("bindPhone")) {
            Brasaria_Entry_Model.getInstance().userInfo.setUserPhone(userinfo.getString("bindPhone"));
        }
        if (userinfo.has("bindEmail")) {
            Brasaria_Entry_Model.getInstance().userInfo.setUserEmail(userinfo.getString("bindEmail"));
        }

        // The bind token goes into UserToken, just as bindPhone.bindTokenId does in the server
        // parser.
        if (userinfo.has("bindTokenId")) {
            setUserToken(userinfo.getString("bindTokenId"));
        }
        // needBindPhone and isLimit are parsed with Integer.parseInt, so they must be digit text
        // such as "0" or "1".
        if (userinfo.has("needBindPhone")) {
            setBindPhoneisNeed(Integer.parseInt(userinfo.getString("needBindPhone")));
        }
        if (userinfo.has("isLimit")) {
            setUserIsLimit(Integer.parseInt(userinfo.getString("isLimit")));
        }
        if (userinfo.has("limitDesc")) {
            setUserLimitDesc(userinfo.getString("limitDesc"));
        }
        if (userinfo.has("deviceId")) {
            setUserRandomDeviceId(userinfo.getString("deviceId"));
        }
        if (userinfo.has("loginTime")) {
            setUserLoginTime(userinfo.getString("loginTime"));
        }
        else {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new Date());
            setUserLoginTime(date);
        }

        // The value is read twice: once as text to test for emptiness, and once as an object. A
        // string value that is not an object makes getJSONObject throw; that is caught, leaving
        // tempjson null and sending control to the stored-row fallback.
        if (userinfo.has("returnJson")) {
            String returnJson = userinfo.getString("returnJson");
            JSONObject tempjson = null;
            try {
                tempjson = userinfo.getJSONObject("returnJson");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Brasaria_Statics.IsNull(returnJson) || (tempjson == null) || (tempjson.length() < 0)) {
                Brasaria_UserInfo mUserInfo = getUserInfo_id(Brasaria_Entry_Model.mActivity, userinfo.getString("userId"));
                if ((mUserInfo != null) && !Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString())) {
                    setUserReturnJson(mUserInfo.getUserReturnJson());
                }
            }
            else {
                setUserReturnJson(userinfo.getJSONObject("returnJson"));
            }
        }
        else {
            // With no returnJson key at all, the payload saved for this userId is reused. This
            // branch also checks for a null stored payload before calling toString.
            Brasaria_UserInfo mUserInfo = getUserInfo_id(Brasaria_Entry_Model.mActivity, userinfo.getString("userId"));
            if ((mUserInfo != null) && (mUserInfo.getUserReturnJson() != null) && !Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString())) {
                setUserReturnJson(mUserInfo.getUserReturnJson());
            }
        }

        // Without a password in the response, the saved password for this userId is kept. build
        // has already decrypted it, and compactValue re-encrypts it on the next save.
        if (userinfo.has("password")) {
            setUserPwd(userinfo.getString("password"));
        }
        else {
            // This is a separate database read from the returnJson fallback above, so a web parse
            // may open the database up to twice.
            Brasaria_UserInfo mUserInfo = getUserInfo_id(Brasaria_Entry_Model.mActivity, userinfo.getString("userId"));
            if (mUserInfo != null) {
                setUserPwd(mUserInfo.getUserPwd());
            }
        }

        if (userinfo.has("identityAuthStatus")) {
            setUserIdentity(userinfo.getString("identityAuthStatus"));
        }
        if (userinfo.has("identityAuthIdNum")) {
            setUserIdentity_IdNum(userinfo.getString("identityAuthIdNum"));
        }
        if (userinfo.has("identityAuthRealName")) {
            setUserIdentity_RealName(userinfo.getString("identityAuthRealName"));
        }
    }

    /**
     * Copies the cursor's current row into a new instance; the caller must have positioned the
     * cursor on a row first. Every listed column must exist, because getColumnIndex returns -1 for
     * a missing name. The bind-phone, limit, identity and UserIsBrasariaUser fields are not
     * columns and keep their defaults.
     */
    public static Brasaria_UserInfo build(Cursor cursor) {
        int idxuserid = cursor.getColumnIndex(Columns.USERID);
        int idxpalmid = cursor.getColumnIndex(Columns.USERPALMID);
        int idxuserpwd = cursor.getColumnIndex(Columns.USERPWD);
        int idxusertoken = cursor.getColumnIndex(Columns.USERTOKEN);
        int idxuserautologin = cursor.getColumnIndex(Columns.USERAUTOLOGIN);
        int idxuserid_other = cursor.getColumnIndex(Columns.USERID_OTHER);
        int idxusertoken_other = cursor.getColumnIndex(Columns.USERTOKEN_OTHER);
        int idxusername = cursor.getColumnIndex(Columns.USERNAME);
        int idxusernick = cursor.getColumnIndex(Columns.USERNICK);
        int idxuseremail = cursor.getColumnIndex(Columns.USEREMAIL);
        int idxuserphone = cursor.getColumnIndex(Columns.USERPHONE);
        int idxuserheadurl = cursor.getColumnIndex(Columns.USERHEADURL);
        int idxusertype = cursor.getColumnIndex(Columns.USERETYPE);
        int idxuserlogintype = cursor.getColumnIndex(Columns.USERLOGINTYPE);
        int idxuserloginflag = cursor.getColumnIndex(Columns.USERLOGINFLAG);
        int idxuserlogintime = cursor.getColumnIndex(Columns.UPDATETIME);
        int idxuserreturnjson = cursor.getColumnIndex(Columns.USERRETURNJSON);
        int idxuserrandmdeviceid = cursor.getColumnIndex(Columns.USERRANDMDEVICEID);
        int idxoriginalusertype = cursor.getColumnIndex(Columns.ORIGINALUSERTYPE);
        int idxcurrentusertype = cursor.getColumnIndex(Columns.CURRENTUSERTYPE);

        Brasaria_UserInfo userinfo = new Brasaria_UserInfo();
        userinfo.setUserID(cursor.getString(idxuserid));
        userinfo.setUserPalmId(cursor.getString(idxpalmid));
        // The stored column holds DES-encrypted text, and it is decrypted with the same key that
        // compactValue uses for encryption.
        userinfo.setUserPwd(DK_CreateSecret.DecryptByDESFromStringKey(cursor.getString(idxuserpwd),
                Brasaria_Statics.Brasaria_kkey));
        userinfo.setUserToken(cursor.getString(idxusertoken));
        userinfo.setUserAutoLogin(cursor.getString(idxuserautologin));
        userinfo.setUserID_Other(cursor.getString(idxuserid_other));
        userinfo.setUserToken_Other(cursor.getString(idxusertoken_other));
        userinfo.setUserName(cursor.getString(idxusername));
        userinfo.setUserNick(cursor.getString(idxusernick));
        userinfo.setUserEmail(cursor.getString(idxuseremail));
        userinfo.setUserPhone(cursor.getString(idxuserphone));
        userinfo.setUserHeadUrl(cursor.getString(idxuserheadurl));
        userinfo.setUserType(cursor.getInt(idxusertype));
        userinfo.setUserloginType(cursor.getString(idxuserlogintype));
        userinfo.setUserLoginFlag(cursor.getInt(idxuserloginflag));
        userinfo.setUserLoginTime(cursor.getString(idxuserlogintime));
        // Goes through the String overload, so an empty stored value becomes an empty JSONObject
        // and invalid text leaves the field null.
        userinfo.setUserReturnJson(cursor.getString(idxuserreturnjson));
        userinfo.setUserRandomDeviceId(cursor.getString(idxuserrandmdeviceid));
        userinfo.setOriginalUserType(cursor.getString(idxoriginalusertype));
        userinfo.setCurrentUserType(cursor.getString(idxcurrentusertype));
        return userinfo;
    }

    /**
     * Builds the full column set for an insert or update, so an update overwrites every listed
     * column, including nulls for unset fields.
     */
    @SuppressLint("SimpleDateFormat")
    public static ContentValues compactValue(Brasaria_UserInfo userinfo) {
        ContentValues values = new ContentValues();
        values.put(Columns.USERID, userinfo.getUserID());
        values.put(Columns.USERPALMID, userinfo.getUserPalmId());
        // The password is encrypted before storage; build reverses this with the same key.
        values.put(Columns.USERPWD,
                DK_CreateSecret.EncryptByDESFromStringKey(userinfo.getUserPwd(), Brasaria_Statics.Brasaria_kkey));
        values.put(Columns.USERTOKEN, userinfo.getUserToken());
        values.put(Columns.USERAUTOLOGIN, userinfo.getUserAutoLogin());
        values.put(Columns.USERID_OTHER, userinfo.getUserID_Other());
        values.put(Columns.USERTOKEN_OTHER, userinfo.getUserToken_Other());
        values.put(Columns.USERNAME, userinfo.getUserName());
        values.put(Columns.USERNICK, userinfo.getUserNick());
        values.put(Columns.USEREMAIL, userinfo.getUserEmail());
        values.put(Columns.USERPHONE, userinfo.getUserPhone());
        values.put(Columns.USERHEADURL, userinfo.getUserHeadUrl());
        values.put(Columns.USERETYPE, userinfo.getUserType());
        values.put(Columns.USERLOGINTYPE, userinfo.getUserLoginType());
        values.put(Columns.USERLOGINFLAG, userinfo.getUserLoginFlag());
        values.put(Columns.UPDATETIME, userinfo.getUserLoginTime());
        values.put(Columns.USERRANDMDEVICEID, userinfo.getUserRandomDeviceId());
        // A null payload is written as "", which build turns back into an empty object.
        values.put(Columns.USERRETURNJSON, userinfo.getUserReturnJson() == null ? "" : userinfo.getUserReturnJson().toString());
        values.put(Columns.ORIGINALUSERTYPE, userinfo.getOriginalUserType());
        values.put(Columns.CURRENTUSERTYPE, userinfo.getCurrentUserType());
        Logs.i("info", "Brasaria_UserInfo compactValue USERLOGINFLAG =  " + userinfo.getUserLoginFlag());
        return values;
    }

    /**
     * Returns the stored accounts, newest updatetime first. Flags map to filters: (true,true)
     * gives userloginflag = 0 and usertype = 0; (true,false) gives only userloginflag = 0;
     * (false,true) gives only usertype = 0; (false,false) returns every row. An empty table yields
     * an empty list, never null.
     */
    public static ArrayList<Brasaria_UserInfo> getUserInfoList(Context context, boolean loginflag, boolean logintype) {
        ArrayList<Brasaria_UserInfo> userList = new ArrayList<Brasaria_UserInfo>();
        Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);

        SQLiteDatabase db;
        StringBuffer sb;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            sb = new StringBuffer();
            // Only int constants are concatenated into the SQL, so no caller text enters the
            // statement.
            sb.append("select * from ").append(TABLE_NAME);
            if (loginflag) {
                sb.append(" where ").append(Columns.USERLOGINFLAG).append(" = ").append(USER_Flag_ISBrasariaUser);
                if (logintype) {
                    sb.append(" and ").append(Columns.USERETYPE).append(" = ").append(USER_TYPE_Member);
                }
            }
            else {
                if (logintype) {
                    sb.append(" where ").append(Columns.USERETYPE).append(" = ").append(USER_TYPE_Member);
                }
            }
            sb.append(" order by ").append(Columns.UPDATETIME).append(" desc ");
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor != null) {
                // On an empty result moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Brasaria_UserInfo userinfo = build(cursor);
                    // The rename is applied only to the returned object; the stored row keeps its
                    // old value until the account is saved again.
                    if ((userinfo.getUserLoginType() != null) && userinfo.getUserLoginType().endsWith("11")) {// 兼容版本 登录类型 speedyLogin 11的值 display
                                                                     // 改为 speedyLogin
                        userinfo.setUserloginType("speedyLogin");
                    }
                    userList.add(userinfo);
                    cursor.moveToNext();
                }
            }
            db.close();
        }
        finally {
            // The finally block closes the cursor and helper even if the query throws; db.close
            // above runs only on the normal path.
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
        return userList;
    }

    /**
     * Performs an upsert keyed on userid: if any row has the id, every such row is updated with
     * all columns, otherwise a new row is inserted.
     */
    public static void save(Context context, Brasaria_UserInfo userinfo) {
        Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // String.valueOf turns a null id into the text "null", so a null id is matched as that
            // literal text rather than failing.
            String[] idArgs = { String.valueOf(userinfo.getUserID()) };
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append(TABLE_NAME).append(" where ").append(Columns.USERID).append(" = ?");
            cursor = db.rawQuery(sb.toString(), idArgs);
            // A count check decides between update and insert; the cursor is only used for that
            // count.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                db.update(TABLE_NAME, compactValue(userinfo), Columns.USERID + " = ?", idArgs);
            }
            else {
                db.insert(TABLE_NAME, null, compactValue(userinfo));
            }
            Logs.i("info", "Brasaria_UserInfo savesave userinfo =  " + userinfo.getUserLoginFlag());
            db.close();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
    }

    /**
     * Looks up by username and returns the first matching row, or null when none matches. With
     * duplicate names, which row comes first is not fixed, because the query has no order.
     */
    public static Brasaria_UserInfo getUserInfo(Context context, String UserName) {
        Brasaria_UserInfo userinfo = null;
        Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
        SQLiteDatabase db;
        StringBuffer sb;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            sb = new StringBuffer();
            sb.append("select * from ").append(TABLE_NAME).append(" where ").append(Columns.USERNAME).append(" = ?");
            cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(UserName) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    userinfo = build(cursor);
                }
            }
            db.close();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
        return userinfo;
    }

    /**
     * Looks up by userid, returning the first match or null. The parse methods use this lookup to
     * recover returnJson and the password.
     */
    public static Brasaria_UserInfo getUserInfo_id(Context context, String userid) {
        Brasaria_UserInfo userinfo = null;
        Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append(TABLE_NAME).append(" where ").append(Columns.USERID).append(" = ?");
            cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(userid) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    userinfo = build(cursor);
                }
                cursor.close();
            }
            db.close();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
        return userinfo;
    }

    /**
     * Removes every row whose username matches. When Brasaria_Statics.IsNull accepts the name,
     * nothing is deleted, but the database and helper are still closed.
     */
    public static void delete(Context context, String username) {
        Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!Brasaria_Statics.IsNull(username)) {
            String[] args = { username };
            db.delete(TABLE_NAME, Columns.USERNAME + "=?", args);
        }

        db.close();
        helper.close();
    }

    /**
     * Same guard and cleanup as delete, but matched on userid.
     */
    public static void deleteforid(Context context, String userid) {
        Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!Brasaria_Statics.IsNull(userid)) {
            String[] args = { userid };
            db.delete(TABLE_NAME, Columns.USERID + "=?", args);
        }

        db.close();
        helper.close();
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row in the table.
     */
    public static void DeleteAll(Context context) {
        Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
        helper.close();
    }

    /**
     * Resets the in-memory account only; the table is untouched. UserPalmId, BindPhoneisNeed,
     * UserLoginTime, isLimit, limitDesc, UserRandomDeviceId and originalUserType keep their
     * values.
     */
    public void cleanUserInfo() {
        this.UserAutoLogin = "";
        this.UserEmail = "";
        this.UserPwd = "";
        this.UserHeadUrl = "";
        this.UserID = "";
        this.UserID_Other = "";
        this.UserLoginType = "";
        this.UserName = "";
        this.UserNick = "";
        this.UserPhone = "";
        this.UserToken = "";
        this.UserToken_Other = "";
        // After a reset the type is Member (0) and the login flag is manual (1); UserReturnJson
        // becomes an empty object, not null.
        this.UserType = USER_TYPE_Member;
        this.UserLoginFlag = USER_LOGIN_MANUAL;
        this.UserReturnJson = new JSONObject();
        this.UserIsBrasariaUser = 0;
        this.UserIdentity = "";
        this.UserIdentity_IdNum = "";
        this.UserIdentity_RealName = "";
        this.currentUserType = "";
    }
}
