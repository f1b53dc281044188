/*
 * Decides at startup whether to show a runtime permission dialog or to report success right away.
 * init stores the activity and listener in static fields, builds the single instance, and then
 * clears both fields. The instance's constructor calls showPermissionDialog. On API 23 and up, an
 * "isgo" preference of "1" (the default) opens PermissionStartDialog; any other value, or an older
 * API, calls onSuccess directly.
 */
package com.beltaren.gp;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.beltaren.gp.listener.OnPermissionListener;
import com.beltaren.gp.permission.PermissionStartDialog;
import com.beltaren.gp.utils.PrefsUtil;

public class GamePermission {
    private static Activity mActivity;
    private PermissionStartDialog startSelectionDialog;    //选择权限
    private static OnPermissionListener onPermissionListener;

    private static GamePermission instance;

    public static String[] mPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA

    };


    /**
     * Only the first call builds the instance, so the permission check runs once per process. The
     * activity and listener are held only while it runs, so a finished activity is not kept.
     */
    public static GamePermission init(Activity activity,OnPermissionListener listener) {
        mActivity = activity;
        onPermissionListener = listener;
        if (instance == null) {
            synchronized (GamePermission.class) {
                if (instance == null)
                    instance = new GamePermission();
            }
        }

        mActivity = null;
        onPermissionListener = null;
        return instance;
    }

    /**
     * Reads the static activity and listener, so it only acts on them while init has them set;
     * built any other way, both are null and nothing is shown or called back.
     */
    public GamePermission(){
        showPermissionDialog();


    }





    /**
     *是否显示授权弹框
     */
    public void showPermissionDialog() {
        // Below API 23 permissions are granted at install, so no dialog is needed and success is
        // reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissionFlag = (String) PrefsUtil.get(mActivity, "isgo", "1");
            if (permissionFlag.equals("1")) {
                if (onPermissionListener != null) {
                    startSelectionDialog = new PermissionStartDialog(mActivity, onPermissionListener);
                }
            }else {//如果不显示授权弹框，直接回调成功
                if (onPermissionListener != null) {
                    onPermissionListener.onSuccess();
                }
            }
        } else {
            //系统版本<23
            if (onPermissionListener != null) {
                onPermissionListener.onSuccess();
            }
        }
    }



}
