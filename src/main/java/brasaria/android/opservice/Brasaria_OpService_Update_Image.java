/*
 * Receives the result of the image picker opened by Brasaria_OpService_Update_Image_Model and
 * passes the chosen image, or null, to that model's upload.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import brasaria.tools.android.logs.Logs;

/**
 * 接收图片选择的结果, 交给 Brasaria_OpService_Update_Image_Model 上传.
 */
public class Brasaria_OpService_Update_Image {
    private static Brasaria_OpService_Update_Image mUpdate_Image = new Brasaria_OpService_Update_Image();

    private Brasaria_OpService_Update_Image() {
    }

    public static Brasaria_OpService_Update_Image getInstance() {
        return mUpdate_Image;
    }

    public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.i("info", "Brasaria_OpService_Update_Image requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Results for other request codes belong to other flows and are ignored.
        if (requestCode != Brasaria_OpService_Update_Image_Model.REQUEST_CODE_PICK_IMAGE) {
            return;
        }
        Uri image = null;
        // A cancelled pick or missing data leaves image null, so the page's callback still
        // receives "false".
        if (resultCode == Activity.RESULT_OK && data != null) {
            image = data.getData();
        }
        // The activity is only used as a context when an image was picked; a null image is
        // answered before the context is touched.
        Brasaria_OpService_Update_Image_Model.getInstance().uploadImage(Brasaria_OpService_Activity.mOpService_Activity, image);
    }
}
