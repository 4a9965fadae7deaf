/*
 * A draggable floating button that lives in its own window. This layout claims every touch;
 * dragging moves the window through the shared BrasariaFloatManager.mParams, and releasing snaps
 * it to the nearer screen edge and saves that position in preferences. While dragging, a
 * BrasariaFloatLauncher drop target is added to the window manager at the bottom right, and
 * releasing over it opens a confirm tip that can hide the whole float window. A tap opens the user
 * center menu, or restores the button if it is in its hidden state. After each release, two
 * chained timers of 3 s and then 2 s first change the image and then switch to the hidden,
 * side-aligned image.
 */
package brasaria.android.FloatWin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.logs.Logs;

/**
 * 悬浮窗口
 * 
 * 
 */

public class BrasariaFloatClose extends LinearLayout {
    /**
     * The only child of this layout; it is taken out of the inflated mButtonView and added here.
     */
    private ImageView mIBtn;
    // 定义浮动窗口布局
    private View mButtonView;
    /**
     * Created on the first drag move that leaves the tap tolerance and removed on the next press
     * or release; when the confirm tip is shown it stays until the tip's confirm or cancel removes
     * it.
     */
    private BrasariaFloatLauncher mLauncher;
    private Brasaria_Tip mBrasaria_Tip;
    private BrasariaFloatUtils mBrasariaFloatUtils;
    private SharedPreferences mSharedPreferences;
    //屏幕宽度
    private int mScreenWidth;
    //屏幕高度
    private int mScreenHeight;
    //屏幕高度，用于判断是否进入呼出区域
    private static int mLauncherScreenHeight;
    //计时器
    private CountDownTimer mTimer;
    /**
     * Second stage of the hide sequence, started when mTimer finishes; each press cancels both
     * timers.
     */
    private CountDownTimer mTimer2;
    // 按下时，对应整个屏幕的坐标
    private int mPressDownX;
    private int mPressDownY;
    // 按下时的坐标指针对该view的初始坐标
    private int mXInView;
    /**
     * Finger offset inside the view at press time, subtracted in updatePostion so the grabbed
     * point stays under the finger.
     */
    private int mYInView;
    /**
     * Rebuilt each time createLauncher adds a new launcher window.
     */
    public WindowManager.LayoutParams launcherParams;
    // 是否可以透明
    private boolean mIsTransparent;
    // 图标是否靠右显示
    private boolean mIsRightBigger;
    private Context mContext;
    //是否为隐藏状态
    private boolean mIsHide;

    /**
     * Reads the screen size and writes the saved position into BrasariaFloatManager.mParams, so
     * those params must exist before construction.
     */
    public BrasariaFloatClose(Context context) {
	super(context);
	this.mContext = context;
	init();
    }

    private BrasariaFloatClose(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.mContext = context;
	init();
    }

    private WindowManager getWM() {
	WindowManager wm = (WindowManager) mContext
		.getSystemService(Context.WINDOW_SERVICE);
	return wm;
    }

    private void init() {
	Logs.i("info", "winClose init");
	LayoutInflater inflater = LayoutInflater.from(mContext);
	mButtonView = inflater.inflate(Brasaria_GetResId.GetId(mContext,
		"brasaria_float_layout","layout"),null);
	mIBtn = (ImageView) mButtonView.findViewById(Brasaria_GetResId.GetId(mContext,
		"brasaria_float_out", "id"));
	((ViewGroup) mButtonView).removeView(mIBtn);
	addView(mIBtn);
	DisplayMetrics metric = new DisplayMetrics();
	getWM().getDefaultDisplay().getMetrics(metric);
	mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
	// Kept static and read by isReadyToLaunch; unlike mScreenHeight, getIsRightBigger does not
	// refresh it.
	mLauncherScreenHeight = metric.heightPixels; // 屏幕高度（像素）
	mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
	// This y is replaced by the stored value below; both default to half the screen height.
	BrasariaFloatManager.mParams.y = mScreenHeight / 2;
	Logs.i("info", "mScreenWidth=" + mScreenWidth + "mScreenHeight="
		+ mScreenHeight);
	mSharedPreferences = mContext.getSharedPreferences("brasaria_floatwin",
		Context.MODE_PRIVATE);
	// Position saved at the end of each drag, where x is either 0 or the screen width; with
	// nothing stored, the button starts at the left edge at mid height.
	int x = mSharedPreferences.getInt("float_x", 0);
	int y = mSharedPreferences.getInt("float_y", mScreenHeight / 2);
	Logs.i("info", "mScreenWidth=" + mScreenWidth + "mScreenHeight="
		+ mScreenHeight + "float_x=" + x + "float_y=" + y);
	BrasariaFloatManager.mParams.x = x;
	BrasariaFloatManager.mParams.y = y;
	mIsHide = false;
	mBrasariaFloatUtils = new BrasariaFloatUtils();
	// Each new instance starts its own heartbeat here.
	mBrasariaFloatUtils.startHeartbeat();
    }

