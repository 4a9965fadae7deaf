/*
 * Uploads an image from the service center page. setUpdateImageInfo stores the upload URL, the
 * size limit and the page callback. updateGameImage opens the picker with REQUEST_CODE_PICK_IMAGE,
 * and Brasaria_OpService_Update_Image passes the result to uploadImage. uploadImage reads the
 * image on a worker thread, stopping once it exceeds the limit. It then posts the image as one
 * multipart part through an HTTP or HTTPS client proxy. answer delivers the server reply, or
 * "false", to the page callback on the main thread.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.tools.android.http.Brasaria_Client;
import brasaria.tools.android.http.Brasaria_ClientProxy;
import brasaria.tools.android.http.Brasaria_SSLClientProxy_ex;
import brasaria.tools.android.logs.Logs;

/**
 * 服务中心上传图片: 保存页面 invokeSdkUploadImg 给的上传地址(uploadurl)、大小上限(filesize, 字节)
 * 和页面的回调, 打开图片选择, 把选中的图片以 multipart/form-data (字段 "file") POST 到上传地址.
 * 页面回调收到上传地址的回复; 没有上传(取消选择、超过上限、读取或网络失败)时收到 "false".
 */
public class Brasaria_OpService_Update_Image_Model {
    public static final int REQUEST_CODE_PICK_IMAGE = 1101201;
    /**
     * Marks the start and end of the single part, and is repeated in the Content-Type header so
     * the server can split the body.
     */
    private static final String BOUNDARY = "brasariaUploadImageBoundary";

    private static Brasaria_OpService_Update_Image_Model mModel = new Brasaria_OpService_Update_Image_Model();
    private String mUploadUrl;
    private String mFileSize;
    private CallBackFunction mCallBack;
    /**
     * Kept by the setter, read by the getter, and cleared by cleanUpdateImageModel.
     */
    private boolean mOpServiceActFlag;

    private Brasaria_OpService_Update_Image_Model() {
    }

    public static Brasaria_OpService_Update_Image_Model getInstance() {
        return mModel;
    }

    public void setUpdateImageInfo(String uploadUrl, String fileSize, CallBackFunction callBack) {
        mUploadUrl = uploadUrl;
        mFileSize = fileSize;
        mCallBack = callBack;
    }

    public void setOpServiceActFlag(boolean flag) {
        mOpServiceActFlag = flag;
    }

    public boolean getOpServiceActFlag() {
        return mOpServiceActFlag;
    }

    /**
     * Resets everything to the initial state; an upload already running keeps its own copies of
     * URL, limit and callback.
     */
    public void cleanUpdateImageModel() {
        mUploadUrl = null;
        mFileSize = null;
        mCallBack = null;
        mOpServiceActFlag = false;
    }

    /**
     * 在 Brasaria_OpService_Activity 上打开图片选择.
     */
    public void updateGameImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Brasaria_OpService_Activity.mOpService_Activity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 上传选中的图片, 结果交给页面的回调. image 为 null 表示没有选图片.
     */
    public void uploadImage(Context context, final Uri image) {
        // Snapshots the fields before the worker starts, so a reset or new setUpdateImageInfo
        // during the upload does not change this upload.
        final String uploadUrl = mUploadUrl;
        final String fileSize = mFileSize;
        final CallBackFunction callBack = mCallBack;
        if (image == null) {
            answer(callBack, "false");
            return;
        }
        // The worker thread uses the application context, not the activity it was given.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "false";
                try {
                    // fileSize must be a whole number of bytes: " 2097152 " trims to 2097152; null
                    // or non-numeric text throws, and the page receives "false".
                    long maxSize = Long.parseLong(fileSize.trim());
                    byte[] imageData = readImage(appContext, image, maxSize);
                    if (imageData == null) {
                        Logs.i("info", "opservice updateImage refused, larger than " + maxSize);
                    } else {
                        String reply = post(appContext, uploadUrl, image, imageData);
                        // A null or empty server reply counts as failure, so result stays "false".
                        if (reply != null && reply.length() > 0) {
                            result = reply;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.e("info", "opservice updateImage e =" + e);
                }
                // Called after the try block, so a caught failure still answers "false".
                answer(callBack, result);
            }
        }).start();
    }

    /**
     * 读出图片, 超过 maxSize 字节时返回 null.
     */
    private byte[] readImage(Context context, Uri image, long maxSize) throws Exception {
        InputStream is = context.getContentResolver().openInputStream(image);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int l;
            while ((l = is.read(buffer)) > -1) {
                bos.write(buffer, 0, l);
                // Checked after every chunk, so reading stops early: with maxSize 10000, the
                // second 8192-byte chunk brings the total to 16384 and null is returned. An image
                // of exactly maxSize bytes passes.
                if (bos.size() > maxSize) {
                    return null;
                }
            }
            return bos.toByteArray();
        } finally {
            is.close();
        }
    }

    private String post(Context context, String uploadUrl, Uri image, byte[] imageData) throws Exception {
        // The MIME type comes from the content resolver, with application/octet-stream used when
        // it is unknown.
        String type = context.getContentResolver().getType(image);
        if (type == null) {
            type = "application/octet-stream";
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Body layout: boundary line, part headers naming the field "file" and the URI's last path
        // segment, a blank line, the raw bytes, then the closing boundary ending in "--".
        body.write(("--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + image.getLastPathSegment() + "\"\r\n"
                + "Content-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
        body.write(imageData);
        body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

        Brasaria_Client client;
        // A case-insensitive https prefix selects the SSL client proxy; any other URL uses the
        // plain proxy.
        if (uploadUrl.toUpperCase().startsWith("HTTPS")) {
            client = new Brasaria_SSLClientProxy_ex(context);
        } else {
            client = new Brasaria_ClientProxy();
        }
        client.update(uploadUrl);
        client.setPostValue(body.toByteArray());
        HashMap<String, String> header = Brasaria_Statics.getHeader();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            client.setHeader(entry.getKey(), entry.getValue());
        }
        client.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        try {
            byte[] b = client.call();
            // No reply bytes gives null; otherwise the reply is decoded as UTF-8 and trimmed.
            return b == null ? null : new String(b, "UTF-8").trim();
        } finally {
            // The client is closed even when call throws.
            client.close();
        }
    }

    private void answer(final CallBackFunction callBack, final String result) {
        Logs.i("info", "opservice updateImage result =" + result);
        // With no callback, for example after cleanUpdateImageModel, the result is only logged.
        if (callBack == null) {
            return;
        }
        // Posts to the main looper, so the page callback runs on the main thread whether answer is
        // called from the UI thread (no image) or from the worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onCallBack(result);
            }
        });
    }
}
