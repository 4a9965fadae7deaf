/*
 * Keeps at most one loading dialog, with a spinning image and an optional message, in a static
 * field. show_Loading dismisses any dialog already showing before it creates and shows a new one,
 * and stop_Loading dismisses and clears it. Both are synchronized on the class, so their checks
 * and updates of the shared field do not interleave.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Loading {
	
	//element
	private static Dialog mDialog = null;

	/**
	 * 创建菊花 Dialog
	 * @param context
	 * @param msg
	 */
	private static Dialog createLoadingDialog(Context context, String msg, boolean cancelable){
		//view init
		LayoutInflater 	inflater = LayoutInflater.from(context);
		View 			v 		 = inflater.inflate(Brasaria_GetResId.GetId(context, "brasaria_loading", "layout"), null);
		// The view with id brasaria_loading, found inside the inflated tree, is what becomes the
		// dialog content below.
		LinearLayout 	layout   = (LinearLayout) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loading", "id"));
		ImageView  		loadingImage = (ImageView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingimg", "id"));
		TextView    	tipTextView = (TextView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingmsg", "id"));
		//animation
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				context, Brasaria_GetResId.GetId(context, "brasaria_loading_anim", "anim"));
        loadingImage.startAnimation(loadingAnimation);
        //set msg
        if(msg == null){
        	tipTextView.setVisibility(View.GONE);
        }else{
            tipTextView.setText(msg);
        }
        //dialog
        Dialog loadingDialog = new Dialog(context, Brasaria_GetResId.GetId(context, "brasaria_loading_style", "style"));
        // cancelable controls only the back key; outside touches never cancel this dialog.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;
	}
	

	/**
	 * 在需要调用菊花的时机调用
	 * @param context
	 * @param msg
	 */
	public synchronized static void show_Loading(Context context, String msg, boolean cancelable){
	    // A repeat call replaces the current dialog rather than stacking a second one on top.
	    if(mDialog != null){
	    	mDialog.dismiss();
	    	mDialog = null;
	    }
		Logs.i("info", "msg == " + msg + ", con == " + context);
	    mDialog = createLoadingDialog(context, msg, cancelable);
		mDialog.show();
	}
	
	/**
	 * stop
	 */
	public synchronized static void stop_Loading(){
		// Does nothing when no dialog is showing, so it can be called more than once.
		if(mDialog != null){
	    	mDialog.dismiss();
	    	mDialog = null;
	    }
	}

}
