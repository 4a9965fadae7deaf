/*
 * Runs the splash screen shown before the game: onCreate reads the game activity class, a
 * game-logo flag, a per-logo display time (default 2000 ms) and an orientation from the manifest
 * meta-data, then asks the channel dispatcher to initialise. If the dispatcher returns true, its
 * onFinished callback continues the flow; otherwise initLogo shows the bundled platform logo. Both
 * paths may then run a chain of up to five numbered game logos, each shown for mLogoTime ms, which
 * stops at the first missing drawable. The flow ends in enterGameActivity, which starts the game
 * and finishes this activity 15 s later through the static mLogoActivity handle, also used by
 * closeLogoActivity.
 */
package brasaria.android.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_LogoScreen_Activity extends Activity {
	/**
	 * Set in onCreate and cleared by closeLogoActivity or by the delayed close in
	 * enterGameActivity, so code outside this instance can finish the splash.
	 */
	private static Activity mLogoActivity = null;

	private Drawable mDrawable;
	private String mGameClass;
	private long mLogoTime;
	private Class<?> gameActivityClass = null;
	private RelativeLayout relativeLayout = null;
	private ImageView mLogoImg;
	/**
	 * True until the first shown logo builds the view tree; after that, each later logo only swaps
	 * its drawable into the same ImageView.
	 */
	private boolean mInitLayoutFlag;
	/**
	 * Value 1 runs the game-logo chain after the first logo; any other value, including 0 for a
	 * missing key, goes straight to the game.
	 */
	private int mGameLogoFlag;
	private String mScreenFlag;

	@SuppressLint("InlinedApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 非任务根时再次以MAIN启动的实例直接关闭，避免重复打开
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				Log.i("msg", "!this.isTaskRoot(), finish it");
				finish();
				return;
			}
		}

		// Must be assigned before dispalyChannelsLogo and initLogo run, since both pass this
		// static to the dispatcher or post work through it.
		mLogoActivity = this;
		mInitLayoutFlag = true;
		mDrawable = null;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before any content is set; setContentView is only
		// called later, in setActivtiylayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// A missing class name leaves gameActivityClass null, and enterGameActivity then exits the
			// process instead of starting a game.
			mGameClass = appInfo.metaData.getString("brasaria_class_name");
			mGameLogoFlag = appInfo.metaData.getInt("ourplam_logo_flag");
			if (mGameClass != null) {
				gameActivityClass = Class.forName(mGameClass);
			}
			mLogoTime = appInfo.metaData.getInt("ourplam_logotime");
			// Bundle.getInt yields 0 for a missing key, so an absent or zero value falls back to
			// 2000 ms per logo.
			if (mLogoTime == 0) {
				mLogoTime = 2000L;
			}
			mScreenFlag = appInfo.metaData.getString("brasaria_screenOrientation");
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean channelsInitFlag = dispalyChannelsLogo();
		// True means the dispatcher handles initialisation and its onFinished callback carries the
		// flow on; false falls back to the bundled logo.
		if (!channelsInitFlag) {
			initLogo();
		}
	}

	/**
	 * 关闭LogoActivity.
	 */
	public static void closeLogoActivity() {
		if (mLogoActivity != null) {
			mLogoActivity.finish();
			mLogoActivity = null;
		}
	}

	/**
	 * Loads the channel base class, then sends a "channelsinit" request to the dispatcher and
	 * returns the dispatcher's boolean; the logo sequence itself resumes in the callback.
	 */
	private boolean dispalyChannelsLogo() {
		try {
			Brasaria_Channels_Manage.getInstance().init_BaseClass();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// 渠道初始化
		HashMap<String, Object> initParams = new HashMap<String, Object>();
		initParams.put("function_name", "channelsinit");
		boolean ret = Brasaria_Entry.getInstance(this)
				.Brasaria_channelsDispatcher(
						mLogoActivity,
						initParams,
						new Brasaria_DispatcherCallBack() {
							@Override
							public void onFinished(String data) {
								Log.i("info",
										"Brasaria_LogoScreen_Activity onFinished data = "
												+ data);
								// runOnUiThread runs the logo steps on the UI thread whatever
								// thread calls onFinished; the Handlers created in those steps
								// bind to the current thread's looper.
								mLogoActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mGameLogoFlag == 1) {
											dispalyGameLogo1();
										} else {
											mLogoImg = null;
											enterGameActivity();
										}
									}
								});
							}
						});
		Log.i("info",
				"Brasaria_LogoScreen_Activity dispalyChannelsLogo ret = " + ret);
		return ret;
	}

	/**
	 * Chooses the landscape or portrait platform logo from mScreenFlag. With no drawable, it moves
	 * straight on to the game logos or the game; otherwise it shows the logo and continues after
	 * mLogoTime ms.
	 */
	private void initLogo() {
		mLogoActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mScreenFlag.equals("landscape")) {
						mDrawable = Brasaria_GetResId.GetDrawable(
								mLogoActivity, "brasaria_logo_landscape");
					} else {
						mDrawable = Brasaria_GetResId.GetDrawable(
								mLogoActivity, "brasaria_logo_protrait");
					}
				} catch (Exception e) {
					// A missing resource, or a null mScreenFlag making equals throw, both count as
					// "no platform logo".
					mDrawable = null;
				}
				Log.i("info", "Brasaria_LogoScreen_Activity onCreate mLogoTime = "
						+ mLogoTime);
				Log.i("info", "Brasaria_LogoScreen_Activity onCreate mGameLogoFlag = "
						+ mGameLogoFlag);
				if (mDrawable == null) {
					if (mGameLogoFlag == 1) {
						dispalyGameLogo1();
					} else {
						mLogoImg = null;
						enterGameActivity();
					}
				} else {
					setActivtiylayout();
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if (mGameLogoFlag == 1) {
								dispalyGameLogo1();
							} else {
								enterGameActivity();
							}
						}
					};
					// With the default of 2000 ms, the next step runs two seconds after the logo
					// appears.
					handler.postDelayed(runnable, mLogoTime);
				}
			}
		});
	}

	@SuppressLint("InlinedApi")
	private void setActivtiylayout() {
		if (mDrawable != null) {
			if (mInitLayoutFlag) {
				relativeLayout = new RelativeLayout(this);
				mLogoImg = new ImageView(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				relativeLayout.setLayoutParams(params);
				mInitLayoutFlag = false;

				mLogoImg.setImageDrawable(mDrawable);
				mLogoImg.setScaleType(ImageView.ScaleType.FIT_XY);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				mLogoImg.setLayoutParams(params1);
				relativeLayout.addView(mLogoImg);
				setContentView(relativeLayout);
				Log.i("info", "logo setActivtiylayout");
			} else {
				mLogoImg.setImageDrawable(mDrawable);
			}
		}
	}

	/**
	 * dispalyGameLogo1 to dispalyGameLogo5 form a chain: each loads its numbered drawable for the
	 * orientation, shows it, and after mLogoTime calls the next one. For example, with only logos
	 * 1 and 2 present and 2000 ms, the user sees logo 1 for 2 s and logo 2 for 2 s, then logo 3 is
	 * missing and the game starts at once.
	 */
	private void dispalyGameLogo1() {
		try {
			if (mScreenFlag.equals("landscape")) {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_landscape1");
			} else {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_portrait1");
			}
		} catch (Exception e) {
			mDrawable = null;
		}
		Log.i("info", "dispalyGameLogo1 " + "mDrawable =" + mDrawable);
		if (mDrawable == null) {
			enterGameActivity();
		} else {
			setActivtiylayout();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dispalyGameLogo2();
				}
			};
			handler.postDelayed(runnable, mLogoTime);
		}
	}

	private void dispalyGameLogo2() {
		try {
			if (mScreenFlag.equals("landscape")) {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_landscape2");
			} else {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_portrait2");
			}
		} catch (Exception e) {
			mDrawable = null;
		}
		if (mDrawable == null) {
			enterGameActivity();
		} else {
			setActivtiylayout();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dispalyGameLogo3();
				}
			};
			handler.postDelayed(runnable, mLogoTime);
		}
	}

	private void dispalyGameLogo3() {
		try {
			if (mScreenFlag.equals("landscape")) {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_landscape3");
			} else {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_portrait3");
			}
		} catch (Exception e) {
			mDrawable = null;
		}
		if (mDrawable == null) {
			enterGameActivity();
		} else {
			setActivtiylayout();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dispalyGameLogo4();
				}
			};
			handler.postDelayed(runnable, mLogoTime);
		}
	}

	private void dispalyGameLogo4() {
		try {
			if (mScreenFlag.equals("landscape")) {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_landscape4");
			} else {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_portrait4");
			}
		} catch (Exception e) {
			mDrawable = null;
		}
		if (mDrawable == null) {
			enterGameActivity();
		} else {
			setActivtiylayout();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dispalyGameLogo5();
				}
			};
			handler.postDelayed(runnable, mLogoTime);
		}
	}

	private void dispalyGameLogo5() {
		try {
			if (mScreenFlag.equals("landscape")) {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_landscape5");
			} else {
				mDrawable = Brasaria_GetResId.GetDrawable(Brasaria_LogoScreen_Activity.this,
						"brasaria_gamelogo_portrait5");
			}
		} catch (Exception e) {
			mDrawable = null;
		}
		if (mDrawable == null) {
			enterGameActivity();
		} else {
			setActivtiylayout();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// The fifth logo is the last in the chain, so after its display time the game
					// starts.
					enterGameActivity();
				}
			};
			handler.postDelayed(runnable, mLogoTime);
		}
	}

	/**
	 * Starts the game activity and keeps this activity alive for 15 s before finishing it, unless
	 * closeLogoActivity finishes it earlier.
	 */
	private void enterGameActivity() {
		if (gameActivityClass != null) {
			Intent intent = new Intent(this, gameActivityClass);
			startActivity(intent);

			Handler closeHandler = new Handler();
			Runnable closeRunnable = new Runnable() {
				@Override
				public void run() {
					// The handle may already have been cleared by closeLogoActivity, and then
					// nothing is finished twice.
					if (mLogoActivity != null) {
						mLogoActivity.finish();
						mLogoActivity = null;
					}
				}
			};
			closeHandler.postDelayed(closeRunnable, 15 * 1000);

			int inAnim = Brasaria_GetResId.GetId(this, "brasaria_in_anim", "anim");
			int outAnim = Brasaria_GetResId.GetId(this, "brasaria_out_anim", "anim");
			// Applies the named animation resources to the transition just started by
			// startActivity.
			overridePendingTransition(inAnim, outAnim);
		} else {
			System.exit(0);
		}
	}
}
