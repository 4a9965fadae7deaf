/*
 * Checks runtime permissions on Android 6.0 and later and asks for the ones not yet granted; on
 * older versions every check passes. checkPermission collects the missing permissions and hands
 * them to RequestPermissions. If any of them needs a rationale, the rationale helper makes the
 * request; otherwise RequestPermissions makes it itself, so each call sends one request with
 * REQUEST_CODE_ASK_PERMISSIONS. The grant arrives later in the activity's result callback, so a
 * false return only means a request was started.
 */
package brasaria.android.uitls;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Permission {
    private final static String Log_tag = "Brasaria_Permission >> ";
    /**
     * Passed with every request, so results can be matched against it in
     * onRequestPermissionsResult.
     */
    public final static int REQUEST_CODE_ASK_PERMISSIONS = 1101101;

    /**
     * 授权检查
     *
     * @return 如果已经授权就返回true，否则返回false
     *
     * 例子 ：checkPermission(this, Manifest.permission.READ_PHONE_STATE);
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(Activity mActivity, String... permission) {
        //检查如果是版本低于6.0，直接返回true，
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        ArrayList<String>permissionlist = new ArrayList<>();
        for (String tempermission : permission) {
            int permissionState = mActivity.checkCallingOrSelfPermission(tempermission);
            //没有授权的权限就加入
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
               permissionlist.add(tempermission);
            }
        }
        // After the copy, size equals the number of missing permissions; for example, asking for 3
        // with 1 already granted gives 2.
        int size=0;
        String [] permissions = new String[permissionlist.size()];

        for (String tempermission : permissionlist) {
	        permissions[size] = tempermission;
            size++;
        }
        Logs.i("info", Log_tag + " size = " + size);
        // Returns false right after starting the request; the caller has to wait for the result
        // callback before using the permissions.
        if (0 < size) {
            RequestPermissions(mActivity ,permissions);
            return false;
        }
        return true;
    }

    /**
     * 申请权限
     *
     * @return 需要显示权限说明时返回true，否则返回false
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean RequestPermissions(Activity mActivity, String... permissions) {
        // Requests directly only when no rationale is needed; otherwise the helper below has
        // already requested, which avoids a second dialog.
        if(!shouldShowRequestPermissionRationale(mActivity ,permissions)) {
            mActivity.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
            Logs.i("info", Log_tag + " ShowRequest = ");
            return false;
        }
        return true;
    }
    //用來檢測Permission是否也有被禁用(true:有被禁用過,false:為沒被禁用過(有可能是第一次詢問))，也有可能禁用了，但是SDK版本在5.1以下，結果一樣是false
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRequestPermissionRationale(Activity mActivity, String... permission)
    {
        boolean showmsg = false;
        for (String permission_temp : permission) {
            // 若曾被禁用，且不再詢問功能被勾選後，也會回傳false，
            // 若第一次允許或禁用，或第一次允許或禁用，但不勾選不再詢問，再繼續詢問Permission詢問時，則允許會回傳false，禁用會回傳ture

            if(mActivity.shouldShowRequestPermissionRationale(permission_temp))
            {
                showmsg = true;
            }
        }

        // One permission that needs a rationale is enough to request the whole set again.
        if (showmsg) {
            mActivity.requestPermissions(permission, REQUEST_CODE_ASK_PERMISSIONS); //再詢問一次
        }

        return showmsg;//回傳結果
    }

    /**
     * 权限申请返回的结果集
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any other request code are ignored, and entries are paired by index across
        // both arrays.
        if (REQUEST_CODE_ASK_PERMISSIONS == requestCode) {
            for (int i=0;i<permissions.length;i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
            }
        }
    }

}
