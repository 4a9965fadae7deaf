/*
 * Shows a welcome banner with a user name as an extra window near the top of the screen and
 * removes it after a given number of seconds. The no-argument Show picks the name from the entry
 * model's user info. Each show removes the previous banner first and increments a counter, so a
 * timer left from an older show cannot remove a newer banner. The window manager and view are kept
 * in fields from Show until Close removes the view.
 */
package brasaria.android.account.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_AutoLogin_FloatFrame {

    /**
     * Created on the first getInstance call and reused afterwards, so the fields below persist
     * across shows.
     */
    private static Brasaria_Account_AutoLogin_FloatFrame mBrasaria_ShowFloatFrame;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View WelcomeView;
    private AnimationSet mAnimationSet;
    /**
     * Counts shows; a delayed close acts only if no later show has happened since its own.
     */
    private int mShowCount;
    /**
     * Pixel offset of the banner from the top edge, applied as LayoutParams.y.
     */
    private final static int FloatFrame_TOP = 25;

    public static Brasaria_Account_AutoLogin_FloatFrame getInstance() {
        // Lazy creation with no locking.
        if (mBrasaria_ShowFloatFrame == null)
            mBrasaria_ShowFloatFrame = new Brasaria_Account_AutoLogin_FloatFrame();
        return mBrasaria_ShowFloatFrame;
    }

    /**
     * 逐渐显示在2秒后消失
     */

    public void Show(Activity context, String UserName) {
        // Uses a fixed 2-second display time.
        Show(context, 2, UserName);
    }

    public void Show() {

        String showName = "";
        // Members see their phone number when logged in by phone and their user name otherwise.
        // Other third-party users see the nickName from their return JSON, and anyone else sees
        // the tourist string resource.
        if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Member) {
            if (Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone")) {
                showName = Brasaria_Entry_Model.getInstance().userInfo.getUserPhone();
                Logs.i("info", "Brasaria_Account_AutoLogin_FloatFrame Show showName = " + showName);
            } else {
                showName = Brasaria_Entry_Model.getInstance().userInfo.getUserName();
            }
        } else if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser) {
            JSONObject returnjson = Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson();
            // A null JSON or a missing nickName leaves showName as "", so the banner shows an
            // empty name.
            if (returnjson != null) {
                try {
                    showName = returnjson.getString("nickName");
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                }
            }
        } else {

            showName = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_loading_tip_tourist");
        }
        // Always shows on the model's activity, for 2 seconds.
        Show(Brasaria_Entry_Model.mActivity, 2, showName);

    }

    /**
     * 逐渐显示在times秒后消失
     *
     * @param context 窗体
     * @param times   秒数
     */
    private void Show(Activity context, int times, String userName) {
        // Only one banner exists at a time, because any existing one is removed before a new view
        // is added.
        Close();// 先关闭，在显示
        // Example: the first show gets showCount 1. A second show within 2 seconds makes it 2, so
        // the first timer finds 1 != 2 and leaves the new banner alone.
        final int showCount = ++mShowCount;
        // A times of 0 or less sets no timer, so the banner stays until Close is called.
        if (times > 0)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showCount == mShowCount)
                        Close();
                }

            }, times * 1000);

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mAnimationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation;
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setStartOffset(0);
        mAnimationSet.addAnimation(alphaAnimation);
        mAnimationSet.setFillBefore(false);
        mAnimationSet.setFillAfter(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        WelcomeView = inflater.inflate(Brasaria_GetResId.GetId(context, "brasaria_account_ui_loginwelcome_bg", "layout"), null);

        TextView mTextView = (TextView) WelcomeView.findViewById(Brasaria_GetResId.GetId(context, "brasaria_ui_loginwelcom_username", "id"));
        mTextView.setText(userName);

        mLayoutParams = new WindowManager.LayoutParams();
        // 定义浮动窗口的属性
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full screen width, with the height following the inflated layout.
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置浮动窗口得显示效果
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.alpha = 0.9f;
        // 定义浮动窗口的位置
        mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;// 顶部居中
        mLayoutParams.y = FloatFrame_TOP;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowManager.addView(WelcomeView, mLayoutParams);
    }

    public void Close() {
        // The null check makes a second Close, or a Close before any Show, do nothing.
        if (mWindowManager != null && WelcomeView != null) {
            mWindowManager.removeView(WelcomeView);
            // Clearing both fields stops a later Close from removing the same view twice.
            WelcomeView = null;
            mWindowManager = null;
        }
    }
}
