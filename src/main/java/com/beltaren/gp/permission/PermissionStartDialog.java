/*
 * The constructor builds and shows a one-button MessageDialog. The button dismisses it and runs a
 * PermissionManager request for GamePermission.mPermissions with no dialog texts, so no rationale
 * or denied dialog follows. Both callback branches end in finish, which stores the isgo flag and
 * then calls the listener, so the caller continues whatever the user decided.
 */
package com.beltaren.gp.permission;

import android.app.Activity;
import android.view.View;

import com.beltaren.gp.GamePermission;
import com.beltaren.gp.listener.OnPermissionListener;
import com.beltaren.gp.ui.MessageDialog;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;

import java.util.List;

/**
 * 首次启动的授权弹框: 说明游戏要用的权限, 点继续后申请 GamePermission 的权限.
 * 申请结束后 (授予与否) 记下 isgo, 以后不再弹, 然后回调 onSuccess.
 */
public class PermissionStartDialog {

    public PermissionStartDialog(final Activity activity, final OnPermissionListener listener) {
        final MessageDialog dialog = new MessageDialog(activity);
        // Texts are looked up by resource name through MResource, so these string names must exist
        // in the host app's resources.
        dialog.setMessage(activity.getString(MResource.getIdByName(activity, "string", "permission_start_message")))
                .setCancelable(false)
                .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "permission_resume")),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The request has neither message nor deniedMessage, so
                                // PermissionManager asks directly and never shows a follow-up
                                // dialog.
                                PermissionManager.getInstance(activity).request(new PermissionRequest.Builder()
                                        .permissions(GamePermission.mPermissions).build(), new PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        finish(activity, listener);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        finish(activity, listener);
                                    }
                                });
                            }
                        });
        // The dialog is not cancelable and has only a positive button, so the flow can only move
        // on through that button.
        dialog.show();
    }

    private static void finish(Activity activity, OnPermissionListener listener) {
        // Writes the flag before notifying, so code run from onSuccess already sees isgo stored.
        PrefsUtil.put(activity, "isgo", "0");
        listener.onSuccess();
    }
}