    /**
     * Re-reads the display size and marks the button as right-side when its x is at or past the
     * middle; for width 1080 and x 540, left and right are both 540, so mIsRightBigger becomes
     * true.
     */
    private void getIsRightBigger() {
	DisplayMetrics metric = new DisplayMetrics();
	getWM().getDefaultDisplay().getMetrics(metric);
	mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
	mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
	int left = BrasariaFloatManager.mParams.x;
	int right = mScreenWidth - left;
	if (left < right) {
	    mIsRightBigger = false;
	} else {
	    mIsRightBigger = true;
	}
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	// Gives the single button the full bounds passed in, without any other child layout.
	mIBtn.layout(l, t, r, b);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
	return super.drawChild(canvas, child, drawingTime);
    }

    @SuppressLint("InlinedApi")
    public synchronized void createLauncher() {
	try {
	    if (mLauncher == null) {
		mLauncher = new BrasariaFloatLauncher(mContext);
		launcherParams = new WindowManager.LayoutParams();
		launcherParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		launcherParams.format = PixelFormat.RGBA_8888;
		// Anchors the drop target to the bottom-right corner.
		launcherParams.gravity = Gravity.END | Gravity.BOTTOM;
		getWM().addView(mLauncher, launcherParams);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * @param x
     * @param y
     * @return true 符合呼出条件 false 不符合呼出条件
     */
    @SuppressLint("NewApi")
    public boolean isReadyToLaunch(float x, float y) {
	boolean isReadyToLaunch = false;
	try {
	    int xPositionMoveView = BrasariaFloatManager.mParams.x;
	    int yPositionMoveView = BrasariaFloatManager.mParams.y;
	    float launcherLeft = mLauncher.launcherImg.getX();
	    int moveRight = BrasariaFloatManager.mParams.width + xPositionMoveView;
	    float launcherRight = launcherLeft + mLauncher.launcherImg
		    .getWidth();

	    if (xPositionMoveView > launcherLeft && moveRight < launcherRight) {
		if (yPositionMoveView + mLauncher.height + 50 >= mLauncherScreenHeight) {
		    isReadyToLaunch = true;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return isReadyToLaunch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

	boolean isIntercept = false;
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    Logs.i("info", "down");
	    isIntercept = true;
	    break;

	case MotionEvent.ACTION_UP:
	    Logs.i("info", "up");
	    isIntercept = true;
	    break;
	case MotionEvent.ACTION_MOVE:
	    Logs.i("info", "move");
	    isIntercept = true;
	    break;
	default:
	    break;
	}
	return isIntercept;
    }

    @SuppressLint({ "NewApi", "ClickableViewAccessibility" })
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	boolean status = false;
	switch (event.getAction() & MotionEvent.ACTION_MASK) {
	case MotionEvent.ACTION_DOWN:
	    // A new press stops both hide timers so the image does not change in the middle of a
	    // gesture.
	    if (mTimer != null) {
		mTimer.cancel();
	    }
	    if (mTimer2 != null) {
		mTimer2.cancel();
	    }
	    mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,
		    "brasaria_float_on","drawable"));
	    // 保存按下时指针对应的初始位置
	    mXInView = (int) event.getX();
	    mYInView = (int) event.getY();
	    // Release zeroes the press coordinates, so this records the raw screen point only for the
	    // first press after that.
	    if (mPressDownX == 0) {
		mPressDownX = (int) event.getRawX();
	    }
	    if (mPressDownY == 0) {
		mPressDownY = (int) event.getRawY();
	    }
	    Logs.i("info", "当前的X轴=" + mPressDownX + "当前的Y轴=" + mPressDownY);
	    // Removes any launcher still present, for example one kept while the confirm tip was open.
	    if (mLauncher != null) {
		getWM().removeView(mLauncher);
		mLauncher = null;
		Logs.i("info", "mLauncher removeView!!");
	    }
	    return status;
	case MotionEvent.ACTION_UP:
	    Logs.i("info", "MotionEvent.ACTION_UP");
	    int pressUpX = (int) event.getRawX();
	    int pressUpY = (int) event.getRawY();
	    Logs.i("info", "mPressDownX=" + mPressDownX + " pressUpX="
		    + pressUpX + " mPressDownY=" + mPressDownY + " pressUpY="
		    + pressUpY);
	    // 执行隐藏倒计时
	    startCountDownTimer();
	    // 抬起时与按下时指针的X,Y坐标都未变，进入APP区域
	    if (pressUpX >= mPressDownX - 5 && pressUpX <= mPressDownX + 5
		    && pressUpY >= mPressDownY - 5 && pressUpY <= mPressDownY + 5) {
		// Within 5 px on both axes counts as a tap: a press at (200, 800) released at (204, 797)
		// is a tap, while a 6 px shift on either axis is not.
		mPressDownX = 0;
		mPressDownY = 0;
		Logs.i("info", "点击事件");
		// A tap on the hidden button only restores it; a tap on the visible button opens the user
		// center menu in the stored activity.
		if (mIsHide) {
		    mIsHide = false;
		    mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,
			    "brasaria_float_on","drawable"));
		    refresh();
		} else {
		    Brasaria_Account.UserCenter_Menu(Brasaria_Entry_Model.mActivity);
		}
		mIsHide = false;
		return true;
	    }
	    Logs.i("info", "MotionEvent.ACTION_UP START MOVE");
	    mPressDownX = 0;
	    mPressDownY = 0;
	    
	    Logs.i("info", "mScreenHeight=" + mScreenHeight
		    + " and mScreentWidth=" + mScreenWidth);
	    // rawX minus getX is the view's left edge on screen; with width 1080, a left of 300 gives
	    // a right of 780, so the button snaps to x 0.
	    int left = (int) (event.getRawX() - event.getX());
	    int right = mScreenWidth - left;
	    Logs.i("info", "left=" + left + " and right=" + right);
	    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
	    if (left < right) {
		// The snap animation runs only while mCloseShown is set, but the edge position is saved
		// either way.
		if (BrasariaFloatManager.getInstance().mCloseShown) {
		    new MagneticMoveTask(0, BrasariaFloatManager.mParams.y)
			    .execute();
		}
		// 保存X轴距左边的位置和Y轴的位置
		mEditor.putInt("float_x", 0);
		// The snap task never changes y for these targets, so the saved y matches where the button
		// ends up.
		mEditor.putInt("float_y", BrasariaFloatManager.mParams.y);
		mEditor.apply();
	    } else {
		// 保存X轴距右边的位置和Y轴的位置
		mEditor.putInt("float_x", mScreenWidth);
		mEditor.putInt("float_y", BrasariaFloatManager.mParams.y);
		mEditor.apply();
		if (BrasariaFloatManager.getInstance().mCloseShown) {
		    new MagneticMoveTask(mScreenWidth,
			    BrasariaFloatManager.mParams.y).execute();
		}
	    }
	    // 判断关闭图标是否在呼出区域内
	    if (mLauncher != null) {
		boolean isReadyToLaunch = isReadyToLaunch(event.getX(),
			event.getY());
		if (isReadyToLaunch) {
		    // 呼出关闭窗口
		    mBrasaria_Tip = new Brasaria_Tip(
			    Brasaria_Entry_Model.mActivity,
		    false,
		    Brasaria_GetResId.GetString(mContext,"brasaria_float_la_confirm"),
		    Brasaria_GetResId.GetString(mContext,"brasaria_float_la_cancel"),
		    Brasaria_GetResId.GetString(mContext, "brasaria_float_la_tiptext"),
			    new Brasaria_Tip.OnTipClickListener() {
				@Override
				@SuppressLint("InlinedApi")
				public void onClickConfirm() {
				    // gone() runs even when the launcher is already null.
				    BrasariaFloatManager.getInstance().gone();
				    if (mLauncher != null) {
					getWM().removeView(mLauncher);
					mLauncher = null;
					// After confirmation the window is hidden, and a sensor callback shows it
					// again only if the close window is not shown and mIsClose is false; the
					// listener then unregisters itself.
					BrasariaFloatSensor.getInstance()
						.registerListener(
							new BrasariaFloatSensor.BrasariaSensorListener() {
							    @Override
							    public void callback() {
								if (!BrasariaFloatManager
									.getInstance().mCloseShown
									&& !BrasariaFloatManager.getInstance().mIsClose) {
								    // 重置
								    BrasariaFloatManager
									    .getInstance().init();
								    // 重新show
								    BrasariaFloatManager
									    .getInstance().show();
								    BrasariaFloatSensor
									    .getInstance()
									    .unregisterListener();

								}
							    }
							});
					BrasariaFloatManager.getInstance().reset();
					Logs.i("info",
						"onClickConfirmm Launcher removeView!!");
				    } else {
					Logs.i("info",
						"onClickConfirm mLauncher is null!!");
				    }
				}

				@Override
				public void onClickCancel() {
				    if (mLauncher != null) {
					getWM().removeView(mLauncher);
					mLauncher = null;
					Logs.i("info",
						"onClickCancel mLauncher removeView!!");
				    } else {
					Logs.i("info",
						"onClickCancel mLauncher is null!!");
				    }
				    // Cancel keeps the float window and redraws the button for its current side.
				    refresh();

				}
			    });
		    mBrasaria_Tip.setTitleText(Brasaria_GetResId.GetString(mContext, "brasaria_float_la_titile"));
		    mBrasaria_Tip.show();
		    // This runs as soon as the tip is shown, not after the user answers.
		    refresh();
		} else {
		    // 取消关闭窗口 不移除关闭Sdk接口
		    if (mLauncher != null) {
			getWM().removeView(mLauncher);
			mLauncher = null;
			Logs.i("info", "mLauncher removeView!!");
		    }
		    refresh();
		}
	    } else {
		if (mLauncher != null) {
		    getWM().removeView(mLauncher);
		    mLauncher = null;
		    Logs.i("info", "mLauncher removeView!!");
		}
	    }
	    break;
	case MotionEvent.ACTION_MOVE:
	    Logs.i("info", "ACTION_MOVE start auto move");

	    int moveX = (int) event.getRawX();
	    int moveY = (int) event.getRawY();
	    // Any movement cancels the hidden state.
	    mIsHide = false;
	    // Moves within 5 px of the press point are ignored, so a tap neither shifts the button nor
	    // creates the launcher.
	    if (moveX >= mPressDownX - 5 && moveX <= mPressDownX + 5
		    && moveY >= mPressDownY - 5
		    && moveY <= mPressDownY + 5) {
		return true;
	    }
	    Logs.i("info", "ACTION_MOVE:mPressDownX=" + mPressDownX
		    + " moveX=" + moveX + " mPressDownY=" + mPressDownY
		    + " moveY=" + moveY);
	    // The window moves first; then the launcher is created if needed, and its image shows
	    // whether releasing now would open the close tip.
	    updatePostion((int) event.getRawX(), (int) event.getRawY());
	    createLauncher();
	    if (mLauncher != null) {
		mLauncher.updateLauncherStatus(isReadyToLaunch(event.getRawX(),
			event.getRawY()));
	    }
	    break;
	default:
	    break;
	}
	// Only actions that leave the switch reach super.onTouchEvent; the press, tap and jitter paths
	// return earlier.
	status = super.onTouchEvent(event);
	return status;
    }

