/*
 * Drop target shown at the bottom of the screen while the floating button is dragged. It inflates
 * its layout into itself, exposes the image and its declared size, and swaps the image to show
 * whether releasing now would close the float window.
 */
package brasaria.android.FloatWin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class BrasariaFloatLauncher extends LinearLayout {

    private View mView;
    public ImageView launcherImg;
    public int width;
    public int height;
    private Context mContext;

    public BrasariaFloatLauncher(Context context) {
	super(context);
	this.mContext = context;
	init();
    }

    private BrasariaFloatLauncher(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.mContext = context;
	init();
    }

    private void init() {
	LayoutInflater inflater = LayoutInflater.from(mContext);
	mView = inflater.inflate(Brasaria_GetResId.GetId(mContext,
	        "brasaria_float_launcher","layout"), this);
	launcherImg = (ImageView) mView.findViewById(Brasaria_GetResId.GetId(
	        mContext,"brasaria_float_launcher_img", "id"));
	// Declared layout sizes, read before any measurement; BrasariaFloatClose adds height to the
	// button's y in its launch-zone test.
	width = launcherImg.getLayoutParams().width;
	height = launcherImg.getLayoutParams().height;
	Logs.i("info", "launcherImg  width=" + width + "height=" + height);
    }

    /**
     * Called on each drag move with the latest zone test result.
     */
    public void updateLauncherStatus(boolean isReadyToLaunch) {
	if (isReadyToLaunch) {
	    launcherImg.setImageResource(Brasaria_GetResId.GetId(
		            mContext, "brasaria_float_delete_up",
		    "drawable"));
	} else {
	    launcherImg.setImageResource(Brasaria_GetResId.GetId(
		            mContext, "brasaria_float_delete_on",
		    "drawable"));
	}
    }

}
