/*
 * Provides a short-lived activity that publishes itself through a static field for other opservice
 * classes and starts the game-image update on creation. If starting the update throws, or once an
 * activity result arrives and is forwarded to Brasaria_OpService_Update_Image, it finishes itself,
 * clears the handle and sets the model's activity flag back to false.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Activity extends Activity {

    /**
     * Static handle read by Brasaria_OpService_Entry for network calls; null whenever this activity
     * is not live.
     */
    public static Brasaria_OpService_Activity mOpService_Activity;

    public static Brasaria_OpService_Activity getOpServiceActivity() {
        return mOpService_Activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOpService_Activity = this;
        try {
            Brasaria_OpService_Update_Image_Model.getInstance()
                    .updateGameImage();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e("info", " Brasaria_OpService_Activity onCreate e=" + e);
            // Closing on failure also resets the model flag, so the activity isn't counted as
            // open.
            closeOpServiceActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.i("info", "Brasaria_OpService_Activity onActivityResult");
        Brasaria_OpService_Update_Image.getInstance().serviceActivityResult(requestCode, resultCode,
                data);
        // Results are handled once: after forwarding the result, the activity closes.
        closeOpServiceActivity();
    }

    private void closeOpServiceActivity() {
        if (mOpService_Activity != null) {
            mOpService_Activity.finish();
            mOpService_Activity = null;
        }
        // The flag reset runs even when the handle was already null.
        Brasaria_OpService_Update_Image_Model.getInstance().setOpServiceActFlag(false);
    }
}
