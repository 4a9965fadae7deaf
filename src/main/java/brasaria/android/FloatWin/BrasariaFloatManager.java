/*
 * Keeps one floating close window (BrasariaFloatClose) per session and adds it to, or removes it
 * from, the entry activity's WindowManager. init must run first: it captures the activity context,
 * the WindowManager and the shared layout params, and builds the window. The show variants attach
 * the view once, tracked by mCloseShown, and are skipped when the user flag equals 1 or mIsClose
 * is set. gone detaches the view, and reset clears the state so init can build a new window.
 * refresh posts to the UI thread and uses mFeedBack, which BrasariaFloatUtils writes after each
 * heartbeat, to build and show the window on demand.
 */
package brasaria.android.FloatWin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_BuildProperties;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class BrasariaFloatManager {
  private Context mContext;
  public WindowManager mWM;
  /**
   * Static and shared by every addView call; initParam rebuilds it on each successful init.
   */
  public static WindowManager.LayoutParams mParams;
  /**
   * True while the view is attached; it keeps addView from running twice and keeps removeView off
   * a detached view.
   */
  public boolean mCloseShown = false;

  /**
   * Written by the heartbeat in BrasariaFloatUtils; refresh reads it to decide whether to build
   * and show a missing window.
   */
  public boolean mFeedBack;

  public boolean mPermission = false;

  /**
   * While true, show() and show(int) do nothing; show(boolean) and gone(boolean) set it, and init
   * and reset clear it.
   */
  public boolean mIsClose = false;

  private static BrasariaFloatManager mManager = new BrasariaFloatManager();

  public BrasariaFloatClose mCloseWin = null;

  /**
   * Build property keys read by isMIUI; any one of them being present makes it return true.
   */
  private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
  private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
  private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

  private BrasariaFloatManager() {
  }

  public static BrasariaFloatManager getInstance()
  {
    return mManager;
  }

  /**
   * Sets up only when both mCloseWin and mContext are null, so repeat calls do nothing until
   * reset. If an exception is thrown after mContext is assigned, later calls also skip setup until
   * reset clears it.
   */
  public void init() {
    Logs.i("info", "float win init");
    try {
      if ((Brasaria_Entry_Model.getInstance().userInfo != null) && 
        (Brasaria_Entry_Model.getInstance().userInfo.getUserIsBrasariaUser() == 1)) {
        Logs.i("info", " init float USER_Flag_ISBrasariaUser_No");
      }
      else
        if ((this.mCloseWin == null) && (this.mContext == null)) {
          this.mContext = Brasaria_Entry_Model.mActivity;
          this.mWM = ((WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE));
          PackageManager pm = this.mContext.getPackageManager();
          if (pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, this.mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)
            this.mPermission = true;
          else {
            this.mPermission = false;
          }
          // The tip toast appears only when the permission is missing and the SDK is below KitKat
          // (19); otherwise the result is only logged.
          if ((!this.mPermission) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            Brasaria_Toast.makeText(this.mContext, 
              Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_float_tip"), 
              Toast.LENGTH_LONG);
          } else {
            Logs.i("info", "SYSTEM_ALERT_WINDOW!");
          }
          Logs.i("info", "Permission=" + this.mPermission);
          // Must come before any show call, because addView reads the static mParams.
          initParam();
          this.mCloseWin = new BrasariaFloatClose(this.mContext);
          this.mCloseShown = false;
          this.mIsClose = false;
        }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Touches outside the window pass through (not touch-modal), and key input stays with the
   * activity (not focusable). Size wraps the content, anchored at top-left so x and y are offsets
   * from that corner.
   */
  private void initParam() {
    mParams = new WindowManager.LayoutParams();
    mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    mParams.format = PixelFormat.TRANSPARENT;
    mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    mParams.gravity = Gravity.LEFT | Gravity.TOP;
  }

  /**
   * The first successful call attaches the view and starts its countdown timer; later calls while
   * attached only refresh the window.
   */
  public void show() {
    try {
      Logs.i("info", "show");
      if ((Brasaria_Entry_Model.getInstance().userInfo != null) && 
        (Brasaria_Entry_Model.getInstance().userInfo.getUserIsBrasariaUser() == 1))
      {
        return;
      }

      if (this.mIsClose) {
        Logs.i("info", "mIsClose=" + this.mIsClose);
      }
      else if (this.mCloseWin == null) {
        Logs.i("info", "悬浮窗没有初始化");
      }
      else
        if (this.mCloseShown) {
          Logs.i("info", "悬浮窗已存在");
          this.mCloseShown = true;
          this.mCloseWin.refresh();
        }
        else {
          // mCloseShown is set only after addView returns, so a throwing addView leaves it false
          // and the next show retries.
          this.mWM.addView(this.mCloseWin, mParams);
          this.mCloseShown = true;
          this.mCloseWin.refresh();
          this.mCloseWin.startCountDownTimer();
        }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logs.i("info", e.toString());
    }
  }

  /**
   * Same as show(), but stores the flag into mIsClose first. show(true) blocks showing without
   * detaching; show(false) lifts the block and attaches.
   */
  public void show(boolean flag) {
    try {
      Logs.i("info", "show flag=" + flag);
      if ((Brasaria_Entry_Model.getInstance().userInfo != null) && 
        (Brasaria_Entry_Model.getInstance().userInfo.getUserIsBrasariaUser() == 1))
      {
        return;
      }

      this.mIsClose = flag;

      if (this.mIsClose) {
        Logs.i("info", "mIsClose=" + this.mIsClose);
      }
      else if (this.mCloseWin == null) {
        Logs.i("info", "悬浮窗没有初始化");
      }
      else
        if (this.mCloseShown) {
          Logs.i("info", "悬浮窗已存在");
          this.mCloseShown = true;
          this.mCloseWin.refresh();
        }
        else {
          this.mWM.addView(this.mCloseWin, mParams);
          this.mCloseShown = true;
          this.mCloseWin.refresh();
          this.mCloseWin.startCountDownTimer();
        }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logs.i("info", e.toString());
    }
  }

  /**
   * The type is only logged; unlike show(), this never calls refresh on the window.
   */
  public void show(int type) {
    try {
      Logs.i("info", "show type =" + type);
      if ((Brasaria_Entry_Model.getInstance().userInfo != null) && 
        (Brasaria_Entry_Model.getInstance().userInfo.getUserIsBrasariaUser() == 1))
      {
        return;
      }

      if (this.mIsClose) {
        Logs.i("info", "mIsClose=" + this.mIsClose);
      }
      else if (this.mCloseWin == null) {
        Logs.i("info", "悬浮窗没有初始化");
      }
      else
        if (this.mCloseShown) {
          Logs.i("info", "悬浮窗已存在");
          this.mCloseShown = true;
        }
        else {
          this.mWM.addView(this.mCloseWin, mParams);
          this.mCloseShown = true;
          this.mCloseWin.startCountDownTimer();
        }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logs.i("info", e.toString());
    }
  }

  /**
   * Leaves mIsClose untouched, so a later show() can attach the view again.
   */
  public void gone() {
    try {
      Logs.i("info", "gone");
      if ((this.mCloseWin != null) && (this.mCloseShown)) {
        this.mWM.removeView(this.mCloseWin);
        this.mCloseShown = false;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets mIsClose before detaching. gone(true) also blocks show() and show(int) until show(false),
   * init or reset clears it.
   */
  public void gone(boolean flag) {
    try {
      Logs.i("info", "gone flag");
      this.mIsClose = flag;
      if ((this.mCloseWin != null) && (this.mCloseShown)) {
        this.mWM.removeView(this.mCloseWin);
        this.mCloseShown = false;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The lock covers only posting the Runnable, which runs later on the UI thread. If no window
   * exists and mFeedBack is true, it runs init and show. If a window exists, it refreshes it. If
   * neither holds, it does nothing.
   */
  public synchronized void refresh()
  {
    Logs.i("info", "refresh()");
    try {
      if (!Brasaria_Account.isLogin()) {
        Logs.i("info", "userId is null");
      }
      else {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              if ((BrasariaFloatManager.this.mCloseWin == null) && (BrasariaFloatManager.getInstance().mFeedBack)) {
                BrasariaFloatManager.this.init();
                BrasariaFloatManager.this.show();
              } else if (BrasariaFloatManager.this.mCloseWin != null) {
                BrasariaFloatManager.this.mCloseWin.refresh();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * gone runs first, while mCloseWin is still set, so the view is detached before the references
   * are dropped and the next init rebuilds.
   */
  public synchronized void reset() {
    gone();
    this.mIsClose = false;
    this.mCloseShown = false;
    this.mContext = null;
    this.mCloseWin = null;
  }

  /**
   * Returns true if any of the three properties can be read; returns false when all are absent or
   * reading the properties throws IOException.
   */
  public boolean isMIUI()
  {
    boolean flag = false;
    try {
      flag = true;

      Brasaria_BuildProperties prop = Brasaria_BuildProperties.newInstance();
      if ((prop.getProperty(KEY_MIUI_VERSION_CODE, null) == null) && (prop.getProperty(KEY_MIUI_VERSION_NAME, null) == null) && (prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) == null))
      {
        flag = false;
      }
    } catch (IOException e) {
      flag = false;
    }
    return flag;
  }
}