    /**
     * Example: raw x 500 with an in-view offset of 40 puts the window at x 460.
     */
    private void updatePostion(int x, int y) {
	BrasariaFloatManager.mParams.x = x - mXInView;
	BrasariaFloatManager.mParams.y = y - mYInView;
	getWM().updateViewLayout(this, BrasariaFloatManager.mParams);
    }

    /**
     * Restarts the 3 s first stage, whose finish starts the 2 s second stage, so the hidden look
     * appears 5 s after the last release.
     */
    public void startCountDownTimer() {
	if (mTimer != null) {
	    mTimer.cancel();
	}
	mTimer = new MyCountDownTimer(3000L, 1000L);
	mTimer.start();
    }

    public void startCountDownTimer2() {
	if (mTimer2 != null) {
	    mTimer2.cancel();
	}
	mIsHide = false;
	mTimer2 = new MyCountDownTimer2(2000L, 1000L);
	mTimer2.start();
	// The side is computed now so that the second timer's finish picks the image for the edge the
	// button rests on.
	getIsRightBigger();
    }

    /**
     * Picks the image from three conditions: side (mIsRightBigger), the manager's mFeedBack flag
     * and mIsHide. Hidden images use FIT_START on the right side and FIT_END on the left, and
     * visible images are followed by invalidate. MyCountDownTimer2 repeats the hidden choices, so
     * the two must change together.
     */
    public synchronized void refresh() {
	Logs.i("info", "==refresh==");
	getIsRightBigger();
	if (mIsRightBigger) {
	    if (BrasariaFloatManager.getInstance().mFeedBack) {
		if (mIsHide) {
		    mIBtn.setScaleType(ImageView.ScaleType.FIT_START);
		    mIBtn.setImageResource(Brasaria_GetResId.GetId(
			    mContext,"brasaria_float_on_left_new", "drawable"));
		} else {
		    mIBtn.setImageDrawable(getResources().getDrawable(
			    Brasaria_GetResId.GetId(mContext,
				    "brasaria_float_left_new","drawable")));
		    mIBtn.invalidate();
		}
	    } else {
		if (mIsHide) {
		    mIBtn.setScaleType(ImageView.ScaleType.FIT_START);
		    mIBtn.setImageResource(Brasaria_GetResId.GetId(
			    mContext,"brasaria_float_on_left", "drawable"));
		} else {
		    mIBtn.setImageDrawable(getResources().getDrawable(
			    Brasaria_GetResId.GetId(mContext,
				    "brasaria_float_on", "drawable")));
		    mIBtn.invalidate();
		}
	    }

	} else {
	    if (BrasariaFloatManager.getInstance().mFeedBack) {
		if (mIsHide) {
		    mIBtn.setScaleType(ImageView.ScaleType.FIT_END);
		    mIBtn.setImageResource(Brasaria_GetResId.GetId(
			    mContext,"brasaria_float_on_rigth_new",
			    "drawable"));
		} else {
		    mIBtn.setImageDrawable(getResources().getDrawable(
			    Brasaria_GetResId.GetId(mContext,
				    "brasaria_float_rigth_new","drawable")));
		    mIBtn.invalidate();
		}
	    } else {
		if (mIsHide) {
		    mIBtn.setScaleType(ImageView.ScaleType.FIT_END);
		    mIBtn.setImageResource(Brasaria_GetResId.GetId(
			    mContext, "brasaria_float_on_rigth",
			    "drawable"));
		} else {
		    mIBtn.setImageDrawable(getResources().getDrawable(
			    Brasaria_GetResId.GetId(mContext,
				    "brasaria_float_on", "drawable")));
		    mIBtn.invalidate();
		}
	    }
	}
    }

