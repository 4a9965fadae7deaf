/*
 * Shows a full-screen translucent web page and registers three JavaScript bridge handlers on it,
 * all reading or writing the shared entry model. The first handler returns a JSON snapshot of
 * notice, game update, exit prompt and activation-code settings. The second stores an activation
 * code and token id that the page reports. The third starts an APK download from a URL the page
 * sends. CheckOpenPrompt uses the same model to decide whether the prompt has anything to show.
 * When the dialog closes, it sets ISPromptOver and then goes on to login or account switching,
 * depending on the static ISPromptPostFlow value set beforehand.
 */
package brasaria.android.account.prompt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UpdateInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.update.UpdateUtils;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Prompt_Webview extends Brasaria_Webview_Base {
	/**
	 * These two values are meant for ISPromptPostFlow; any other value, including the default 0,
	 * makes closeDialog stop after closing.
	 */
	public final static int PromptPostFlow_Login = 1;
	public final static int PromptPostFlow_SwitchLogin = 2;
	/**
	 * Static, so it is shared by every instance; it must be assigned before the dialog closes,
	 * because only closeDialog reads it.
	 */
	public static int ISPromptPostFlow;
	/**
	 * Set to true by closeDialog and never set back to false in this class.
	 */
	public static boolean ISPromptOver = false;
    /**
     * Kept so that invokeSdkDownloadGame can pass it to UpdateUtils.downloadAPK.
     */
    private Context mContext;

    public Brasaria_Prompt_Webview(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
    }

    @Override
	public void show_webview(String url) {
        // The handlers below are registered after the base call on every show_webview, so calling
        // it twice registers the same three names again.
        super.show_webview(url);
        Logs.i("info", "show_webview url = " + url);
        //SDK向页面提供的方法
        invokeSdkGetPromptInfo();

        //页面通知SDK激活码的方法
        invokeSdkActivateNotify();

        //页面通知SDK下载游戏的方法
        invokeSdkDownloadGame();
    }

    public Brasaria_Prompt_Webview(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    //	SDK向页面提供的方法：JS向Java调用的方法
    public void invokeSdkGetPromptInfo() {
        // Replies with a JSON string holding four objects, e.g.
        // {"noticeInfo":{...},"gameUpdateInfo":{...},"promptInfo":{...},"activateCode":{...}}; the
        // key promptInfo holds the exit-prompt object built below.
        mWebView.registerHandler("invokeSdkGetPromptInfo", new BridgeHandler() {
        	@Override
            public void handler(String data, CallBackFunction callback) {
                Logs.i("info", " invokeSdkGetPromptInfo  start ");
                try {
                    //通知信息
                    JSONObject promptInfo = new JSONObject();
                    JSONObject noticeInfo = new JSONObject();
                    // The + "" turns the switch into a string, so the page receives "1" rather
                    // than the number 1.
                    noticeInfo.putOpt("switch", Brasaria_Entry_Model.getInstance().netInitData.getNoticeSwitch() + "");
                    noticeInfo.putOpt("content", Brasaria_Entry_Model.getInstance().netInitData.getNoticeContent());
                    //游戏更新信息
                    JSONObject gameUpdateInfo = new JSONObject();
                    // With no update info, gameUpdateInfo stays an empty object {} but is still
                    // sent.
                    if (Brasaria_Entry_Model.getInstance().mUpdateInfo != null) {
                        gameUpdateInfo.putOpt("updateType", Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateType());
                        gameUpdateInfo.putOpt("version", Brasaria_Entry_Model.getInstance().mUpdateInfo.getNewVersionName());
                        gameUpdateInfo.putOpt("description", Brasaria_Entry_Model.getInstance().mUpdateInfo.getHtmlData());
                        gameUpdateInfo.putOpt("fileSize", Brasaria_Entry_Model.getInstance().mUpdateInfo.getFileSize());
                        gameUpdateInfo.putOpt("updateUrl", Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateUrl());
                    }
                    //退出提示信息
                    JSONObject prompt = new JSONObject();
                    prompt.putOpt("message", Brasaria_Entry_Model.getInstance().netInitData.getTipExitGameText());
                    prompt.putOpt("type", "0");//游戏这个值固定为0
                    // The boolean becomes "1" or "0", e.g. true gives "hasPromp":"1".
                    prompt.putOpt("hasPromp", Brasaria_Entry_Model.getInstance().netInitData.getTipExitGame() ? "1" : "0");

                    //激活码功能的开关
                    JSONObject activateCode = new JSONObject();
                    // Unlike the notice switch, these two values are put as returned, without
                    // string conversion.
                    activateCode.putOpt("switch", Brasaria_Entry_Model.getInstance().netInitData.getActivateCode_switch());
                    activateCode.putOpt("openActivateWin", Brasaria_Entry_Model.getInstance().netInitData.getOpenActivateWin());

                    promptInfo.put("noticeInfo", noticeInfo);
                    promptInfo.put("gameUpdateInfo", gameUpdateInfo);
                    promptInfo.put("promptInfo", prompt);
                    promptInfo.put("activateCode", activateCode);
                    Logs.i("info", "  promptInfo.toString()  = " + promptInfo.toString());
                    callback.onCallBack(promptInfo.toString());
                } catch (Exception e) {
                    // Any exception, such as a NullPointerException when netInitData is null,
                    // makes the page receive an empty string instead of JSON.
                    e.printStackTrace();
                    callback.onCallBack("");
                }
            }
        });
    }

    //页面通知SDK激活码的方法
    public void invokeSdkActivateNotify() {
        mWebView.registerHandler("invokeSdkActivateNotify", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                try {
                    // Expects both keys; getString throws JSONException for a missing one. If only
                    // activateTokenId is missing, activateCode has already been stored.
                    JSONObject ActivateNotify = new JSONObject(data);
                    Brasaria_Entry_Model.getInstance().netInitData.setActivateCode(ActivateNotify.getString("activateCode"));
                    Brasaria_Entry_Model.getInstance().netInitData.setActivateTokenId(ActivateNotify.getString("activateTokenId"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Replies "true" even after a parse failure, so the page cannot tell whether the
                // values were stored.
                callback.onCallBack("true");
            }
        });
    }

    //页面通知SDK下载游戏
    public void invokeSdkDownloadGame() {
        mWebView.registerHandler("invokeSdkDownloadGame", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                try {
                    JSONObject downjson = new JSONObject(data);
                    String url = downjson.getString("url");
                    // The value is discarded, but the key is still required: a missing fileSize
                    // throws, and the reply is "false".
                    downjson.getString("fileSize");
                    Logs.i("info", "downjson=" + downjson.toString());
                    // The file is named after the app label plus ".apk", from getApplicationName.
                    UpdateUtils.getInstance().downloadAPK(mContext, url, getApplicationName());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCallBack("false");
                    return;
                }
                // Reached only if no JSONException was thrown; it reports that downloadAPK was
                // called, not that the download finished.
                callback.onCallBack("true");
            }
        });
    }

    public static boolean CheckOpenPrompt() {
        // True if any one source has content. For example, activation switch 0, notice switch 0
        // and exit tip false, with an update type other than Brasaria_UpdateInfo_TYPE_Not, still
        // returns true. Null update info never counts.
        return Brasaria_Entry_Model.getInstance().netInitData.getActivateCode_switch() == 1
                || Brasaria_Entry_Model.getInstance().netInitData.getNoticeSwitch() == 1
                || Brasaria_Entry_Model.getInstance().netInitData.getTipExitGame()
                || (Brasaria_Entry_Model.getInstance().mUpdateInfo != null && Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateType() != Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Not);
    }

    @Override
    protected void closeDialog() {
        super.closeDialog();
        // The flag is set before the dispatch below, so the login or switch flow it starts already
        // sees the prompt as finished.
        ISPromptOver = true;
        switch (ISPromptPostFlow) {
            case PromptPostFlow_Login:
                // Uses the activity held statically in Brasaria_Entry_Model, not the dialog's own
                // context.
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Login();
                break;
            case PromptPostFlow_SwitchLogin:
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SwitchAccount();
                break;

            default:
                break;
        }
    }

    // 获取应用名称
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        // Fallback name returned when the package lookup throws NameNotFoundException.
        String applicationName = "brasaria.apk";
        try {
            packageManager = Brasaria_Entry_Model.mActivity.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(), 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
            // If IsNull reports the label as empty, the label is returned without the ".apk"
            // suffix.
            if (!Brasaria_Statics.IsNull(applicationName))
                applicationName = applicationName +".apk";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return applicationName;
    }
}
