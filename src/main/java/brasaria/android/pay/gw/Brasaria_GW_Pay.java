/*
 * Opens a payment web page for the current charge. A lazily created shared instance builds a new
 * Brasaria_GW_ShowDialog for each accepted URL and keeps the latest one, so later activity results
 * can be forwarded to it.
 */
package brasaria.android.pay.gw;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;

public class Brasaria_GW_Pay {
	
	public static Brasaria_GW_Pay mBrasaria_GW_Pay;
	public Brasaria_GW_ShowDialog dialog;
	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static Brasaria_GW_Pay getInstance(){
		if(mBrasaria_GW_Pay == null){
			mBrasaria_GW_Pay = new Brasaria_GW_Pay();
		}
		return mBrasaria_GW_Pay;
	}
	/**
	 * 弹出webview
	 * @param context
	 * @param pUrl
	 */
	public void startPay(Context context,String pUrl){
		// A URL that IsNull flags gets a toast and a failure report with the current charge's
		// order and prop ids, and no dialog is opened.
		if(Brasaria_Statics.IsNull(pUrl)){
			Brasaria_Toast.makeText(context, context.getString(Brasaria_GetResId.GetId(context, "brasaria_tip_gw_payurlerror", "string")), Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.PraseData_Error, Brasaria_Entry_Model
					.getInstance().mChargeInfo.getOrderId(),
					Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}else{
			// Each accepted URL replaces the stored dialog, so results go only to the newest one.
			dialog = new Brasaria_GW_ShowDialog(context);
			dialog.show_webview(pUrl);
		}
	}
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data){
		// Does nothing until startPay has opened a dialog.
		if(dialog != null)dialog.onActivityResultBrasariaPay(requestCode, resultCode, data);
	}
}