    /**
     * Slides the window toward a target edge in 10 px steps, changing mParams on a background
     * thread and applying each step on the UI thread through publishProgress.
     */
    private class MagneticMoveTask extends AsyncTask<Void, Void, Void> {

	private int pX;
	private int pY;
	private int deltaX;
	private int deltaY;

	public MagneticMoveTask(int x, int y) {
	    this.pX = x;
	    this.pY = y;
	}

	@Override
	protected void onPreExecute() {
	    // Deltas subtract the absolute current position, so below only their sign and whether
	    // deltaX is zero matter.
	    deltaX = pX - Math.abs(BrasariaFloatManager.mParams.x);
	    deltaY = pY - Math.abs(BrasariaFloatManager.mParams.y);
	}

	@Override
	protected Void doInBackground(Void... params) {
	    // deltaX is zero only when the button already sits at the target x. deltaY then cannot be
	    // positive, and a negative value means y is already below 0, so neither y loop runs.
	    if (deltaX == 0) {
		if (deltaY > 0) {
		    while (BrasariaFloatManager.mParams.y <= mScreenHeight) {
			BrasariaFloatManager.mParams.y += 10;
			publishProgress();
		    }
		} else if (deltaY < 0) {
		    while (BrasariaFloatManager.mParams.y >= 0) {
			BrasariaFloatManager.mParams.y -= 10;
			publishProgress();
		    }
		}
		return null;
	    } else {
		// The loops stop one step past the edge: from x 300 toward 0 they end at -10, and from 700
		// toward 1080 they end at 1090.
		if (deltaX >= 0) {
		    while (BrasariaFloatManager.mParams.x <= mScreenWidth) {
			BrasariaFloatManager.mParams.x += 10;
			publishProgress();
		    }
		} else {
		    while (BrasariaFloatManager.mParams.x >= 0) {
			BrasariaFloatManager.mParams.x -= 10;
			publishProgress();
		    }
		}
		return null;
	    }

	}

	@Override
	protected void onProgressUpdate(Void... values) {
	    try {
		getWM().updateViewLayout(BrasariaFloatClose.this,
			BrasariaFloatManager.mParams);
	    } catch (Exception e) {
		Logs.i("info", e.toString());
	    }
	}

    }

    @SuppressLint("NewApi")
    private class MyCountDownTimer extends CountDownTimer {
	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long)} callbacks.
	 */
	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
	    super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
	    if (!mIsTransparent) {
		Logs.i("info", "MyCountDownTimer:onFinish:");
		if (BrasariaFloatManager.getInstance().mCloseShown) {
		    mIBtn.setImageResource(Brasaria_GetResId.GetId(
			    mContext,"brasaria_float_click", "drawable"));
		    startCountDownTimer2();
		}
	    }
	}

    }

    /**
     * Second stage: after 2 s, under the same two conditions, it marks the button hidden and shows
     * the side-aligned image used by refresh's hidden branch.
     */
    private class MyCountDownTimer2 extends CountDownTimer {
	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long)} callbacks.
	 */
	public MyCountDownTimer2(long millisInFuture, long countDownInterval) {
	    super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
	    if (!mIsTransparent) {
		Logs.i("info", "MyCountDownTimer:onFinish:"
			+ BrasariaFloatManager.getInstance().mCloseShown);
		if (BrasariaFloatManager.getInstance().mCloseShown) {
		    // Set before the image, so the next tap restores the button instead of opening the
		    // menu.
		    mIsHide = true;
		    if (mIsRightBigger) {
			if (BrasariaFloatManager.getInstance().mFeedBack) {
			    mIBtn.setScaleType(ImageView.ScaleType.FIT_START);
			    mIBtn.setImageResource(Brasaria_GetResId
				    .GetId(mContext,"brasaria_float_on_left_new",
					    "drawable"));
			} else {
			    mIBtn.setScaleType(ImageView.ScaleType.FIT_START);
			    mIBtn.setImageResource(Brasaria_GetResId
				    .GetId(mContext,"brasaria_float_on_left",
					    "drawable"));
			}
		    } else {
			if (BrasariaFloatManager.getInstance().mFeedBack) {
			    mIBtn.setScaleType(ImageView.ScaleType.FIT_END);
			    mIBtn.setImageResource(Brasaria_GetResId
				    .GetId(mContext,"brasaria_float_on_rigth_new",
					    "drawable"));
			} else {
			    mIBtn.setScaleType(ImageView.ScaleType.FIT_END);
			    mIBtn.setImageResource(Brasaria_GetResId
				    .GetId(mContext,
					    "brasaria_float_on_rigth", "drawable"));
			}
		    }
		}
	    }
	}

    }

}
